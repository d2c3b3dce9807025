/*
 * Holds one host status row as a mutable bean, built with the no-argument constructor and filled
 * through the setters. No value is checked: setStatus stores any int, not only 0 to 4.
 */
package com.evterio.model;

import java.sql.Timestamp;

/**
 * One status row for a host at one moment: 0 off, 1 starting, 2 idle, 3 executing, 4 shutting down.
 */
public class HostStatusLog {
    private Long id;
    private Timestamp timestamp;
    /**
     * The underscore carries into the accessor names, getHost_name and setHost_name, which callers
     * use as they stand.
     */
    private String host_name;
    /**
     * Defaults to 0, which reads as off until setStatus is called.
     */
    private int status;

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

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
