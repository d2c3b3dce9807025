/*
 * Evaluates a rule base against an input vector. Each rule uses fuzzySets[i] for input x[i], and
 * inference adds each rule's match degree times its consequent. save writes a header, every set,
 * then every rule, each group separated by a blank line.
 */
package com.evterio.model.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

public class FuzzySystem {
	private FuzzySet[] fuzzySets;
	private Rule[] rules;

	public FuzzySystem(FuzzySet[] fuzzySets, Rule[] rules) {
		this.fuzzySets = fuzzySets;
		this.rules = rules;
	}
	
	public double inference(double[] x) {
		double value = 0.0;
		for (Rule rule : rules) {
			// The weighted values are summed without dividing by the total degree. Two rules with
			// consequents 2.0 and 4.0 matching at 0.8 and 0.2 give 1.6 + 0.8 = 2.4, and an empty
			// rule array gives 0.0.
			value += rule.match(fuzzySets, x) * rule.getConsequent();
		}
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
		return "FuzzySystem [fuzzySets=" + Arrays.toString(fuzzySets) + ", rules=" + Arrays.toString(rules) + "]";
	}

	public String toCSVString() {
		String res = "";

		for (Rule rule : rules) {
			// Only the consequents are emitted, so systems that differ only in sets or antecedents
			// produce the same string.
			res += rule.getConsequent() + "; "; 
		}
		return res;
	}

	public void save(BufferedWriter writer) throws IOException {


		writer.write("FuzzySystem; "); writer.newLine();
		writer.write("fuzzySets; "); writer.newLine();
		for (FuzzySet set : fuzzySets) {
			set.save(writer);
		}
		writer.newLine();
		writer.write("rules; "); writer.newLine();
		for (Rule rule : rules) {
			rule.save(writer);
		}
		writer.newLine();
	}
	
}
