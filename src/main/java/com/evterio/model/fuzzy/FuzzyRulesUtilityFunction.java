/*
 * Wraps a FuzzySystem as a utility function of one input. getValue turns a timeout into a
 * one-element input vector and returns the system's inference result, while toCSVString and save
 * delegate to the wrapped system.
 */
package com.evterio.model.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;

public class FuzzyRulesUtilityFunction {

	FuzzySystem fuzzySystem;

	public FuzzyRulesUtilityFunction(FuzzySystem fuzzySystem) {
		this.fuzzySystem = fuzzySystem;
	}

	public double getValue(long idle_shutdown_timeout) {
		double[] x = new double[1];
		// The long is widened to double. Every rule of the wrapped system needs exactly one
		// antecedent index, because x has only one slot.
		x[0]= idle_shutdown_timeout;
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

	public String toCSVString() {
		return fuzzySystem.toCSVString();
	}

	public void save(BufferedWriter  writer) throws IOException {
		
		// The header line is written before the system writes its own header lines.
		writer.write("FuzzyRulesUtilityFunction; "); writer.newLine();
		fuzzySystem.save(writer);
		
	}
	
	
}
