/*
 * Holds one term index per input plus a crisp consequent. Its match degree is the product of each
 * input's membership in its chosen term, and it saves as one text line.
 */
package impl.evterio.core.controller.utilityFunction.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

public class Rule {


	private int[] antecedent;
	private double consequent;
	
	public Rule(int [] antecedent, double consequent){
		this.antecedent = antecedent;
		this.consequent = consequent;
	}
	
	double match(FuzzySet[] fuzzySets, double[] x){
		// Accumulated as a double, so the match degree keeps the memberships' precision.
		double m=1;
		
		// Input i is graded against fuzzySets[i], so both arrays need at least antecedent.length
		// entries. An empty antecedent leaves the match at 1.
		for(int i=0 ; i< antecedent.length; i++){
			double m1 = fuzzySets[i].membership(antecedent[i], x[i]);
			m *= m1;
		}
		
		return m;
	}

	public int[] getAntecedent() {
		return antecedent;
	}

	public void setAntecedent(int[] antecedent) {
		this.antecedent = antecedent;
	}

	public double getConsequent() {
		return consequent;
	}

	public void setConsequent(double consequent) {
		this.consequent = consequent;
	}


	@Override
	public String toString() {
		return "Rule [antecedent=" + Arrays.toString(antecedent)
				+ ", consequent=" + consequent + "]";
	}
	
	/**
	 * The line lists the term indices and then the consequent, each followed by "; ".
	 */
	public void save(BufferedWriter writer) throws IOException{
		
		for (int element : antecedent) {
			writer.write(element + "; ");
		}
		
		writer.write(consequent + "; ");
		
		
		
		writer.newLine();
	}
	
	
	
}
