package com.evterio.model;

/**
 * Unknown text fields read "?" and mhz reads 0 until set, so toString never prints null for them.
 */
public class CPU {

    private String model_name = "?";
    private long mhz = 0;
    private String cache = "?";

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public long getMhz() {
        return mhz;
    }

    public void setMhz(long mhz) {
        this.mhz = mhz;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    @Override
    public String toString() {
        return "CPU [model_name=" + model_name + ", mhz=" + mhz + ", cache=" + cache + "]";
    }

}
