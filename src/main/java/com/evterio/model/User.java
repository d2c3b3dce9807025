/*
 * Holds per-user accounting totals alongside the login and full name: wall-clock time, user time,
 * system time, CPU time, memory and I/O. No constructor is declared, so the default one leaves
 * both strings null and every number at 0.0 until the setters fill them.
 */
package com.evterio.model;

/**
 * User Class defined in the Cluster
 * 
 */
public class User {

	private String username;
	private String fullname;
	private double wallclock;
	private double utime;
	private double stime;
	/**
	 * Stored separately, and nothing here derives it from utime and stime.
	 */
	private double cputime;
	/**
	 * An integral of memory over time, so 2048 KB held for 10 seconds adds 20480.
	 */
	private double memory;  // Kbytes*seconds
	/**
	 * Counted in bytes but stored as a double, so very large totals lose their lowest digits.
	 */
	private double io;   // IO data transferred, in number of bytes
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullname() {
		return fullname;
	}
	
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	
	public double getWallclock() {
		return wallclock;
	}
	
	public void setWallclock(double wallclock) {
		this.wallclock = wallclock;
	}
	
	public double getUtime() {
		return utime;
	}
	
	public void setUtime(double utime) {
		this.utime = utime;
	}
	
	public double getStime() {
		return stime;
	}
	
	public void setStime(double stime) {
		this.stime = stime;
	}
	
	public double getCputime() {
		return cputime;
	}

	public void setCputime(double cputime) {
		this.cputime = cputime;
	}

	public double getMemory() {
		return memory;
	}
	
	public void setMemory(double memory) {
		this.memory = memory;
	}
	
	public double getIo() {
		return io;
	}
	
	public void setIo(double io) {
		this.io = io;
	}

	@Override
	public String toString() {
		return "User [username=" + this.username + ", fullname=" + this.fullname + ", wallclock=" + this.wallclock + ", utime="
				+ this.utime + ", stime=" + this.stime + ", cputime=" + this.cputime + ", memory=" + this.memory + ", io=" + this.io + "]";
	}
	
}
