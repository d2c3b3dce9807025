package com.evterio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of the database which binds users with queues.
 */
public class QueueUserGroup {

    private String groupname;
    private int max_enqueued_jobs;
    private long max_waiting_time;
    private String queue_name;
    private List<String> usernames;

    /**
     * A new group starts with limits of 0 and an empty, modifiable list of usernames. Whether 0
     * means unlimited is left to the code that reads these values.
     */
    public QueueUserGroup(String groupname, String queue_name) {
        this.groupname = groupname;
        this.queue_name = queue_name;
        this.max_enqueued_jobs = 0;
        this.max_waiting_time = 0;
        this.usernames = new ArrayList<>();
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
     * Returns the live list rather than a copy, so adding a name through it changes this group
     * directly.
     */
    public List<String> getUsernames() {
        return usernames;
    }

    /**
     * Stores the given list as is. A null argument makes getUsernames return null instead of an
     * empty list.
     */
    public void setUsernames(List<String> usernames) {
        this.usernames = usernames;
    }

    @Override
    public String toString() {
        return "QueueUserGroup [groupname=" + groupname + ", max_enqueued_jobs=" + max_enqueued_jobs
                + ", max_waiting_time=" + max_waiting_time + ", queue_name=" + queue_name + ", usernames="
                + usernames + "]";
    }
}
