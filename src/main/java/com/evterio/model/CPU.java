/*
 * Plain data holder for one processor: a model name, a whole-number clock speed in megahertz, and
 * a cache size kept as free text.
 */
package com.evterio.model;

public class CPU {
	
	private String model_name;
	private long mhz;
	private String cache;
	
	/**
	 * Unset text fields read "?" and the clock reads 0.
	 */
	public CPU() {
		model_name = "?";
		mhz = 0;
		cache = "?";
	}
	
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
