package com.evterio.model;

import java.sql.Timestamp;

/**
 * Status holds one of the int constants below; nothing checks the value passed to setStatus.
 */
public class CurrentJob {

    public static final int PENDING = 0;
    public static final int RUNNING = 1;
    public static final int SUSPENDED = 2;
    public static final int ERROR = 3;
    public static final int DELETED = 4;

    /**
     * Starts at 0, which is PENDING.
     */
    private int status = 0;
    /**
     * Queue object and queue_name are kept apart and never synced; either may be set alone.
     */
    private Queue queue;
	private String queue_name;
    private String username;
    private String jobname = "?";
    private String jobId = "?";
    private double priority;
    private Timestamp start_time;
    private int slots = 0;
    private double utime;
    private double stime;
    private double cputime;

    /**
     * Numeric fields start at 0 and names at "?"; start_time and queue stay null until set.
     */
    public CurrentJob(){
        this.priority = 0;
        this.cputime = 0;
        this.stime = 0;
        this.utime = 0;
		this.queue_name = "?";
		this.username = "?";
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
        return "CurrentJob [status=" + status + ", queue=" + queue + ", queue_name=" + queue_name + ", username=" + username
                + ", jobname=" + jobname + ", jobId=" + jobId + ", priority=" + priority + ", start_time=" + start_time + ", slots=" + slots
                + ", utime=" + utime + ", stime=" + stime + ", cputime=" + cputime + "]";
    }


}
