package com.evterio.model;

/**
 * Reliability, cost and efficiency model of a server type. MTTF values are in hours, derived from
 * annual failure rates over 8760 hours a year.
 */
public class NodeClass 
{
	/**
	 * Ambient reference temperature for the thermal cycle ratio, in Celsius like the CPU
	 * temperatures.
	 */
	public static final double AMBIENT_TEMPERATURE = 22.0;	//Celsius
	/**
	 * Exponent applied to the cooling ratio in calculateDeltaMTTFThermalCycle.
	 */
	public static final double q = 2.35;					//Exponent for the cooling reduction factor
	/**
	 * Added to every Celsius value before use in the Arrhenius and thermal cycle formulas.
	 */
	public static final double Kelvin = 273.15;				//Conversion from Celsius to Kelvin 
	/**
	 * In eV/K, to match delta_E in eV, so the exponent in calculateAccelerationFactor has no
	 * units.
	 */
	public static final double K_Boltzmann = 8.617 * Math.pow(10, -5);		//The Boltzmann constant (Ev/K)
	public static final double delta_E = 0.7;								//activation energy (Ev)
	
	private String name = "<name>";
	private String description = "<description>";
	private double performance_index = 50.0;
	private String pic = "<picture URL>";
	
	private double useful_life_percentage = 0.25;		//Percentage of server's useful life
	
	//Server 
	private double serverBaseAFR = 0.03;		//Server base AFR 
	/**
	 * In Celsius. The "before" and peak values drive the Arrhenius factor. The "before" and
	 * "after" values drive the thermal cycle ratio.
	 */
	private double avg_CPU_temp_before = 50.0, avg_CPU_temp_after = 24.0, peak_CPU_temp = 65.0;		//Temperatures before and after reconfiguration
	
	//HDD
	private double hddBaseAFR = 0.06;				//HDD base AFR
	private double hddBaseStartStopFreq = 350.0;	//HDD Start/Stop base monthly frequency
	private int number_hdd = 4;					//Number of HDDs
	
	//Manufacturing
	private double serverManufacturingCostEnergy_kWh = 25774.0;										//Used energy for producing a new Server
	/**
	 * Initializers run in declaration order, so this reads the energy value declared above.
	 * Defaults: 25774 kWh / 1000 * 370 = 9536.38, rounded to one decimal gives 9536.4 kg.
	 */
	private double serverManufacturingCostKgCO2 = Math.round(serverManufacturingCostEnergy_kWh / 1000.0 * 370.0 * 10.0) / 10.0;			//Necessary Kg of CO2 for producing a new Server
	private double serverManufacturingCostEuros = 4000.0;											//Necessary €uros for producing a new Server
	/**
	 * Depends on number_hdd already being initialized above; with defaults 0.1 * 25774 / 4 =
	 * 644.35 kWh.
	 */
	private double hddManufacturingCostEnergy_kWh = 0.1 * serverManufacturingCostEnergy_kWh / number_hdd;						//Used energy for producing a new HDD (10% of the server energy equally distributed to all HDDs)
	/**
	 * With defaults, 0.1 * 9536.4 / 4 = 238.41, rounded to 238.4 kg.
	 */
	private double hddManufacturingCostKgCO2 = Math.round(0.1 * serverManufacturingCostKgCO2 / number_hdd * 10.0) / 10.0;				//Necessary Kg of CO2 for producing a new HDD (10% of the server CO2 equally distributed to all HDDs)
	private double hddManufacturingCostEuros = 150.0;												//Necessary Euros for producing a new HDD
	
	//Operating
	private double serverOperatingHighPowerConsumption = 400.0, serverOperatingLowPowerConsumption = 200.0;	//Server power consumption (Watts)
	/**
	 * Per kWh of consumed energy; the power figures above are in Watts.
	 */
	private double serverOperatingKWattCostEuros = 0.15, serverOperatingKWattCostKgCO2 = 0.37;	//Cost in Euros and Kg of CO2 of 1 KW
	//UGM indexes
	private double efficiency_index;		//Energetic efficiency [Flops/Watt]
	/**
	 * Set only by the full constructor or the setter. The no-arg constructor leaves this and the
	 * other derived indexes at 0.
	 */
	private double serverBaseMTTF;			//Server base MTTF
	private double serverHighLoadMTTF;		//Server's MTTF when under High Load operation: Reliability index
	/**
	 * Holds the MTTF scaled by the cooling factor, not a difference between two MTTFs.
	 */
	private double serverDeltaThemalCycleMTTF;		//The MTTF reduction because of thermal cycles
	
