/*
 * Holds one host's accumulated results as a plain mutable record. It stores a name, six long
 * counters and nine double cost figures. The counters cover time spent idle, executing, off,
 * starting and shutting down, plus a reconfiguration count. The costs are split into
 * manufacturing, direct, replacement and indirect groups. Values go in through the
 * sixteen-argument constructor or one setter at a time and come back unchanged through the
 * matching getters, because nothing is computed, validated or combined here. toString renders
 * every field in declaration order, so an instance can be written to a log as a single line.
 */
package com.evterio.model.ecoefficiency;

/**
 * equals and hashCode are not overridden, so two logs holding identical values are still distinct
 * objects in sets and maps. host_name is the only field that can tell instances apart by content,
 * since this class has no id or timestamp.
 */
public class HostResultsLog {
	
	private String host_name;
	/**
	 * The six long fields are whole-number totals that setters replace outright. Nothing in this
	 * class adds to them, so any accumulation has to happen in the caller before the finished
	 * total is set.
	 */
	private long cumulative_time_idle;
	private long cumulative_time_exec;
	private long cumulative_time_off;
	private long cumulative_time_starting;
	private long cumulative_time_shuttingDown;
	private long cumulative_reconfigurations;
	
	/**
	 * The manufacturing group holds three separate figures distinguished by the _Wh, _euros and
	 * _co2 suffixes. None of them is derived from another, so changing one leaves the other two as
	 * they were.
	 */
	private double manufacturingIndirectEnergyCost_Wh;
	private double manufacturingIndirectEnergyCost_euros;
	private double manufacturingIndirectEnergyCost_co2;
	
	/**
	 * The direct group works the same way: three independent figures, each stored exactly as
	 * passed in.
	 */
	private double cumulativeDirectEnergyCost_Wh;
	private double cumulativeDirectEnergyCost_euros;
	private double cumulativeDirectEnergyCost_co2;
	/**
	 * Replacement cost exists only with the _euros suffix; this class has no _Wh or _co2
	 * counterpart for it.
	 */
	private double cumulativeReplacementCost_euros;
	/**
	 * The cumulative indirect group has _Wh and _co2 fields but no _euros field, so the groups are
	 * not symmetric. Code that maps these fields by position must account for the absent slot.
	 */
	private double cumulativeIndirectEnergyCost_Wh;
	private double cumulativeIndirectEnergyCost_co2;

	

	/**
	 * Every long and double starts at 0 and host_name starts at null. A log built this way and
	 * printed before any setter runs therefore shows host_name=null and 0 or 0.0 for each number.
	 */
	public HostResultsLog() {
		super();
	}
	
