/*
 * Splits a numeric range into evenly spaced peaks and gives each input a triangular membership
 * degree for each peak. Rule.match queries these degrees, and save writes the peaks as one
 * semicolon-separated line.
 */
package com.evterio.model.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

public class FuzzySet {
	private double[] ex;
	
	public FuzzySet(int elem, double min, double max) {
		// generate n equidistant elements in the interval [min, max]	
		ex = new double[elem]; 
		for (int i = 0; i < elem; i++) {
		     // Peak i lies at min + i/(elem-1) of the span. For elem=5, min=0 and max=100 the
		     // peaks are 0, 25, 50, 75 and 100.
		     ex[i] = i / ((double) elem - 1) * (max - min) + min;
		}
	}
	
	public double membership(int t, double x) {
		// triangular membership around ex[t-1] .. ex[t] .. ex[t+1]; the outer sets are open-ended
		int s = ex.length;
		if (t == 0) {
		    if (x <= ex[0]) 
		        return 1; 
		    if (x >= ex[1]) 
		        return 0;
		    else 
		        return 1 - (x-ex[0]) / (ex[1]-ex[0]);
		}		
		else if (t == s-1) {
		    if (x >= ex[s-1]) 
		        return 1;
		    if (x <= ex[s-2]) 
		        return 0; 
		    else 
		        return (x-ex[s-2]) / (ex[s-1]-ex[s-2]);
		} 
		else {
		    if (x <= ex[t-1]) 
		        return 0; 
		    if (x >= ex[t+1]) 
		        return 0;
		    // Between a peak and its neighbours the degree rises and falls linearly. With those
		    // peaks, x=30 gives 0.8 for t=1 and 0.2 for t=2, so the degrees of adjacent sets sum
		    // to 1.
		    if (x <= ex[t]) 
		        return (x-ex[t-1]) / (ex[t]-ex[t-1]);
		    else 
		        return 1 - (x-ex[t]) / (ex[t+1]-ex[t]);
		}
	}	

	public void save(BufferedWriter  writer) throws IOException {
		for (double element : ex) {
			writer.write(element+"; ");
		}
		writer.newLine();
		
	}

	@Override
	public String toString() {
		return "FuzzySet [ex=" + Arrays.toString(ex) + "]";
	}
	
}
