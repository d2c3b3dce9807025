/*
 * Adapts a fuzzy system to a one-input utility: an idle time in seconds becomes the only input to
 * the system's inference. The fuzzy controller sums these values over idle slots to get how many
 * slots to shut down.
 */
package impl.evterio.core.controller.utilityFunction;

import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySystem;

import java.io.BufferedWriter;
import java.io.IOException;

public class FuzzyRulesUtilityFunction {

	FuzzySystem fuzzySystem;
	public FuzzyRulesUtilityFunction(FuzzySystem fuzzySystem){
		this.fuzzySystem = fuzzySystem;
	}
	
	
	public double getValue(long idle_shutdown_timeout){
		// Rule matching reads x[i] for each antecedent entry, so only rules with one antecedent
		// term fit this one-element input.
		double [] x = {idle_shutdown_timeout};
		
		return fuzzySystem.inference(x);
	}


	public FuzzySystem getFuzzySystem() {
		return fuzzySystem;
	}


	public void setFuzzySystem(FuzzySystem fuzzySystem) {
		this.fuzzySystem = fuzzySystem;
	}


	@Override
	public String toString() {
		return "FuzzyRulesUtilityFunction [fuzzySystem=" + fuzzySystem + "]";
	}
	
	public String toCSVString(){
		return fuzzySystem.toCSVString();
	}
	
	public void save(BufferedWriter writer) throws IOException{

		writer.write("FuzzyRulesUtilityFunction; ");
		writer.newLine();
		
		fuzzySystem.save(writer); 
	}
	
	
}
