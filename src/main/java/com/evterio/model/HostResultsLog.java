/*
 * Holds one host's results as sixteen values: a name string, six long counters and nine double
 * amounts. A record is filled either all at once through the full constructor or one field at a
 * time through the setters, and read back through the matching getters. The class does no
 * arithmetic, validation or accumulation, so any code that sums times or costs must do it
 * elsewhere and store the totals here. toString renders every field in declaration order. Records
 * share no state and need no call order, but a default-built record reads zero for every number
 * and null for the name until setters run.
 */
package com.evterio.model;

public class HostResultsLog {

	/**
	 * This is the only reference-typed field. It starts as null and nothing checks it, so toString
	 * prints the text "null" when it is unset.
	 */
	private String host_name;
	/**
	 * The six long fields that follow accept any value, including negatives, because no setter or
	 * constructor checks ranges. None of them is derived from another.
	 */
	private long cumulative_time_idle;
	private long cumulative_time_exec;
	private long cumulative_time_off;
	private long cumulative_time_starting;
	private long cumulative_time_shuttingDown;
	private long cumulative_reconfigurations;
	/**
	 * The manufacturing group has Wh, euros and co2 variants. The cumulative indirect group
	 * further down has only Wh and co2, so the two groups do not line up one to one.
	 */
	private double manufacturingIndirectEnergyCost_Wh;
	private double manufacturingIndirectEnergyCost_euros;
	private double manufacturingIndirectEnergyCost_co2;
	private double cumulativeDirectEnergyCost_Wh;
	private double cumulativeDirectEnergyCost_euros;
	private double cumulativeDirectEnergyCost_co2;
	/**
	 * This is the only replacement figure, and it is kept in euros alone.
	 */
	private double cumulativeReplacementCost_euros;
	private double cumulativeIndirectEnergyCost_Wh;
	private double cumulativeIndirectEnergyCost_co2;

	/**
	 * Leaves every long at 0, every double at 0.0 and host_name at null. Callers must use the
	 * setters before the record carries real values.
	 */
	public HostResultsLog() {
		super();
	}

	/**
	 * Parameters follow the field declaration order exactly. Many neighbours share the type long
	 * or double, so passing idle and exec in swapped order still compiles and silently stores each
	 * value in the other's field. When adding a field, update this list, the assignments, a
	 * getter/setter pair and toString together.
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
		// Storing the reference directly is enough here, because String is immutable in Java and
		// later changes by the caller cannot alter it.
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
	 * @return the host_name
	 */
	public String getHost_name() {
		return host_name;
	}

	/**
	 * @param host_name the host_name to set
	 */
	public void setHost_name(String host_name) {
		// Accepts null and empty names without complaint. A record renamed this way is
		// indistinguishable from an unnamed one in toString output.
		this.host_name = host_name;
	}

	/**
	 * @return the cumulative_time_idle
	 */
	public long getCumulative_time_idle() {
		return cumulative_time_idle;
	}

	/**
	 * @param cumulative_time_idle the cumulative_time_idle to set
	 */
	public void setCumulative_time_idle(long cumulative_time_idle) {
		// Setters overwrite rather than add. To accumulate, a caller reads, adds and writes back:
		// with idle at 100, setCumulative_time_idle(getCumulative_time_idle() + 20) leaves 120.
		this.cumulative_time_idle = cumulative_time_idle;
	}

	/**
	 * @return the cumulative_time_exec
	 */
	public long getCumulative_time_exec() {
		return cumulative_time_exec;
	}

	/**
	 * @param cumulative_time_exec the cumulative_time_exec to set
	 */
	public void setCumulative_time_exec(long cumulative_time_exec) {
		this.cumulative_time_exec = cumulative_time_exec;
	}

	/**
	 * @return the cumulative_time_off
	 */
	public long getCumulative_time_off() {
		return cumulative_time_off;
	}

	/**
	 * @param cumulative_time_off the cumulative_time_off to set
	 */
	public void setCumulative_time_off(long cumulative_time_off) {
		// Time values carry no unit in this class. Whatever unit the caller uses is stored and
		// printed unchanged.
		this.cumulative_time_off = cumulative_time_off;
	}

	/**
	 * @return the cumulative_time_starting
	 */
	public long getCumulative_time_starting() {
		return cumulative_time_starting;
	}

	/**
	 * @param cumulative_time_starting the cumulative_time_starting to set
	 */
	public void setCumulative_time_starting(long cumulative_time_starting) {
		this.cumulative_time_starting = cumulative_time_starting;
	}

	/**
	 * @return the cumulative_time_shuttingDown
	 */
	public long getCumulative_time_shuttingDown() {
		return cumulative_time_shuttingDown;
	}

	/**
	 * @param cumulative_time_shuttingDown the cumulative_time_shuttingDown to set
	 */
	public void setCumulative_time_shuttingDown(long cumulative_time_shuttingDown) {
		this.cumulative_time_shuttingDown = cumulative_time_shuttingDown;
	}

	/**
	 * @return the cumulative_reconfigurations
	 */
	public long getCumulative_reconfigurations() {
		return cumulative_reconfigurations;
	}

	/**
	 * @param cumulative_reconfigurations the cumulative_reconfigurations to set
	 */
	public void setCumulative_reconfigurations(long cumulative_reconfigurations) {
		// Reconfigurations share the long type with the time fields, so a count passed to a time
		// setter, or the reverse, is not caught by the compiler.
		this.cumulative_reconfigurations = cumulative_reconfigurations;
	}

