/*
 * Spreads evenly spaced points over a range and grades values against triangular terms centred on
 * each point, with the first and last terms staying at 1 beyond their ends.
 */
package impl.evterio.core.controller.utilityFunction.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

public class FuzzySet {

	private double [] ex;
	
	public FuzzySet(int elem, double min, double max){
		this.ex = new double[elem];
				
		for(int i=0; i < elem; i++)
			ex[i] =  ( ((double)i)/ (elem-1) ) * (max -min) + min; 
	}
	
	public double membership(int t, double x){
		int s = ex.length;
		
		if(t==0){
			if(x<= ex[0])
				return 1;
			if(x >= ex[1] )
				return 0;
			
			return 1- (x- ex[0])/(ex[1] - ex[0]);		
						
		}else if(t==s-1){
			
			if(x >= ex[s-1])
				return 1;
			if(x<= ex[s-2])
				return 0;
			
			return (x- ex[s-2])/(ex[s-1] - ex[s-2]) ;
			
		}else{
			
			if(x <= ex[t-1])
				return 0;
			if(x >= ex[t+1])
				return 0;
			
			// With points 0, 5, 10, term 1 at x=2.5 rises to (2.5-0)/5 = 0.5, and past the peak it
			// falls the same way.
			if(x<= ex[t])
				return (x - ex[t-1])/(ex[t]- ex[t-1]);
			
				return  1- (x- ex[t])/(ex[t+1]-ex[t]);
										
		}
		
	}
	
	public void save(BufferedWriter writer) throws IOException{
		
		for (double element: ex) {
			writer.write(element+"; ");
		}
		
		writer.newLine();
	}

	@Override
	public String toString() {
		return "FuzzySet [ex=" + Arrays.toString(ex) + "]";
	}
	
	
	
	
	
}
