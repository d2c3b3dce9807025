/*
 * Holds one timestamped result row for a named queue as a plain mutable record. It carries three
 * single cost totals and a waiting-time ratio, followed by the same six long counters and nine
 * double cost figures that HostResultsLog stores for a host. An optional int id can be supplied at
 * construction, along with a java.sql.Timestamp. Data enters through either full constructor or
 * the setters and leaves unchanged through the getters; nothing is computed or validated. toString
 * writes every field, id first, for logging.
 */
package com.evterio.model.ecoefficiency;

import java.sql.Timestamp;

/**
 * equals and hashCode are not overridden, so two instances with equal content are still distinct
 * objects. Even the id field does not make them compare equal.
 */
public class QueueResultsLog {

	/**
	 * The constructor without an id leaves this at 0. Only the id-taking constructor or setId
	 * gives it another value, and any int, including a negative one, is accepted.
	 */
	private int id;
	/**
	 * java.sql.Timestamp is mutable, and both constructors and setTimestamp store the caller's
	 * reference as is. Changing that Timestamp object afterwards therefore also changes what this
	 * log returns and prints.
	 */
	private Timestamp timestamp;
	private String queue_name;
	/**
	 * This value is stored as given; the code does not limit it to 0..1, 0..100 or any other
	 * range.
	 */
	private double percentile_waiting_duration_time_ratio;
	/**
	 * These three single totals sit beside the per-group fields below but are set independently.
	 * Nothing keeps replacementCost equal to cumulativeReplacementCost_euros, or carbonFootprint
	 * equal to any combination of the _co2 fields, so callers must fill each one themselves.
	 */
	private double operatingMonetaryCost;
	private double replacementCost;
	private double carbonFootprint;
	/**
	 * From here to the end, the fields repeat HostResultsLog's fifteen numeric fields with the
	 * same names and types. A host log's values can therefore be moved across getter-to-setter one
	 * field at a time.
	 */
	private long cumulative_time_idle;
	private long cumulative_time_exec;
	private long cumulative_time_off;
	private long cumulative_time_starting;
	private long cumulative_time_shuttingDown;
	private long cumulative_reconfigurations;
	/**
	 * As in the host record, the manufacturing and direct groups have _Wh, _euros and _co2
	 * members, replacement has only _euros, and indirect has _Wh and _co2. Each field is stored
	 * independently of the others.
	 */
	private double manufacturingIndirectEnergyCost_Wh;
	private double manufacturingIndirectEnergyCost_euros;
	private double manufacturingIndirectEnergyCost_co2;
	private double cumulativeDirectEnergyCost_Wh;
	private double cumulativeDirectEnergyCost_euros;
	private double cumulativeDirectEnergyCost_co2;
	private double cumulativeReplacementCost_euros;
	private double cumulativeIndirectEnergyCost_Wh;
	private double cumulativeIndirectEnergyCost_co2;
	
	
	/**
	 * Leaves id and every number at 0, and timestamp and queue_name at null. toString on a fresh
	 * instance prints id=0, timestamp=null, queue_name=null and zeros for the rest.
	 */
	public QueueResultsLog() {
		super();
	}
	
	/**
	 * Builds a log with no id yet, so id stays 0 until setId is called. The twenty-one parameters
	 * follow field order after id. Runs of same-type arguments such as the six longs or the nine
	 * trailing doubles can be swapped without a compile error, silently putting, say, the off time
	 * into cumulative_time_exec.
	 */
	public QueueResultsLog(Timestamp timestamp, String queue_name,
			double percentile_waiting_duration_time_ratio,
			double operatingMonetaryCost, double replacementCost,
			double carbonFootprint, long cumulative_time_idle,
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
		this.timestamp = timestamp;
		this.queue_name = queue_name;
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
		this.operatingMonetaryCost = operatingMonetaryCost;
		this.replacementCost = replacementCost;
		this.carbonFootprint = carbonFootprint;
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
	 * Takes id first and otherwise matches the constructor above. The two bodies duplicate each
	 * other rather than one delegating to the other, so a field added to the class must be
	 * assigned in both to avoid being left at its default by one path.
	 */
	public QueueResultsLog(int id, Timestamp timestamp, String queue_name,
			double percentile_waiting_duration_time_ratio,
			double operatingMonetaryCost, double replacementCost,
			double carbonFootprint, long cumulative_time_idle,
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
		this.id = id;
		this.timestamp = timestamp;
		this.queue_name = queue_name;
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
		this.operatingMonetaryCost = operatingMonetaryCost;
		this.replacementCost = replacementCost;
		this.carbonFootprint = carbonFootprint;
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
	 * The getters and setters from here on pass values straight through. None of them checks
	 * ranges, nulls or consistency between related fields.
	 */
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public Timestamp getTimestamp() {
		return timestamp;
	}


	/**
	 * null is accepted here, and toString then shows timestamp=null.
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}


	public String getQueue_name() {
		return queue_name;
	}


	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}


	public double getPercentile_waiting_duration_time_ratio() {
		return percentile_waiting_duration_time_ratio;
	}


	/**
	 * Any double, including a negative value, NaN or an infinity, is stored unchanged.
	 */
	public void setPercentile_waiting_duration_time_ratio(
			double percentile_waiting_duration_time_ratio) {
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
	}


	public double getOperatingMonetaryCost() {
		return operatingMonetaryCost;
	}


	public void setOperatingMonetaryCost(double operatingMonetaryCost) {
		this.operatingMonetaryCost = operatingMonetaryCost;
	}


	public double getReplacementCost() {
		return replacementCost;
	}


	/**
	 * This setter updates only replacementCost and leaves cumulativeReplacementCost_euros
	 * untouched, so the two can drift apart.
	 */
	public void setReplacementCost(double replacementCost) {
		this.replacementCost = replacementCost;
	}


	public double getCarbonFootprint() {
		return carbonFootprint;
	}


	/**
	 * This setter updates only carbonFootprint; none of the _co2 fields is touched.
	 */
	public void setCarbonFootprint(double carbonFootprint) {
		this.carbonFootprint = carbonFootprint;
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


	/**
	 * The value replaces the stored count rather than adding to it, so callers pass the running
	 * total, not an increment.
	 */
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


	public void setCumulativeDirectEnergyCost_Wh(double cumulativeDirectEnergyCost_Wh) {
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
	 * Fields appear in declaration order inside square brackets, starting with id. The timestamp
	 * is rendered by Timestamp's own toString, including fractional seconds, or as null when
	 * unset. Doubles use Java's default conversion, so 12345678.9 prints as 1.23456789E7.
	 */
	@Override
	public String toString() {
		return "QueueResultsLog [id=" + id + ", timestamp=" + timestamp
				+ ", queue_name=" + queue_name
				+ ", percentile_waiting_duration_time_ratio="
				+ percentile_waiting_duration_time_ratio
				+ ", operatingMonetaryCost=" + operatingMonetaryCost
				+ ", replacementCost=" + replacementCost + ", carbonFootprint="
				+ carbonFootprint + ", cumulative_time_idle="
				+ cumulative_time_idle + ", cumulative_time_exec="
				+ cumulative_time_exec + ", cumulative_time_off="
				+ cumulative_time_off + ", cumulative_time_starting="
				+ cumulative_time_starting + ", cumulative_time_shuttingDown="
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
