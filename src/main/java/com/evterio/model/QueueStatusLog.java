/*
 * Holds one snapshot of a queue's state as a mutable value object: a Long id, a timestamp, the
 * queue name and seven int counts of hosts, slots and jobs. No constructor is declared, so objects
 * come from the implicit no-argument one and are filled through setters. Each setter is a plain
 * field write with no checks, and toString prints every field.
 */
package com.evterio.model;

import java.sql.Timestamp;

public class QueueStatusLog {
    /**
     * A boxed Long, so it stays null until setId is called. Unboxing it to a long before then
     * throws NullPointerException.
     */
    private Long id;
    /**
     * Stored by reference, as in the setter below, so later changes to the caller's Timestamp
     * object show through getTimestamp.
     */
    private Timestamp timestamp;
    private String queuename;
    /**
     * The seven int counts are stored independently. No rule ties running_hosts to
     * executing_job_hosts plus running_idle_hosts, or used_slots to running_slots.
     */
    private int running_hosts;
    private int executing_job_hosts;
    private int running_idle_hosts;
    private int running_slots;
    private int used_slots;
    private int requested_slots;
    private int executing_jobs;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getQueuename() {
        return queuename;
    }

    public void setQueuename(String queuename) {
        this.queuename = queuename;
    }

    public int getRunning_hosts() {
        return running_hosts;
    }

    public void setRunning_hosts(int running_hosts) {
        this.running_hosts = running_hosts;
    }

    public int getExecuting_job_hosts() {
        return executing_job_hosts;
    }

    public void setExecuting_job_hosts(int executing_job_hosts) {
        this.executing_job_hosts = executing_job_hosts;
    }

    public int getRunning_idle_hosts() {
        return running_idle_hosts;
    }

    public void setRunning_idle_hosts(int running_idle_hosts) {
        this.running_idle_hosts = running_idle_hosts;
    }

    public int getRunning_slots() {
        return running_slots;
    }

    public void setRunning_slots(int running_slots) {
        this.running_slots = running_slots;
    }

    public int getUsed_slots() {
        return used_slots;
    }

    public void setUsed_slots(int used_slots) {
        this.used_slots = used_slots;
    }

    public int getRequested_slots() {
        return requested_slots;
    }

    public void setRequested_slots(int requested_slots) {
        this.requested_slots = requested_slots;
    }

    public int getExecuting_jobs() {
        return executing_jobs;
    }

    public void setExecuting_jobs(int executing_jobs) {
        this.executing_jobs = executing_jobs;
    }

    @Override
    public String toString() {
        // The label starts with "StatusLog [" rather than the class name. Fields follow in
        // declaration order, and a null id or queuename prints as "null".
        return "StatusLog [id=" + id + ", timestamp=" + timestamp + ", queuename=" + queuename + ", running_hosts="
                + running_hosts + ", executing_job_hosts=" + executing_job_hosts + ", running_idle_hosts="
                + running_idle_hosts + ", running_slots=" + running_slots + ", used_slots=" + used_slots
                + ", requested_slots=" + requested_slots + ", executing_jobs=" + executing_jobs + "]";
    }

}
