/*
 * Describes a named group of usernames tied to a single queue, with a cap on enqueued jobs and a
 * maximum waiting time. The queue is referenced only by its name string, so matching it to a Queue
 * object is left to the caller.
 */
package com.evterio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of users in the cluster
 * 
 */
public class QueueUserGroup {

	private String groupname;
	private String queue_name;   // Name of the queue associated with the user group
	/**
	 * Starts at 0 in the constructor, and this class attaches no special meaning to that value.
	 */
	private int max_enqueued_jobs;  // Applicable only to the queue associated with this group (queue_name param)
	/**
	 * Also starts at 0, and this code fixes no unit for it.
	 */
	private long max_waiting_time;
	private List<String> usernames;

	public QueueUserGroup(String groupname, String queue_name) {
		super();
		this.groupname = groupname;
		this.queue_name = queue_name;
		this.max_enqueued_jobs = 0;
		this.max_waiting_time = 0;
		// Starts each group with an empty, growable member list.
		this.usernames = new ArrayList<String>();
	}


	public String getGroupname() {
		return groupname;
	}


	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}


	public String getQueue_name() {
		return queue_name;
	}


	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}


	public int getMax_enqueued_jobs() {
		return max_enqueued_jobs;
	}


	public void setMax_enqueued_jobs(int max_enqueued_jobs) {
		this.max_enqueued_jobs = max_enqueued_jobs;
	}


	public long getMax_waiting_time() {
		return max_waiting_time;
	}


	public void setMax_waiting_time(long max_waiting_time) {
		this.max_waiting_time = max_waiting_time;
	}


	/**
	 * Returns the live list, so callers add or remove members through it directly.
	 */
	public List<String> getUsernames() {
		return usernames;
	}


	/**
	 * Replaces the list reference outright; a null passed here shows up in toString as "null".
	 */
	public void setUsernames(List<String> usernames) {
		this.usernames = usernames;
	}


	@Override
	public String toString() {
		return "QueueUserGroup [groupname=" + this.groupname + ", max_enqueued_jobs="
				+ this.max_enqueued_jobs + ", max_waiting_time="
				+ this.max_waiting_time + ", queue_name=" + this.queue_name
				+ ", usernames=" + this.usernames + "]";
	}
}
