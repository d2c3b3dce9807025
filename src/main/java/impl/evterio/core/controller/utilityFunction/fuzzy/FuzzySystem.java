/*
 * Infers a value from a rule base over a list of fuzzy sets, where each rule's match degree
 * against the inputs weights its consequent and the results are summed. Sets and rules can also be
 * written as a sectioned text format.
 */
package impl.evterio.core.controller.utilityFunction.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

public class FuzzySystem {

	private FuzzySet[] fuzzySets;
	private Rule[] rules;
	
	public FuzzySystem(FuzzySet[] fuzzySets, Rule[] rules){
		this.fuzzySets = fuzzySets;
		this.rules = rules;
	}
	
	public double inference(double [] x){
		
		double value = 0;
		
		// The sum is not divided by the total match, so matches 0.5 and 0.5 with consequents 2 and
		// 4 give 1 + 2 = 3.
		for (Rule rule : rules)
			value += rule.match(fuzzySets, x)*rule.getConsequent();
		
		return value;
	}
	
	
	public FuzzySet[] getFuzzySets() {
		return fuzzySets;
	}

	public void setFuzzySets(FuzzySet[] fuzzySets) {
		this.fuzzySets = fuzzySets;
	}

	public Rule[] getRules() {
		return rules;
	}

	public void setRules(Rule[] rules) {
		this.rules = rules;
	}

	@Override
	public String toString() {
		return "FuzzySystem [fuzzySets=" + Arrays.toString(fuzzySets)
				+ ", rules=" + Arrays.toString(rules) + "]";
	}

	public String toCSVString(){
		String res = "";
		
		for (Rule rule : rules) {
			res += rule.getConsequent() + "; ";
		}
		
		return res;
	}
	
	/**
	 * Layout is a header, a fuzzySets marker, one line of points per set, a blank line, a rules
	 * marker, one line per rule and a final blank line.
	 */
	public void save(BufferedWriter writer) throws IOException{
		writer.write("FuzzySystem; ");
		writer.newLine();
		writer.write("fuzzySets; ");
		writer.newLine();
		
		for (FuzzySet set : fuzzySets)
			set.save(writer);
		
		writer.newLine();
		writer.write("rules; ");
		writer.newLine();

		for (Rule rule : rules)
			rule.save(writer);
		
		writer.newLine();
	}
	
	
	
	
}
