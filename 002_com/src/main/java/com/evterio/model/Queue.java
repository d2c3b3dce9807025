package com.evterio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and job counters of one cluster queue, initialized with placeholder values until filled
 * in.
 */
public class Queue 
{
	private String name;							//queue name
	private String type;							//interactive / batch
	private int slots;								//slots: total number of slots allocated for cluster queue
	/**
	 * Returned and replaced by reference, so callers that change the list change this queue's
	 * list.
	 */
	private List<ParallelEnvironment>pe_list;		//List of PE assigned to the queue
	private boolean enabled;						//queue enabled or disabled
	private boolean started;						//queue started or stopped
	private int priority;							//configured priority of the queue
	private int total_jobs;							//Number of jobs running at the moment at the queue
	private int max_running_jobs;					//Maximum number of running jobs
	private int max_queued_jobs_per_user;			//Maximum number of queued jobs per logged user
	/**
	 * Held as text, not parsed into a duration here.
	 */
	private String max_walltime;					//The real elapsed time the job spent in the RUNNING state
	
	/**
	 * Only the name is required. The type and walltime start as "?", numeric limits and counters
	 * start at 0, and the queue starts enabled and started with an empty PE list.
	 */
	public Queue(String name)
	{
		this.name = name;
		this.type = "?";
		this.slots = 0;
		this.pe_list = new ArrayList<ParallelEnvironment>();
		this.enabled = true;
		this.started = true;
		this.max_queued_jobs_per_user = 0;
		this.max_running_jobs = 0;
		this.total_jobs = 0;
		this.priority = 0;
		this.max_walltime = "?";
	}
	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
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
	@Override
	public String toString() {
		return "Queue [name=" + name + ", type=" + type + ", slots=" + slots + ", pe_list=" + pe_list + ", enabled="
				+ enabled + ", started=" + started + ", priority=" + priority + ", total_jobs=" + total_jobs
				+ ", max_running_jobs=" + max_running_jobs + ", max_queued_jobs_per_user=" + max_queued_jobs_per_user
				+ ", max_walltime=" + max_walltime + "]";
	}
}
