/*
 * Snapshot of one graphics card's readings: its identifier, model, fan speed, core and memory
 * utilisation, temperature, power draw and three clock rates. Each reading is kept as raw text, so
 * its units and format are whatever the caller stores, and no arithmetic or validation happens
 * here.
 */
package com.evterio.model;

public class GPU {
	
	private String id;
	
	private String model_name;

	private String fan_speed;
	
	/**
	 * Utilisation values are text, so a caller must parse them before comparing them as numbers.
	 */
	private String gpu_util;
	private String memory_util;
	
	private String gpu_temp;
	private String power_draw;
	
	private String graphics_clock;
	private String sm_clock;
	private String mem_clock;
	
	/**
	 * Each field starts as "?", so a metric that was never read shows as "?" in toString output
	 * rather than null.
	 */
	public GPU() {
		id = "?";
		model_name = "?";
		fan_speed = "?";
		gpu_util = "?";
		memory_util = "?";
		gpu_temp = "?";
		power_draw = "?";
		graphics_clock = "?";
		sm_clock = "?";
		mem_clock = "?";
	}
	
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
	
	public String getFan_speed() {
		return fan_speed;
	}
	
	public void setFan_speed(String fan_speed) {
		this.fan_speed = fan_speed;
	}

	public String getGpu_util() {
		return gpu_util;
	}
	
	public void setGpu_util(String gpu_util) {
		this.gpu_util = gpu_util;
	}

	public String getMemory_util() {
		return memory_util;
	}
	
	public void setMemory_util(String memory_util) {
		this.memory_util = memory_util;
	}
	
	public String getGpu_temp() {
		return gpu_temp;
	}
	
	public void setGpu_temp(String gpu_temp) {
		this.gpu_temp = gpu_temp;
	}

	public String getPower_draw() {
		return power_draw;
	}
	
	public void setPower_draw(String power_draw) {
		this.power_draw = power_draw;
	}
	
	public String getGraphics_clock() {
		return graphics_clock;
	}

	public void setGraphics_clock(String graphics_clock) {
		this.graphics_clock = graphics_clock;
	}

	public String getSm_clock() {
		return sm_clock;
	}

	public void setSm_clock(String sm_clock) {
		this.sm_clock = sm_clock;
	}

	public String getMem_clock() {
		return mem_clock;
	}

	public void setMem_clock(String mem_clock) {
		this.mem_clock = mem_clock;
	}

	/**
	 * Joins all ten fields in declaration order; a field set to null prints as "null".
	 */
	@Override
	public String toString() {
		return "GPU [id=" + id + ", model_name=" + model_name + ", fan_speed=" + fan_speed + ", gpu_util=" + gpu_util
				+ ", memory_util=" + memory_util + ", gpu_temp=" + gpu_temp + ", power_draw=" + power_draw
				+ ", graphics_clock=" + graphics_clock + ", sm_clock=" + sm_clock + ", mem_clock=" + mem_clock + "]";
	}
}
