/*
 * Holds thresholds for rule-based scaling and serializes them in one of two layouts chosen by the
 * type string: basic rules, or HGFS rules that hand off to a fuzzy utility function. Constructors
 * and setters only store values. save writes labelled semicolon rows and toCSVString writes a
 * single semicolon line, and both match the type case-insensitively.
 */
package com.evterio.core;

import impl.evterio.core.controller.utilityFunction.FuzzyRulesUtilityFunction;

import java.io.BufferedWriter;
import java.io.IOException;

public class RulesConfiguration implements Configuration {
	/** Attributes */
	public final static String BASIC_TYPE = "basic";
	public final static String HGFS_TYPE = "HGFS";

	protected String type;
	protected long max_avg_waiting_time;
	protected long min_avg_waiting_time;
	protected long max_queued_jobs;
	protected long min_queued_jobs;
	protected long max_idle_time;
	/**
	 * Only the HGFS layouts read this field, and there it must be non-null, because both save and
	 * toCSVString call into it.
	 */
	protected FuzzyRulesUtilityFunction utilityFunction;
	protected String confname;
	protected boolean enabled;
	protected String queuename;

	/**
	 * Leaves type null, so set it before calling save or toCSVString, because both call
	 * compareToIgnoreCase on it.
	 */
	public RulesConfiguration() {
	}

	public RulesConfiguration(String type, long max_avg_waiting_time, long min_avg_waiting_time,
			long max_queued_jobs, long min_queued_jobs, long max_idle_time, FuzzyRulesUtilityFunction utilityFunction,
			String confname, boolean enabled, String queuename) {
		this.type = type;
		this.max_avg_waiting_time = max_avg_waiting_time;
		this.min_avg_waiting_time = min_avg_waiting_time;
		this.max_queued_jobs = max_queued_jobs;
		this.min_queued_jobs = min_queued_jobs;
		this.max_idle_time = max_idle_time;
		this.utilityFunction = utilityFunction;
		this.confname = confname;
		this.enabled = enabled;
		this.queuename = queuename;
	}

	/**
	 * Forces the HGFS type; max_idle_time stays 0, confname and queuename stay null, and enabled
	 * stays false.
	 */
	public RulesConfiguration(long max_avg_waiting_time, long min_avg_waiting_time, long max_queued_jobs,
			long min_queued_jobs, FuzzyRulesUtilityFunction utilityFunction) {
		type = HGFS_TYPE;
		this.max_avg_waiting_time = max_avg_waiting_time;
		this.min_avg_waiting_time = min_avg_waiting_time;
		this.max_queued_jobs = max_queued_jobs;
		this.min_queued_jobs = min_queued_jobs;
		this.utilityFunction = utilityFunction;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getMax_avg_waiting_time() {
		return max_avg_waiting_time;
	}

	public void setMax_avg_waiting_time(long max_avg_waiting_time) {
		this.max_avg_waiting_time = max_avg_waiting_time;
	}

	public long getMin_avg_waiting_time() {
		return min_avg_waiting_time;
	}

	public void setMin_avg_waiting_time(long min_avg_waiting_time) {
		this.min_avg_waiting_time = min_avg_waiting_time;
	}

	public long getMax_queued_jobs() {
		return max_queued_jobs;
	}

	public void setMax_queued_jobs(long max_queued_jobs) {
		this.max_queued_jobs = max_queued_jobs;
	}

	public long getMin_queued_jobs() {
		return min_queued_jobs;
	}

	public void setMin_queued_jobs(long min_queued_jobs) {
		this.min_queued_jobs = min_queued_jobs;
	}

	public long getMax_idle_time() {
		return max_idle_time;
	}

	public void setMax_idle_time(long max_idle_time) {
		this.max_idle_time = max_idle_time;
	}

	public FuzzyRulesUtilityFunction getUtilityFunction() {
		return utilityFunction;
	}

	public void setUtilityFunction(FuzzyRulesUtilityFunction utilityFunction) {
		this.utilityFunction = utilityFunction;
	}

	public String getConfname() {
		return confname;
	}

	public void setConfname(String confname) {
		this.confname = confname;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getQueuename() {
		return queuename;
	}

	public void setQueuename(String queuename) {
		this.queuename = queuename;
	}

	@Override
	public void save(BufferedWriter csv) throws IOException {
		// The basic layout writes only the two maximum thresholds and max_idle_time; the minimums
		// are stored but not written here.
		if (type.compareToIgnoreCase(BASIC_TYPE) == 0) {
			csv.write("BasicRulesConfiguration; ");
			csv.newLine();
			csv.write("max_avg_waiting_time; " + max_avg_waiting_time);
			csv.newLine();
			csv.write("max_queued_jobs; " + max_queued_jobs);
			csv.newLine();
			csv.write("max_idle_time; " + max_idle_time);
			csv.newLine();
		} else if (type.compareToIgnoreCase(HGFS_TYPE) == 0) {
			csv.write("RulesFuzzyConfiguration; ");
			csv.newLine();
			csv.write("max_avg_waiting_time; " + max_avg_waiting_time);
			csv.newLine();
			csv.write("min_avg_waiting_time; " + min_avg_waiting_time);
			csv.newLine();
			csv.write("max_queued_jobs; " + max_queued_jobs);
			csv.newLine();
			csv.write("min_queued_jobs; " + min_queued_jobs);
			csv.newLine();
			csv.write("utilityFunction; ");
			utilityFunction.save(csv);
		}
	}

	@Override
	public String toString() {
		return "RulesConfiguration [type=" + type + ", max_avg_waiting_time=" + max_avg_waiting_time
				+ ", min_avg_waiting_time=" + min_avg_waiting_time + ", max_queued_jobs=" + max_queued_jobs
				+ ", min_queued_jobs=" + min_queued_jobs + ", max_idle_time=" + max_idle_time + ", utilityFunction="
				+ utilityFunction + ", confname=" + confname + ", enabled=" + enabled + ", queuename=" + queuename
				+ "]";
	}

	@Override
	public String toCSVString() {
		// The basic line lists all five numbers in field order: 30, 5, 10, 2 and 600 give "30; 5;
		// 10; 2; 600; ". This differs from save, which skips the minimums.
		if (type.compareToIgnoreCase(BASIC_TYPE) == 0) {
			return max_avg_waiting_time + "; " + min_avg_waiting_time + "; " + max_queued_jobs + "; " + min_queued_jobs
					+ "; " + max_idle_time + "; ";
		} else if (type.compareToIgnoreCase(HGFS_TYPE) == 0) {
			// Here the fifth slot holds the utility function's CSV text instead of max_idle_time,
			// which keeps the first four columns aligned with the basic layout.
			return max_avg_waiting_time + "; " + min_avg_waiting_time + "; " + max_queued_jobs + "; " + min_queued_jobs
					+ "; " + utilityFunction.toCSVString();
		}
		// A type matching neither constant yields an empty string rather than an error.
		return "";
	}
}
