/*
 * Holds one power action of the controller as a plain bean. The four-argument constructor fills
 * every field except the id, which stays null until setId is called, and the getters return each
 * field as it was stored.
 */
package com.evterio.model;

import java.sql.Timestamp;

/**
 * One power action taken on a host by the controller: 1 adds the host (power on), 2 removes it
 * (shutdown).
 */
public class ActionLog {
    /**
     * A Long rather than a long, so it reads null until an id is set; neither constructor assigns
     * it.
     */
    private Long id;
    private Timestamp timestamp;
    private String hostname;
    private int action;
    private String reason;

    /**
     * Leaves every field at its default, so the action is 0 until setAction is called, which is
     * neither of the two codes.
     */
    public ActionLog() {
    }

    public ActionLog(Timestamp timestamp, String hostname, int action, String reason) {
        this.timestamp = timestamp;
        this.hostname = hostname;
        this.action = action;
        this.reason = reason;
    }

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

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