	/**
	 * Keeps the field defaults, but computes none of the derived indexes.
	 */
	public NodeClass() {}
	
	/**
	 * Every value passed here replaces its field default. The manufacturing CO2 and HDD costs are
	 * taken as given, not recomputed.
	 */
	public NodeClass(String name, String description, double performance_index, String pic,
			double useful_life_percentage, double serverBaseAFR, double avg_CPU_temp_before, double avg_CPU_temp_after,
			double peak_CPU_temp, double hddBaseAFR, double hddBaseStartStopFreq, int number_hdd,
			double serverManufacturingCostEnergy_kWh, double serverManufacturingCostKgCO2,
			double serverManufacturingCostEuros, double hddManufacturingCostEnergy_kWh, double hddManufacturingCostKgCO2,
			double hddManufacturingCostEuros, double serverOperatingHighPowerConsumption, double serverOperatingLowPowerConsumption,
			double serverOperatingKWattCostEuros, double serverOperatingKWattCostKgCO2) 
	{
		super();
		this.name = name;
		this.description = description;
		this.performance_index = performance_index;
		this.pic = pic;
		this.useful_life_percentage = useful_life_percentage;
		this.serverBaseAFR = serverBaseAFR;
		this.avg_CPU_temp_before = avg_CPU_temp_before;
		this.avg_CPU_temp_after = avg_CPU_temp_after;
		this.peak_CPU_temp = peak_CPU_temp;
		this.hddBaseAFR = hddBaseAFR;
		this.hddBaseStartStopFreq = hddBaseStartStopFreq;
		this.number_hdd = number_hdd;
		this.serverManufacturingCostEnergy_kWh = serverManufacturingCostEnergy_kWh;
		this.serverManufacturingCostKgCO2 = serverManufacturingCostKgCO2;
		this.serverManufacturingCostEuros = serverManufacturingCostEuros;
		this.hddManufacturingCostEnergy_kWh = hddManufacturingCostEnergy_kWh;
		this.hddManufacturingCostKgCO2 = hddManufacturingCostKgCO2;
		this.hddManufacturingCostEuros = hddManufacturingCostEuros;
		this.serverOperatingHighPowerConsumption = serverOperatingHighPowerConsumption;
		this.serverOperatingLowPowerConsumption = serverOperatingLowPowerConsumption;
		this.serverOperatingKWattCostEuros = serverOperatingKWattCostEuros;
		this.serverOperatingKWattCostKgCO2 = serverOperatingKWattCostKgCO2;

		//Once values created, we can calculate the derivated ones
		//Availability indexes
		this.serverBaseMTTF = 8760.0 / serverBaseAFR;		//Base MTTF: 8760 is the number of hours one year has. It's divided by the AFR since the MTTF is expressed in hours
		// Must run after serverBaseMTTF is assigned, since it divides that value. With defaults,
		// 8760 / 0.03 = 292000 hours. A base AFR of 0 makes this Infinity.
		this.serverHighLoadMTTF = calculateHighLoadMTTF();
		// Also reads serverBaseMTTF, so it must stay after that assignment.
		this.serverDeltaThemalCycleMTTF = calculateDeltaMTTFThermalCycle();

		//Efficiency index
		double avg_operating_power = (this.serverOperatingHighPowerConsumption + this.serverOperatingLowPowerConsumption) / 2.0;
		// With defaults, 50 / ((400 + 200) / 2) = 0.1667, stored as 0.167. Setters do not
		// recompute this or any MTTF index.
		this.efficiency_index = Math.round(this.performance_index / avg_operating_power * 1000.0) / 1000.0;		//The result will be rounded using 3 decimals 
	}
	
	/*
	 * ********************* MTTF BY ARRHENIUS equation IMPLEMENTATION **************************
	 */
	private double calculateAccelerationFactor() 
	{
		//Acceleration Factor AF = e ^ [ (-delta E / K_Boltzmann ) * ((1 / (peak_CPU_temp + Kelvin)) - (1 /  (avg_CPU_temp_before + Kelvin))) ]
		double aux_num = (-delta_E * ((1/(peak_CPU_temp + Kelvin)) - (1/(avg_CPU_temp_before + Kelvin))));
		// With defaults, 65 C and 50 C give an exponent of about 1.115 and AF of about 3.05. AF is
		// 1 when the peak equals the average, and above 1 whenever the peak is hotter.
		double aux_den = K_Boltzmann;
		double AF = Math.exp( aux_num / aux_den); 
		
		return (AF);
	}
	