	/**
	 * @return the manufacturingIndirectEnergyCost_Wh
	 */
	public double getManufacturingIndirectEnergyCost_Wh() {
		return manufacturingIndirectEnergyCost_Wh;
	}

	/**
	 * @param manufacturingIndirectEnergyCost_Wh the manufacturingIndirectEnergyCost_Wh to set
	 */
	public void setManufacturingIndirectEnergyCost_Wh(
			double manufacturingIndirectEnergyCost_Wh) {
		// Double setters take NaN and infinities as given. Such values would then appear as "NaN"
		// or "Infinity" in toString.
		this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
	}

	/**
	 * @return the manufacturingIndirectEnergyCost_euros
	 */
	public double getManufacturingIndirectEnergyCost_euros() {
		return manufacturingIndirectEnergyCost_euros;
	}

	/**
	 * @param manufacturingIndirectEnergyCost_euros the manufacturingIndirectEnergyCost_euros to set
	 */
	public void setManufacturingIndirectEnergyCost_euros(
			double manufacturingIndirectEnergyCost_euros) {
		this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
	}

	/**
	 * @return the manufacturingIndirectEnergyCost_co2
	 */
	public double getManufacturingIndirectEnergyCost_co2() {
		return manufacturingIndirectEnergyCost_co2;
	}

	/**
	 * @param manufacturingIndirectEnergyCost_co2 the manufacturingIndirectEnergyCost_co2 to set
	 */
	public void setManufacturingIndirectEnergyCost_co2(
			double manufacturingIndirectEnergyCost_co2) {
		this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;
	}

	/**
	 * @return the cumulativeDirectEnergyCost_Wh
	 */
	public double getCumulativeDirectEnergyCost_Wh() {
		return cumulativeDirectEnergyCost_Wh;
	}

	/**
	 * @param cumulativeDirectEnergyCost_Wh the cumulativeDirectEnergyCost_Wh to set
	 */
	public void setCumulativeDirectEnergyCost_Wh(
			double cumulativeDirectEnergyCost_Wh) {
		// Direct and indirect energy are separate fields with no shared total. Any combined figure
		// has to be computed by the reader from the getters.
		this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
	}

	/**
	 * @return the cumulativeDirectEnergyCost_euros
	 */
	public double getCumulativeDirectEnergyCost_euros() {
		return cumulativeDirectEnergyCost_euros;
	}

	/**
	 * @param cumulativeDirectEnergyCost_euros the cumulativeDirectEnergyCost_euros to set
	 */
	public void setCumulativeDirectEnergyCost_euros(
			double cumulativeDirectEnergyCost_euros) {
		this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
	}

	/**
	 * @return the cumulativeDirectEnergyCost_co2
	 */
	public double getCumulativeDirectEnergyCost_co2() {
		return cumulativeDirectEnergyCost_co2;
	}

	/**
	 * @param cumulativeDirectEnergyCost_co2 the cumulativeDirectEnergyCost_co2 to set
	 */
	public void setCumulativeDirectEnergyCost_co2(
			double cumulativeDirectEnergyCost_co2) {
		this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
	}

	/**
	 * @return the cumulativeReplacementCost_euros
	 */
	public double getCumulativeReplacementCost_euros() {
		return cumulativeReplacementCost_euros;
	}

	/**
	 * @param cumulativeReplacementCost_euros the cumulativeReplacementCost_euros to set
	 */
	public void setCumulativeReplacementCost_euros(
			double cumulativeReplacementCost_euros) {
		// Like the other cost setters, this replaces the stored amount in full rather than adding
		// to it.
		this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros;
	}

	/**
	 * @return the cumulativeIndirectEnergyCost_Wh
	 */
	public double getCumulativeIndirectEnergyCost_Wh() {
		return cumulativeIndirectEnergyCost_Wh;
	}

	/**
	 * @param cumulativeIndirectEnergyCost_Wh the cumulativeIndirectEnergyCost_Wh to set
	 */
	public void setCumulativeIndirectEnergyCost_Wh(
			double cumulativeIndirectEnergyCost_Wh) {
		// Together with the co2 setter below, this completes the indirect group. It has no euros
		// counterpart to update.
		this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh;
	}

	/**
	 * @return the cumulativeIndirectEnergyCost_co2
	 */
	public double getCumulativeIndirectEnergyCost_co2() {
		return cumulativeIndirectEnergyCost_co2;
	}

	/**
	 * @param cumulativeIndirectEnergyCost_co2 the cumulativeIndirectEnergyCost_co2 to set
	 */
	public void setCumulativeIndirectEnergyCost_co2(
			double cumulativeIndirectEnergyCost_co2) {
		this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
	}

	/**
	 * Overrides Object.toString, so string concatenation and logging of a record produce this text
	 * instead of the class name and hash.
	 */
	@Override
	public String toString() {
		// Longs print as plain digits, and doubles print through Double.toString. A record named
		// h1 with all numbers zero begins "HostResultsLog [host_name=h1, cumulative_time_idle=0"
		// and shows each double as 0.0, while a double of ten million prints as 1.0E7. The field
		// order here matches the declarations, so output columns stay stable unless that order
		// changes.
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
