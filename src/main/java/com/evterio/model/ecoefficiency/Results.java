/*
 * Carries the totals of one cluster run: five time counters, a reconfiguration count, and energy,
 * money and CO2 figures grouped as manufacturing, direct, replacement and indirect costs. A single
 * public constructor sets all fifteen values at once, and each value has its own getter and
 * setter. No value is computed here. Callers build the object from figures they have already
 * gathered and read them back one field at a time, so any total or ratio has to be derived outside
 * this class.
 */
package com.evterio.model.ecoefficiency;

public class Results {
	
	// CLUSTER UTILIZATION
	long			  cumulative_time_idle = 0;
	long			  cumulative_time_exec = 0;
	long			  cumulative_time_off = 0;
	long			  cumulative_time_starting = 0;
	long			  cumulative_time_shuttingDown = 0;
	/**
	 * Reconfigurations are counted in an int, unlike the long time fields, so a count above
	 * Integer.MAX_VALUE cannot be stored here.
	 */
	int				  cumulative_reconfigurations = 0;
	
	// Manufacturing energy cost of the computers
	double			  manufacturingIndirectEnergyCost_Wh = 0.0;
	double			  manufacturingIndirectEnergyCost_euros = 0.0;
	double			  manufacturingIndirectEnergyCost_co2 = 0.0;
	
		// Electricity Energy cost of the computers
	double			  cumulativeDirectEnergyCost_Wh = 0.0;
	double			  cumulativeDirectEnergyCost_euros = 0.0;
	double			  cumulativeDirectEnergyCost_co2 = 0.0;
		
	/**
	 * Replacement cost is held only in euros, with no Wh or CO2 counterpart such as the other cost
	 * groups have.
	 */
	double			  cumulativeReplacementCost_euros = 0.0;
	
		// CO2 emissions (external energy production required)
	double			  cumulativeIndirectEnergyCost_Wh = 0.0;
	double			  cumulativeIndirectEnergyCost_co2 = 0.0;

	
	/**
	 * This is the only constructor and it assigns every field, so the zero initializers on the
	 * declarations never survive construction. After the five longs and the int come nine doubles
	 * in a row, so swapped arguments compile without error. Keep the field order, in which
	 * replacement cost follows the three direct-cost values and precedes the two indirect ones.
	 */
	public Results(
			
			// CLUSTER UTILIZATION
			long								cumulative_time_idle,
			long								cumulative_time_exec,
			long								cumulative_time_off,
			long								cumulative_time_starting,
			long								cumulative_time_shuttingDown,
			int									cumulative_reconfigurations,
			
			// Manufacturing energy cost of the computers
			double								manufacturingIndirectEnergyCost_Wh,				// Watts-hour
			double								manufacturingIndirectEnergyCost_euros,			// Euros
			double								manufacturingIndirectEnergyCost_co2,			// Kg of CO2 emissions
			
			// Electricity Energy cost of the computers
			double								cumulativeDirectEnergyCost_Wh,
			double								cumulativeDirectEnergyCost_euros,
			double								cumulativeDirectEnergyCost_co2,
			double								cumulativeReplacementCost_euros,
			

			// CO2 emissions (external energy production required)
			double								cumulativeIndirectEnergyCost_Wh,
			double								cumulativeIndirectEnergyCost_co2 
		
		) {

		

		this.cumulative_time_idle = cumulative_time_idle;
		this.cumulative_time_exec = cumulative_time_exec;
		this.cumulative_time_off = cumulative_time_off;
		this.cumulative_time_starting = cumulative_time_starting;
		this.cumulative_time_shuttingDown = cumulative_time_shuttingDown;
		this.cumulative_reconfigurations = cumulative_reconfigurations;
		this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
		this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
		this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;		
		this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
		this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
		this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
		this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros; 
		this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh; 
		this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
	}	
	
	
	public long getCumulative_time_idle() {
		return cumulative_time_idle;
	}