	/*
	 * ARRHENIUS MTTF: Base MTTF / acceleration factor
	 */
	private double calculateHighLoadMTTF() 
	{
		double AF = calculateAccelerationFactor();
		
		// With defaults, 292000 / 3.05 is about 95700 hours.
		double highLoadMTTF = this.serverBaseMTTF / AF;
		
		return (highLoadMTTF);
	}

	/*
	 * ********************* THERMAL CYCLE DELTA **************************
	 */
	private double calculateDeltaMTTFThermalCycle() 
	{
		//New MTTF (Thermal Cycle) = Base MTTF * ( (T2 - Tambient) / (T1 - Tambient) ) ^ q
		
		double avg_CPU_temp_before_Kelvin = avg_CPU_temp_before + Kelvin;
		double avg_CPU_temp_after_Kelvin = avg_CPU_temp_after + Kelvin;
		double ambient_Kelvin = AMBIENT_TEMPERATURE + Kelvin;
		
		//We compute the reduction multiplier thanks to the cooling:
		double aux_num = avg_CPU_temp_after_Kelvin - ambient_Kelvin;
		// The Kelvin offsets cancel in these differences, so the ratio equals the same ratio in
		// Celsius. If the "before" average equals ambient, this divisor is 0.
		double aux_den = avg_CPU_temp_before_Kelvin - ambient_Kelvin;
		
		//The exponent will be positive since the reconfiguration will always involve keeping the temperature margins
		double ratio = aux_num / aux_den;

		// A negative ratio, from a temperature below ambient, makes pow with this non-integer
		// exponent return NaN. With defaults, (24-22)/(50-22) = 0.0714, and 0.0714^2.35 is about
		// 0.00202.
		double reductionFactor = Math.pow(ratio,	q);
		
		// With defaults, about 0.00202 * 292000, or roughly 590 hours.
		double deltaMTTF = reductionFactor * this.serverBaseMTTF;	
		
		return (deltaMTTF);
	}
	
	/*
	 * ********************* HDD START/STOP **************************
	 */
	public double calculateNewMTTFStartStopHDD(double simulationMonths, int reconfigurations) 
	{
		// Under one month the extra frequency is 0, which also avoids dividing by zero months. The
		// int count is divided as a double, so 6 reconfigurations over 12 months gives 0.5.
		double deltaStartStopMonthlyFreq = simulationMonths >= 1 ? (reconfigurations / simulationMonths) : 0;	//We assume a deltaStartStopFreq >= 0
		
		//Increased start/stop frequency after the reconfiguration.
		//The base simulation time range is a month. If we simulate more months, we calculate the average start/stop starts frequency per month:
		double increasedStartStopMonthlyFreq = this.hddBaseStartStopFreq + deltaStartStopMonthlyFreq;
		
		// The quadratic in starts per month. At the default 350, it gives 1.8502 - 0.0382 + 0.0001
		// = 1.8117, or 0.0181 after the division below.
		double hddBaseFreqAFR = (0.0000151 * Math.pow(hddBaseStartStopFreq,2.0)) - (0.000109 * hddBaseStartStopFreq) + 0.000139;
		hddBaseFreqAFR = hddBaseFreqAFR / 100.0;	//We adapt the value to % (for 1,39% for 139)
		
		// The same polynomial at the raised frequency. It grows with frequency above about 3.6
		// starts/month, so more starts lower the MTTF.
		double hddNewFreqAFR = (0.0000151 * Math.pow(increasedStartStopMonthlyFreq,2.0)) - (0.000109 * increasedStartStopMonthlyFreq) + 0.000139;
		hddNewFreqAFR = hddNewFreqAFR / 100.0;	//We adapt the value to % (for 1,39% for 139)
		
		//Next we will compute MTTF of the HDD according to its AFR, taking as base MTTF the equation MTTF = 1 / AFR
		//MTTF in hours (since one year has 8760 hours)
		double baseMTTF = 8760.0 / this.hddBaseAFR;		//the HDD base manufacturer AFR
		
		//Base MTTF with the Start-Stop Frequency AFR
		double hddBaseFreqMTTF = 8760.0 / hddBaseFreqAFR;
		
		//Once we have the HDD MTTFs, we can compute the degraded MTTF for each HDD in the server
		double hddNewFreqMTTF = 8760.0 / hddNewFreqAFR;
		
		//Next we calculate the MTTF reduction because of the Start/Stop starts during the reconfiguration
		//AFR formula: 0.0000151x2 - 0.000109x + 0.000139
		double deltaStartStopsMTTF = hddBaseFreqMTTF - hddNewFreqMTTF;
		
		//After the degradation, new MTTF will be:
		double newMTTF = baseMTTF - deltaStartStopsMTTF;
		
		// Defaults with 12 reconfigurations over 12 months: the base is 146000. The frequency
		// MTTFs are about 483500 and 480700, so the result is about 143200 hours. It can go
		// negative if the delta exceeds the base MTTF.
		return (newMTTF);
	}

