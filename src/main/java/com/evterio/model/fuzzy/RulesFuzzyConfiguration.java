/*
 * Bundles queue thresholds (average waiting time, queued jobs, idle time) with a fuzzy utility
 * function and identifying settings such as a name, an enabled flag and a queue name. Two
 * constructors fill the thresholds and the function, and the longer one also sets the name, flag
 * and queue. toCSVString and save write the five thresholds and then hand over to the utility
 * function, so both need that function to be set. Several accessors print to standard output as a
 * side effect.
 */
package com.evterio.model.fuzzy;

import java.io.BufferedWriter;
import java.io.IOException;

public class RulesFuzzyConfiguration {
	

	/**
	 * The type is stored and printed by setType but is left out of toString, toCSVString and save.
	 */
	protected String type; 

	protected long max_avg_waiting_time;
	protected long min_avg_waiting_time;
	protected long max_queued_jobs;
	protected long min_queued_jobs;
	protected long max_idle_time;

	
	private FuzzyRulesUtilityFunction utilityFunction;

	
	private String confname;

	private boolean enabled;

	private String queuename;
	/**
	 * This int is separate from the boolean enabled. No constructor sets it, so it stays 0 until
	 * setFuzzyEnabled is called.
	 */
	private int fuzzyEnabled;

	/**
	 * Leaves the strings and utilityFunction null and the numbers zero or false. toCSVString and
	 * save then throw NullPointerException until setUtilityFunction is called.
	 */
	public RulesFuzzyConfiguration() {
		
	}
	
	
	/**
	 * This shorter form leaves confname and queuename null and enabled false.
	 */
	public RulesFuzzyConfiguration(String type, long max_avg_waiting_time,
			long min_avg_waiting_time, long max_queued_jobs, long min_queued_jobs, long max_idle_time, 
	
			FuzzyRulesUtilityFunction utilityFunction) {
		super();
		this.type = type;
		this.max_avg_waiting_time = max_avg_waiting_time;
		this.min_avg_waiting_time = min_avg_waiting_time;
		this.max_queued_jobs = max_queued_jobs;
		this.min_queued_jobs = min_queued_jobs;
		this.max_idle_time = max_idle_time;
		this.utilityFunction = utilityFunction;
	}


	/**
	 * Here confname comes before type. Both are Strings, so swapping them compiles silently.
	 */
	public RulesFuzzyConfiguration(String confname, String type, long max_avg_waiting_time,
			long min_avg_waiting_time, long max_queued_jobs, long min_queued_jobs, long max_idle_time, 
	
			FuzzyRulesUtilityFunction utilityFunction, boolean enabled, String queuename) {
		super();
		this.type = type;
		this.max_avg_waiting_time = max_avg_waiting_time;
		this.min_avg_waiting_time = min_avg_waiting_time;
		this.max_queued_jobs = max_queued_jobs;
		this.min_queued_jobs = min_queued_jobs;
		this.max_idle_time = max_idle_time;
		this.confname = confname;
		this.utilityFunction = utilityFunction;
		this.enabled = enabled;
		this.queuename = queuename;
	}


	public String getConfname() {
		return confname;
	}


	public void setConfname(String confname) {
		this.confname = confname;
	}



	public String getType() {
		return type;
	}



	
	public void setType(String type) {
		this.type = type;
		// Every call also writes the new type to standard output.
		System.out.println("Type: " + type);

	}

	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public int getFuzzyEnabled() {
		return fuzzyEnabled;
	}


	public void setFuzzyEnabled(int fuzzyEnabled) {
		this.fuzzyEnabled = fuzzyEnabled;
	}


	public String getQueuename() {
		return queuename;
	}

	public void setQueuename(String queuename) {
		this.queuename = queuename;
	}


	public FuzzyRulesUtilityFunction getUtilityFunction() {
		return utilityFunction;
	}



	public void setUtilityFunction(FuzzyRulesUtilityFunction utilityFunction) {
		this.utilityFunction = utilityFunction;
	}


	
	public long getMax_avg_waiting_time() {
		return max_avg_waiting_time;
	}


	public long getMin_avg_waiting_time() {
		return min_avg_waiting_time;
	}


	public long getMax_queued_jobs() {
		return max_queued_jobs;
	}


	public long getMin_queued_jobs() {
		return min_queued_jobs;
	}


	public void setMax_avg_waiting_time(long max_avg_waiting_time) {
		this.max_avg_waiting_time = max_avg_waiting_time;
	}


	public void setMin_avg_waiting_time(long min_avg_waiting_time) {
		this.min_avg_waiting_time = min_avg_waiting_time;
	}


	public void setMax_queued_jobs(long max_queued_jobs) {
		this.max_queued_jobs = max_queued_jobs;
	}


	public void setMin_queued_jobs(long min_queued_jobs) {
		this.min_queued_jobs = min_queued_jobs;
	}

	public long getMax_idle_time() {
		// Each read prints a line, so code that polls this value often produces matching console
		// output.
		System.out.println("Get max idle time: " + max_idle_time);
		return max_idle_time;
	}

	public void setMax_idle_time(long max_idle_time) {
		this.max_idle_time = max_idle_time;
		// The setter echoes the new value to standard output after storing it.
		System.out.println("Set max idle time: " + max_idle_time);


	}


	@Override
	public String toString() {
		// The name, type, enabled flags and queue name are not included in this string.
		return "RulesFuzzyConfiguration [max_avg_waiting_time=" + max_avg_waiting_time
				+ ", min_avg_waiting_time=" + min_avg_waiting_time + ", max_queued_jobs=" + max_queued_jobs
				+ ", min_queued_jobs=" + min_queued_jobs + ", max_idle_time=" + max_idle_time 
				+ ", utilityFunction="
				+ utilityFunction + "]";
	}


	public String toCSVString() {

		// Fields are joined by "; " in the order max wait, min wait, max queued, min queued, max
		// idle. The rule consequents from the utility function follow, so the column count depends
		// on the number of rules.
		return max_avg_waiting_time + "; " + min_avg_waiting_time
				+ "; " + max_queued_jobs	+ "; " + min_queued_jobs + "; " + max_idle_time + "; " 
				+ utilityFunction.toCSVString();

	}
	
	public void save(BufferedWriter  csv) throws IOException {
		csv.write("RulesFuzzyConfiguration; "); csv.newLine();
		csv.write("max_avg_waiting_time; " + max_avg_waiting_time); csv.newLine();
		csv.write("min_avg_waiting_time; " + min_avg_waiting_time); csv.newLine();
		csv.write("max_queued_jobs; " + max_queued_jobs); csv.newLine();
		csv.write("min_queued_jobs; " + min_queued_jobs); csv.newLine();
		csv.write("max_idle_time; " + max_idle_time); csv.newLine();
		// No line break is written after this label, so the utility function's own header lands on
		// the same line, as "utilityFunction; FuzzyRulesUtilityFunction; ".
		csv.write("utilityFunction; ");
		utilityFunction.save(csv);
		
	}

	
	

}
