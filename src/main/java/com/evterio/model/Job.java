/*
 * Mutable record of one batch job: its id and name, owner, queue, parallel environment, slot
 * count, priority, timestamps, CPU times and exit state. Queue, User and ParallelEnvironment
 * objects are kept alongside plain name strings, and each pair is set separately, so neither keeps
 * the other in step. Completion is derived whenever the exit status is set, but it can also be
 * overwritten directly.
 */
package com.evterio.model;

import java.sql.Timestamp;

public class Job {

    /**
     * setExit_status marks a job completed only when the status equals this value.
     */
    public static final int EXIT_STATUS_COMPLETED = 0;

    private Queue queue;
	private String queue_name;
    private User user;
    private String username;
    /**
     * Name and id start as "?" until a setter replaces them.
     */
    private String jobname = "?";
    private String jobId = "?";
    private double priority;
    /**
     * The timestamps stay null until set, and the getters return the stored Timestamp object
     * itself, so changing it changes this job.
     */
    private Timestamp submission_time;
    private Timestamp start_time;
    private Timestamp end_time;
    private ParallelEnvironment pe;
	private String pe_name;
    private int slots;
    /**
     * Starts at the success code while completed starts false, so a new job reports status 0 yet
     * isCompleted returns false.
     */
    private int exit_status = EXIT_STATUS_COMPLETED;
    private boolean completed;
    private double utime;
    private double stime;
    /**
     * cputime is stored on its own and is never computed from utime and stime.
     */
    private double cputime;

    /**
     * Zeroes the counters and sets the three name strings to "?". Queue, user, pe and all
     * timestamps stay null.
     */
    public Job(){
        this.slots = 0;
        this.priority = 0;
        this.cputime = 0;
        this.stime = 0;
        this.utime = 0;
        this.completed = false;
		this.pe_name = "?";
		this.queue_name = "?";
		this.username = "?";
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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

    public Timestamp getSubmission_time() {
        return submission_time;
    }

    public void setSubmission_time(Timestamp submission_time) {
        this.submission_time = submission_time;
    }

    public Timestamp getStart_time() {
        return start_time;
    }

    public void setStart_time(Timestamp start_time) {
        this.start_time = start_time;
    }

    public Timestamp getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Timestamp end_time) {
        this.end_time = end_time;
    }

    public ParallelEnvironment getPe() {
        return pe;
    }

    public void setPe(ParallelEnvironment pe) {
        this.pe = pe;
    }

	public String getPe_name() {
		return pe_name;
	}

	public void setPe_name(String pe_name) {
		this.pe_name = pe_name;
	}

    public int getSlots() {
        return slots;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public int getExit_status() {
        return exit_status;
    }

    /**
     * Also overwrites completed. For example, 0 gives true and 1 gives false, replacing anything
     * an earlier setCompleted call stored.
     */
    public void setExit_status(int exit_status) {
        this.exit_status = exit_status;
        this.completed = (exit_status == EXIT_STATUS_COMPLETED);
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Leaves exit_status untouched, so the two can disagree, and a later setExit_status replaces
     * this value.
     */
    public void setCompleted(boolean completed){
        this.completed = completed;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQueue_name() {
		return queue_name;
	}

	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}

	/**
	 * Related objects are printed through their own toString. pe_name is not included, while
	 * queue_name is.
	 */
	@Override
    public String toString() {
        return "Job [queue=" + queue + ", queue_name=" + queue_name + ", user=" + user + ", username=" + username + ", jobname="
                + jobname + ", jobId=" + jobId + ", priority=" + priority + ", submission_time=" + submission_time + ", start_time=" + start_time
                + ", end_time=" + end_time + ", pe=" + pe + ", slots=" + slots + ", exit_status=" + exit_status + ", completed=" + completed + ", utime=" + utime
                + ", stime=" + stime + ", cputime=" + cputime + "]";
    }

}