	/**
	 * Parameters follow the field declaration order exactly. Six longs and nine doubles sit side
	 * by side, so swapping two arguments of the same type still compiles and silently stores
	 * values in the wrong fields. For example, passing the executing total before the idle total
	 * puts it into cumulative_time_idle.
	 */
	public HostResultsLog(String host_name, long cumulative_time_idle,
			long cumulative_time_exec, long cumulative_time_off,
			long cumulative_time_starting, long cumulative_time_shuttingDown,
			long cumulative_reconfigurations,
			double manufacturingIndirectEnergyCost_Wh,
			double manufacturingIndirectEnergyCost_euros,
			double manufacturingIndirectEnergyCost_co2,
			double cumulativeDirectEnergyCost_Wh,
			double cumulativeDirectEnergyCost_euros,
			double cumulativeDirectEnergyCost_co2,
			double cumulativeReplacementCost_euros,
			double cumulativeIndirectEnergyCost_Wh,
			double cumulativeIndirectEnergyCost_co2) {
		super();
		this.host_name = host_name;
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

	/**
	 * The getters and setters below pass values through untouched and do no range checks.
	 * Negative, NaN or infinite doubles are stored and returned exactly as given.
	 */
	public String getHost_name() {
		return host_name;
	}

	/**
	 * null is accepted here, and toString later prints it as the text null.
	 */
	public void setHost_name(String host_name) {
		this.host_name = host_name;
	}

	public long getCumulative_time_idle() {
		return cumulative_time_idle;
	}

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

	public long getCumulative_reconfigurations() {
		return cumulative_reconfigurations;
	}

	public void setCumulative_reconfigurations(long cumulative_reconfigurations) {
		this.cumulative_reconfigurations = cumulative_reconfigurations;
	}

	public double getManufacturingIndirectEnergyCost_Wh() {
		return manufacturingIndirectEnergyCost_Wh;
	}

	public void setManufacturingIndirectEnergyCost_Wh(
			double manufacturingIndirectEnergyCost_Wh) {
		this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
	}

	public double getManufacturingIndirectEnergyCost_euros() {
		return manufacturingIndirectEnergyCost_euros;
	}

	public void setManufacturingIndirectEnergyCost_euros(
			double manufacturingIndirectEnergyCost_euros) {
		this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
	}

	public double getManufacturingIndirectEnergyCost_co2() {
		return manufacturingIndirectEnergyCost_co2;
	}

	public void setManufacturingIndirectEnergyCost_co2(
			double manufacturingIndirectEnergyCost_co2) {
		this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;
	}
	
	public double getCumulativeDirectEnergyCost_Wh() {
		return cumulativeDirectEnergyCost_Wh;
	}

	public void setCumulativeDirectEnergyCost_Wh(
			double cumulativeDirectEnergyCost_Wh) {
		this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
	}

	public double getCumulativeDirectEnergyCost_euros() {
		return cumulativeDirectEnergyCost_euros;
	}

	public void setCumulativeDirectEnergyCost_euros(
			double cumulativeDirectEnergyCost_euros) {
		this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
	}

	public double getCumulativeDirectEnergyCost_co2() {
		return cumulativeDirectEnergyCost_co2;
	}

	public void setCumulativeDirectEnergyCost_co2(
			double cumulativeDirectEnergyCost_co2) {
		this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
	}

	public double getCumulativeReplacementCost_euros() {
		return cumulativeReplacementCost_euros;
	}

	public void setCumulativeReplacementCost_euros(
			double cumulativeReplacementCost_euros) {
		this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros;
	}

	public double getCumulativeIndirectEnergyCost_Wh() {
		return cumulativeIndirectEnergyCost_Wh;
	}

	public void setCumulativeIndirectEnergyCost_Wh(
			double cumulativeIndirectEnergyCost_Wh) {
		this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh;
	}

	public double getCumulativeIndirectEnergyCost_co2() {
		return cumulativeIndirectEnergyCost_co2;
	}

	public void setCumulativeIndirectEnergyCost_co2(
			double cumulativeIndirectEnergyCost_co2) {
		this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
	}

	/**
	 * Doubles are formatted by Java's default conversion, so 12345678.9 prints as 1.23456789E7 and
	 * a NaN prints as NaN. Anything parsing these lines must accept that notation.
	 */
	@Override
	public String toString() {
		return "HostResultsLog [host_name=" + host_name
				+ ", cumulative_time_idle=" + cumulative_time_idle
				+ ", cumulative_time_exec=" + cumulative_time_exec
				+ ", cumulative_time_off=" + cumulative_time_off
				+ ", cumulative_time_starting=" + cumulative_time_starting
				+ ", cumulative_time_shuttingDown="
				+ cumulative_time_shuttingDown
				+ ", cumulative_reconfigurations="
				+ cumulative_reconfigurations
				+ ", manufacturingIndirectEnergyCost_Wh="
				+ manufacturingIndirectEnergyCost_Wh
				+ ", manufacturingIndirectEnergyCost_euros="
				+ manufacturingIndirectEnergyCost_euros
				+ ", manufacturingIndirectEnergyCost_co2="
				+ manufacturingIndirectEnergyCost_co2
				+ ", cumulativeDirectEnergyCost_Wh="
				+ cumulativeDirectEnergyCost_Wh
				+ ", cumulativeDirectEnergyCost_euros="
				+ cumulativeDirectEnergyCost_euros
				+ ", cumulativeDirectEnergyCost_co2="
				+ cumulativeDirectEnergyCost_co2
				+ ", cumulativeReplacementCost_euros="
				+ cumulativeReplacementCost_euros
				+ ", cumulativeIndirectEnergyCost_Wh="
				+ cumulativeIndirectEnergyCost_Wh
				+ ", cumulativeIndirectEnergyCost_co2="
				+ cumulativeIndirectEnergyCost_co2 + "]";
	}

	
}
