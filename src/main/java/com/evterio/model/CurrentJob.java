/*
 * Mutable record of one job at a single moment: its owner, the queue that holds it, its
 * identifiers, priority, start time, slot count and CPU time figures, plus an integer status taken
 * from the constants below. Each field is set on its own through its setter, and toString joins
 * them all into one line.
 */
package com.evterio.model;

import java.sql.Timestamp;

public class CurrentJob {
	
	///
	/// Job status codes.
	/// 
	
    public final static int PENDING    = 0;
    public final static int RUNNING    = 1;
    public final static int SUSPENDED  = 2;
    public final static int ERROR      = 3;
    public final static int DELETED    = 4;
    
	/**
	 * Holds one of the status codes above; setStatus stores any int as given, so callers must keep
	 * it in range.
	 */
	private int status;
	
	/**
	 * Starts null, and setting it does not update queue_name, so the two can disagree; toString
	 * prints both, with "null" for an unset queue.
	 */
	private Queue queue;
	
	private String queue_name;
	
	private String username;
	
	private String jobname;
	
	private String jobId;
	
	private double priority;
	
	private Timestamp start_time;
	
	private int slots;
	
	/**
	 * The three CPU time figures are stored separately, and cputime is not derived from utime and
	 * stime here.
	 */
	private double utime;
	private double stime;
	private double cputime;
	
	public CurrentJob() {
		status = PENDING;
		jobname = "?";
		jobId = "?";
		priority = 0;
		start_time = null;
		slots = 0;
		cputime = 0.0;
		stime = 0.0;
		utime = 0.0;
		queue = null;
		queue_name = "?";
		username   = "?";
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Queue getQueue() {
		return queue;
	}

	public void setQueue(Queue queue) {
		this.queue = queue;
	}
	
	public String getQueue_name() {
		return queue_name;
	}

	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}

	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public double getPriority() {
		return priority;
	}
	public void setPriority(double priority) {
		this.priority = priority;
	}

	public Timestamp getStart_time() {
		return start_time;
	}
	public void setStart_time(Timestamp start_time) {
		this.start_time = start_time;
	}

	public int getSlots() {
		return slots;
	}
	public void setSlots(int slots) {
		this.slots = slots;
	}

	public double getUtime() {
		return utime;
	}
	public void setUtime(double utime) {
		this.utime = utime;
	}

	public double getStime() {
		return stime;
	}
	public void setStime(double stime) {
		this.stime = stime;
	}

	public double getCputime() {
		return cputime;
	}
	public void setCputime(double cputime) {
		this.cputime = cputime;
	}

	@Override
	public String toString() {
		return "CurrentJob [status=" + status + ", queue=" + queue + ", queue_name=" + queue_name + ", username="
				+ username + ", jobname=" + jobname + ", jobId=" + jobId + ", priority=" + priority + ", start_time="
				+ start_time + ", slots=" + slots + ", utime=" + utime + ", stime=" + stime + ", cputime=" + cputime
				+ "]";
	}
}
