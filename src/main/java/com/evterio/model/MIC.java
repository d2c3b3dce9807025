/*
 * Holds the figures of one MIC coprocessor as a plain bean. Every field is null, or 0 for
 * active_cores, until its setter is called, and no setter parses or checks what it is given.
 */
package com.evterio.model;

/**
 * An Intel MIC coprocessor of a host, as reported by micinfo.
 */
public class MIC {
    private String id;
    private String model_name;
    private int active_cores;
    /**
     * Frequency, memory and temperature are kept as text exactly as set, so no unit is stripped
     * and no number is parsed here.
     */
    private String frequency;
    private String memory;
    private String temp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public int getActive_cores() {
        return active_cores;
    }

    public void setActive_cores(int active_cores) {
        this.active_cores = active_cores;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