	/*
	 * **************************************
	 *  GETTERS & SETTERS
	 * **************************************
	 */	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getPerformance_index() {
		return performance_index;
	}
	public void setPerformance_index(double performance_index) {
		this.performance_index = performance_index;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public double getUseful_life_percentage() {
		return useful_life_percentage;
	}
	public void setUseful_life_percentage(double useful_life_percentage) {
		this.useful_life_percentage = useful_life_percentage;
	}
	public double getServerBaseAFR() {
		return serverBaseAFR;
	}
	public void setServerBaseAFR(double serverBaseAFR) {
		this.serverBaseAFR = serverBaseAFR;
	}
	public double getAvg_CPU_temp_before() {
		return avg_CPU_temp_before;
	}
	public void setAvg_CPU_temp_before(double avg_CPU_temp_before) {
		this.avg_CPU_temp_before = avg_CPU_temp_before;
	}
	public double getAvg_CPU_temp_after() {
		return avg_CPU_temp_after;
	}
	public void setAvg_CPU_temp_after(double avg_CPU_temp_after) {
		this.avg_CPU_temp_after = avg_CPU_temp_after;
	}
	public double getPeak_CPU_temp() {
		return peak_CPU_temp;
	}
	public void setPeak_CPU_temp(double peak_CPU_temp) {
		this.peak_CPU_temp = peak_CPU_temp;
	}
	public double getHddBaseAFR() {
		return hddBaseAFR;
	}
	public void setHddBaseAFR(double hddBaseAFR) {
		this.hddBaseAFR = hddBaseAFR;
	}
	public double getHddBaseStartStopFreq() {
		return hddBaseStartStopFreq;
	}
	public void setHddBaseStartStopFreq(double hddBaseStartStopFreq) {
		this.hddBaseStartStopFreq = hddBaseStartStopFreq;
	}
	public int getNumber_hdd() {
		return number_hdd;
	}
	public void setNumber_hdd(int number_hdd) {
		this.number_hdd = number_hdd;
	}
	public double getServerManufacturingCostEnergy_kWh() {
		return serverManufacturingCostEnergy_kWh;
	}
	public void setServerManufacturingCostEnergy_kWh(double serverManufacturingCostEnergy_kWh) {
		this.serverManufacturingCostEnergy_kWh = serverManufacturingCostEnergy_kWh;
	}
	public double getServerManufacturingCostKgCO2() {
		return serverManufacturingCostKgCO2;
	}
	public void setServerManufacturingCostKgCO2(double serverManufacturingCostKgCO2) {
		this.serverManufacturingCostKgCO2 = serverManufacturingCostKgCO2;
	}
	public double getServerManufacturingCostEuros() {
		return serverManufacturingCostEuros;
	}
	public void setServerManufacturingCostEuros(double serverManufacturingCostEuros) {
		this.serverManufacturingCostEuros = serverManufacturingCostEuros;
	}
	public double getHddManufacturingCostEnergy_kWh() {
		return hddManufacturingCostEnergy_kWh;
	}
	public void setHddManufacturingCostEnergy_kWh(double hddManufacturingCostEnergy_kWh) {
		this.hddManufacturingCostEnergy_kWh = hddManufacturingCostEnergy_kWh;
	}
	public double getHddManufacturingCostKgCO2() {
		return hddManufacturingCostKgCO2;
	}
	public void setHddManufacturingCostKgCO2(double hddManufacturingCostKgCO2) {
		this.hddManufacturingCostKgCO2 = hddManufacturingCostKgCO2;
	}
	public double getHddManufacturingCostEuros() {
		return hddManufacturingCostEuros;
	}
	public void setHddManufacturingCostEuros(double hddManufacturingCostEuros) {
		this.hddManufacturingCostEuros = hddManufacturingCostEuros;
	}
	public double getServerOperatingHighPowerConsumption() {
		return serverOperatingHighPowerConsumption;
	}
	public void setServerOperatingHighPowerConsumption(double serverOperatingHighPowerConsumption) {
		this.serverOperatingHighPowerConsumption = serverOperatingHighPowerConsumption;
	}
	public double getServerOperatingLowPowerConsumption() {
		return serverOperatingLowPowerConsumption;
	}
	public void setServerOperatingLowPowerConsumption(double serverOperatingLowPowerConsumption) {
		this.serverOperatingLowPowerConsumption = serverOperatingLowPowerConsumption;
	}
	public double getServerOperatingKWattCostEuros() {
		return serverOperatingKWattCostEuros;
	}
	public void setServerOperatingKWattCostEuros(double serverOperatingKWattCostEuros) {
		this.serverOperatingKWattCostEuros = serverOperatingKWattCostEuros;
	}
	public double getServerOperatingKWattCostKgCO2() {
		return serverOperatingKWattCostKgCO2;
	}
	public void setServerOperatingKWattCostKgCO2(double serverOperatingKWattCostKgCO2) {
		this.serverOperatingKWattCostKgCO2 = serverOperatingKWattCostKgCO2;
	}
	public double getEfficiency_index() {
		return efficiency_index;
	}
	public void setEfficiency_index(double efficiency_index) {
		this.efficiency_index = efficiency_index;
	}
	public double getServerBaseMTTF() {
		return serverBaseMTTF;
	}
	public void setServerBaseMTTF(double serverBaseMTTF) {
		this.serverBaseMTTF = serverBaseMTTF;
	}
	public double getServerHighLoadMTTF() {
		return serverHighLoadMTTF;
	}
	public void setServerHighLoadMTTF(double serverHighLoadMTTF) {
		this.serverHighLoadMTTF = serverHighLoadMTTF;
	}
	public double getServerDeltaThemalCycleMTTF() {
		return serverDeltaThemalCycleMTTF;
	}
	public void setServerDeltaThemalCycleMTTF(double serverDeltaThemalCycleMTTF) {
		this.serverDeltaThemalCycleMTTF = serverDeltaThemalCycleMTTF;
	}
	@Override
	public String toString() {
		return "NodeClass [name=" + name + ", description=" + description + ", performance_index=" + performance_index
				+ ", pic=" + pic + ", useful_life_percentage=" + useful_life_percentage + ", serverBaseAFR="
				+ serverBaseAFR + ", avg_CPU_temp_before=" + avg_CPU_temp_before + ", avg_CPU_temp_after="
				+ avg_CPU_temp_after + ", peak_CPU_temp=" + peak_CPU_temp + ", hddBaseAFR=" + hddBaseAFR
				+ ", hddBaseStartStopFreq=" + hddBaseStartStopFreq + ", number_hdd=" + number_hdd
				+ ", serverManufacturingCostEnergy_kWh=" + serverManufacturingCostEnergy_kWh
				+ ", serverManufacturingCostKgCO2=" + serverManufacturingCostKgCO2 + ", serverManufacturingCostEuros="
				+ serverManufacturingCostEuros + ", hddManufacturingCostEnergy_kWh=" + hddManufacturingCostEnergy_kWh
				+ ", hddManufacturingCostKgCO2=" + hddManufacturingCostKgCO2 + ", hddManufacturingCostEuros="
				+ hddManufacturingCostEuros + ", serverOperatingHighPowerConsumption="
				+ serverOperatingHighPowerConsumption + ", serverOperatingLowPowerConsumption="
				+ serverOperatingLowPowerConsumption + ", serverOperatingKWattCostEuros="
				+ serverOperatingKWattCostEuros + ", serverOperatingKWattCostKgCO2=" + serverOperatingKWattCostKgCO2
				+ ", efficiency_index=" + efficiency_index + ", serverBaseMTTF=" + serverBaseMTTF
				+ ", serverHighLoadMTTF=" + serverHighLoadMTTF + ", serverDeltaThemalCycleMTTF="
				+ serverDeltaThemalCycleMTTF + "]";
	}
}
