/*
 * Pairs a tuple of fuzzy-set indices with a numeric output. match multiplies, for each position i,
 * the membership of x[i] in set antecedent[i] of fSets[i]. FuzzySystem then uses this product to
 * weight the consequent.
 */
package com.evterio.model.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

public class Rule {
	private int[] antecedent;
	private double consequent;

	public Rule(int[] antecedent, double  consequent) {
		this.antecedent = antecedent;
		this.consequent = consequent;
	}
	
	double match(FuzzySet[] fSets, double [] x) {
		// The running product is held in a float and returned widened to double. An empty
		// antecedent gives 1.
		float m = 1; // initialize 'membership' to 'true' (1.0f)
	    for (int i=0; i<antecedent.length; i++) {
	        double m1 = fSets[i].membership(antecedent[i], x[i]);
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
		return "Rule [antecedent=" + Arrays.toString(antecedent) + ", consequent=" + consequent + "]";
	}

	public void save(BufferedWriter writer) throws IOException {
		for (int element : antecedent) {
			writer.write(element+"; ");
		}
		// Each saved line lists the antecedent indices followed by the consequent as its last
		// field.
		writer.write(consequent+"; ");
		writer.newLine();
		
	}
	

}
