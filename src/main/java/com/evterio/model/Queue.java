package com.evterio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of the Cluster 
 *
 */
public class Queue {

	private String name;
	private String type;
	private int slots;
	private List<ParallelEnvironment> pe_list;
	/**
	 * enabled governs the jobs already running, while started governs the acceptance of new jobs.
	 * The two flags are set independently.
	 */
	private boolean enabled;  // True means that the queue is enabled (not for pending jobs, but for the current ones)
	private boolean started;  // If queue is started, can accept new jobs
	private int priority; // The higher, the more priority
	private int total_jobs;  // Total number of jobs in the queue
	private int max_running_jobs;  // Max number of jobs that are running at any moment in the queue
	private int max_queued_jobs_per_user; // Max number of jobs that one user may submit to this queue
										 // 0 means no limit
	private String max_walltime; // Maximum execution time allowed for a job in this queue
	private List<QueueUserGroup> queueUserGroups; // User groups that are associated with the queue
	private long idle_shutdown_timeout; // Idle time before the nodes attached to this queue may be turned off

	public Queue(String name) {
		super();
		this.name = name;
		this.type = "?";
		this.slots = 0;
		// Both lists start empty rather than null, so callers can add to them directly. The
		// getters return the live lists.
		this.pe_list = new ArrayList<ParallelEnvironment>();
		this.enabled = true;
		this.started = true;
		// Zero is read as 'no limit' for both job caps, so a limit of exactly zero jobs cannot be
		// expressed.
		this.max_queued_jobs_per_user = 0; // 'Non limits' as default
		this.max_running_jobs = 0; // Non limits as default
		this.total_jobs = 0;
		this.priority = 0;
		this.max_walltime = "?";
		this.queueUserGroups = new ArrayList<QueueUserGroup>();
		this.idle_shutdown_timeout = 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSlots() {
		return slots;
	}

	public void setSlots(int slots) {
		this.slots = slots;
	}

	public List<ParallelEnvironment> getPe_list() {
		return pe_list;
	}

	public void setPe_list(List<ParallelEnvironment> pe_list) {
		this.pe_list = pe_list;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getTotal_jobs() {
		return total_jobs;
	}

	public void setTotal_jobs(int total_jobs) {
		this.total_jobs = total_jobs;
	}

	public int getMax_running_jobs() {
		return max_running_jobs;
	}

	public void setMax_running_jobs(int max_running_jobs) {
		this.max_running_jobs = max_running_jobs;
	}

	public int getMax_queued_jobs_per_user() {
		return max_queued_jobs_per_user;
	}

	public void setMax_queued_jobs_per_user(int max_queued_jobs_per_user) {
		this.max_queued_jobs_per_user = max_queued_jobs_per_user;
	}

	public String getMax_walltime() {
		return max_walltime;
	}

	public void setMax_walltime(String max_walltime) {
		this.max_walltime = max_walltime;
	}

	public List<QueueUserGroup> getQueueUserGroups() {
		return queueUserGroups;
	}

	public void setQueueUserGroups(List<QueueUserGroup> queueUserGroups) {
		this.queueUserGroups = queueUserGroups;
	}

	public long getIdle_shutdown_timeout() {
		return idle_shutdown_timeout;
	}

	public void setIdle_shutdown_timeout(long idle_shutdown_timeout) {
		this.idle_shutdown_timeout = idle_shutdown_timeout;
	}

	@Override
	public String toString() {
		// queueUserGroups and idle_shutdown_timeout are not included in this text.
		return "Queue [name=" + this.name + ", type=" + this.type + ", slots=" + this.slots + ", pe_list="
				+ this.pe_list + ", enabled=" + this.enabled + ", started=" + this.started
				+ ", priority=" + this.priority + ", total_jobs=" + this.total_jobs + ", max_running_jobs="
				+ this.max_running_jobs + ", max_queued_jobs_per_user=" + this.max_queued_jobs_per_user
				+ ", max_walltime=" + this.max_walltime + "]";
	}
}