	/**
	 * Setters replace the stored value rather than add to it, so any accumulation has to happen in
	 * the caller before the value is set. No range or NaN check is made.
	 */
	public void setCumulative_time_idle(long cumulative_time_idle) {
		this.cumulative_time_idle = cumulative_time_idle;
	}


	public long getCumulative_time_exec() {
		return cumulative_time_exec;
	}


	public void setCumulative_time_exec(long cumulative_time_exec) {
		this.cumulative_time_exec = cumulative_time_exec;
	}


	public long getCumulative_time_off() {
		return cumulative_time_off;
	}


	public void setCumulative_time_off(long cumulative_time_off) {
		this.cumulative_time_off = cumulative_time_off;
	}


	public long getCumulative_time_starting() {
		return cumulative_time_starting;
	}


	public void setCumulative_time_starting(long cumulative_time_starting) {
		this.cumulative_time_starting = cumulative_time_starting;
	}


	public long getCumulative_time_shuttingDown() {
		return cumulative_time_shuttingDown;
	}


	public void setCumulative_time_shuttingDown(long cumulative_time_shuttingDown) {
		this.cumulative_time_shuttingDown = cumulative_time_shuttingDown;
	}


	public int getCumulative_reconfigurations() {
		return cumulative_reconfigurations;
	}


	/**
	 * The int parameter means a caller holding a long count must narrow it before passing it in.
	 */
	public void setCumulative_reconfigurations(int cumulative_reconfigurations) {
		this.cumulative_reconfigurations = cumulative_reconfigurations;
	}


	public double getManufacturingIndirectEnergyCost_Wh() {
		return manufacturingIndirectEnergyCost_Wh;
	}


	public void setManufacturingIndirectEnergyCost_Wh(double manufacturingIndirectEnergyCost_Wh) {
		this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
	}


	public double getManufacturingIndirectEnergyCost_euros() {
		return manufacturingIndirectEnergyCost_euros;
	}


	public void setManufacturingIndirectEnergyCost_euros(double manufacturingIndirectEnergyCost_euros) {
		this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
	}


	public double getManufacturingIndirectEnergyCost_co2() {
		return manufacturingIndirectEnergyCost_co2;
	}


	public void setManufacturingIndirectEnergyCost_co2(double manufacturingIndirectEnergyCost_co2) {
		this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;
	}


	/**
	 * Direct and indirect Wh are stored separately. Nothing here adds them or the manufacturing Wh
	 * together, so a combined energy figure must be summed by the caller.
	 */
	public double getCumulativeDirectEnergyCost_Wh() {
		return cumulativeDirectEnergyCost_Wh;
	}


	public void setCumulativeDirectEnergyCost_Wh(double cumulativeDirectEnergyCost_Wh) {
		this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
	}


	public double getCumulativeDirectEnergyCost_euros() {
		return cumulativeDirectEnergyCost_euros;
	}


	public void setCumulativeDirectEnergyCost_euros(double cumulativeDirectEnergyCost_euros) {
		this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
	}


	public double getCumulativeDirectEnergyCost_co2() {
		return cumulativeDirectEnergyCost_co2;
	}


	public void setCumulativeDirectEnergyCost_co2(double cumulativeDirectEnergyCost_co2) {
		this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
	}


	public double getCumulativeReplacementCost_euros() {
		return cumulativeReplacementCost_euros;
	}


	/**
	 * Like every setter here, this accepts negative values unchanged.
	 */
	public void setCumulativeReplacementCost_euros(double cumulativeReplacementCost_euros) {
		this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros;
	}


	public double getCumulativeIndirectEnergyCost_Wh() {
		return cumulativeIndirectEnergyCost_Wh;
	}


	public void setCumulativeIndirectEnergyCost_Wh(double cumulativeIndirectEnergyCost_Wh) {
		this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh;
	}


	public double getCumulativeIndirectEnergyCost_co2() {
		return cumulativeIndirectEnergyCost_co2;
	}


	public void setCumulativeIndirectEnergyCost_co2(double cumulativeIndirectEnergyCost_co2) {
		this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
	}
	
	

}
