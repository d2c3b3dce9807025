package com.evterio.model;

public class NodeClass {

	public final static double AMBIENT_TEMPERATURE = 22.0; // Celsius
	
	public final static double q = 2.35; // Thermal cycle exponent

	public final static double Kelvin = 273.15;
	public final static double K_Boltzmann = 8.617 * Math.pow(10, -5); /* eV/K */
	public final static double delta_E = 0.7; // in eV for silicon 

	// Constructor parameters:
	private String name = "<name>"; // e.g. AMD, Intel...
	private String description = "<description>"; // short description if needed
	private double performance_index = 50; // Dimenson free performance index to compare nodes
	private String pic = "<picture URL>";// Node class photo
	private double useful_life_percentage = 0.25;  // Deterioration from healthy continuous running to useful life, e.g. 0.25 means the useful life
												 // is use the 25% of the MTTF of the node being healthy
	private double serverBaseAFR = 0.03;
	private double avg_CPU_temp_before = 50.0;  // Original CPU Temperature average
	private double avg_CPU_temp_after = 24.0;  // CPU Temperature average after adding a Thermal module
    private double peak_CPU_temp = 65.0;   // Peak CPU temperature
    private double hddBaseAFR = 0.06;  // Base HDD Annualized Failure Rate
    private double hddBaseStartStopFreq = 350;  // Default HD Start/Stop frequency
	private int number_hdd = 4;  // Number of HDs per node	
	private double serverManufacturingCostEnergy_kWh = 25774.0;
	/**
	 * The defaults derive from the kWh figure at 370 kg CO2 per MWh: 25774 / 1000 * 370 = 9536.38
	 * kg.
	 */
	private double serverManufacturingCostKgCO2 = (serverManufacturingCostEnergy_kWh/1000.0) * 370.0;
	private double serverManufacturingCostEuros = 4000.0;  
	/**
	 * The HDD share is 10% of the server figure split over number_hdd disks: 0.1 * 25774 / 4 =
	 * 644.35 kWh. These initialisers run in declaration order, so number_hdd must be declared
	 * above them.
	 */
	private double hddManufacturingCostEnergy_kWh = 0.1 * serverManufacturingCostEnergy_kWh/number_hdd;
	private double hddManufacturingCostKgCO2 = 0.1 * serverManufacturingCostKgCO2/number_hdd;
	private double hddManufacturingCostEuros = 150.0;  
    private double serverOperatingHighPowerConsumption = 400.0;
	private double serverOperatingLowPowerConsumption = 200.0;
	private double serverOperatingKWattCostEuros = 0.15;
	private double serverOperatingKWattCostKgCO2 = 0.37; // For Spain
	private double efficiency_index;  // Dimension free pe/power drawn (W)
	private double serverBaseMTTF;  // Base MTTF in hours, derived from the base AFR
	private double serverHighLoadMTTF;  // considering max temperatures
	private double serverDeltaThemalCycleMTTF; // considering node temperature variations after adding passive cooling

	///////////////////////////////////////////////////////////////////////////
	//                          Constructor                                  //
	///////////////////////////////////////////////////////////////////////////

	public NodeClass() {
		// 8760 is the number of hours in a year, so an AFR of 0.03 gives a base MTTF of 8760 /
		// 0.03 = 292000 hours. An AFR of zero gives an infinite MTTF.
		this.serverBaseMTTF = (8760.0)/this.serverBaseAFR;
		// Order matters here: both MTTF helpers read serverBaseMTTF, so it must be assigned first
		// or they would divide or multiply a zero.
		this.serverHighLoadMTTF = calculateHighLoadMTTF();
		this.serverDeltaThemalCycleMTTF = calculateDeltaMTTFThermalCycle();
		this.efficiency_index = performance_index/((serverOperatingHighPowerConsumption+serverOperatingLowPowerConsumption)/2);
	}
	
	public NodeClass(String name, String description, double performance_index, String pic,
			double useful_life_percentage, double serverBaseAFR,
			double avg_CPU_temp_before, double avg_CPU_temp_after, double peak_CPU_temp,
			double hddBaseAFR,
			double hddBaseStartStopFreq,
			int number_hdd,
			double serverManufacturingCostEnergy_kWh,
			double serverManufacturingCostKgCO2,
			double serverManufacturingCostEuros,
			double hddManufacturingCostEnergy_kWh,
			double hddManufacturingCostKgCO2, 
			double hddManufacturingCostEuros,
			double serverOperatingHighPowerConsumption,
			double serverOperatingLowPowerConsumption,
			double serverOperatingKWattCostEuros,
			double serverOperatingKWattCostKgCO2) {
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
		// The CO2 and HDD cost values are taken as given here and are not recomputed from the
		// energy figures the way the field initialisers do.
		this.serverManufacturingCostKgCO2 = serverManufacturingCostKgCO2;
		this.serverManufacturingCostEuros = serverManufacturingCostEuros;
		this.hddManufacturingCostEnergy_kWh = hddManufacturingCostEnergy_kWh;
		this.hddManufacturingCostKgCO2 = hddManufacturingCostKgCO2;
		this.hddManufacturingCostEuros = hddManufacturingCostEuros;
		this.serverOperatingHighPowerConsumption = serverOperatingHighPowerConsumption;
		this.serverOperatingLowPowerConsumption = serverOperatingLowPowerConsumption;
		this.serverOperatingKWattCostEuros = serverOperatingKWattCostEuros;
		this.serverOperatingKWattCostKgCO2 = serverOperatingKWattCostKgCO2;

		// Same derivation order as the default constructor, because the helpers below depend on
		// serverBaseMTTF.
		this.serverBaseMTTF = (8760.0)/this.serverBaseAFR;
		this.serverHighLoadMTTF = calculateHighLoadMTTF();
		this.serverDeltaThemalCycleMTTF = calculateDeltaMTTFThermalCycle();
		// The efficiency index divides by the mean of high and low power, e.g. 50 / ((400 + 200) /
		// 2) = 0.1667. The power parameters are used here, not the fields, but both hold the same
		// values at this point.
		this.efficiency_index = performance_index/((serverOperatingHighPowerConsumption+serverOperatingLowPowerConsumption)/2);
	}

	///////////////////////////////////////////////////////////////////////////
	//                           Methods                                     //
	///////////////////////////////////////////////////////////////////////////
	
	private double calculateAccelerationFactor() {
		/* Method that determines the average acceleration factor for the CPU-related MTTF with respect to the typical
		 * average MTTF	
		 * The AF grows with a higher differential between maximum and normal temperatures
		 * For the Arrhenius Equation:
		 * AF = exp ( ( -Delta_E/k_B * (1/peak_temperature - 1/avg_temperature) )
		 * Where:
		 * - exp is the exponential function
		 * - Delta_E is the Activation Energy (eV) - this is a feature of the  CMOS density for a given SoC or device
		 * - K_B is the Boltzman's constant
		 * - peak_temperature is the max. CPU temperature
		 * - avg_temperature is the CPU temperature avg.
		 * (all three in Kelvin)
		 * */
		
		double aux_num = -delta_E * ((1/(peak_CPU_temp+Kelvin)) - (1/(avg_CPU_temp_before+Kelvin)));  // For Arrhenius equation in order to calculate the Acceleration Factor
		double aux_den = K_Boltzmann;
		// With the defaults (peak 65, average 50) the exponent is about 1.16, so AF is about 3.2.
		// A peak below the average gives an AF under 1, which lengthens the MTTF.
		double AF = Math.exp(aux_num/aux_den);
		return AF;
	}

	private double calculateHighLoadMTTF() {
		// Determine the overall MTTF for this NodeClass
		// Based on the average acceleration factor, the decrease of system MTTF is calculated
		
		double AF = calculateAccelerationFactor();
		// The high-load MTTF is the base MTTF shortened by the Arrhenius factor, e.g. 292000 / 3.2
		// is about 91000 hours.
		double highLoadMTTF = (this.serverBaseMTTF)/AF;
		return highLoadMTTF;
	}
	
	private double calculateDeltaMTTFThermalCycle() {
		// Calculates the MTTF deriving from temperature variation created because when nodes execute one job, and in consequence
		// reach their highest temperatures, and when passive cooling is used, this introduces dynamic node temperature variations
		// that may affect the MTTF of any component placed inside the node casing, like the CPU and HD
		
		// This follows the MTTF = (d'/d)^alpha * MTTF_base. Alpha for 25°C is 2.35 (Coffin-Mason law)
		// where:
		// 	 - d' is the temperature difference for the new thermal cycle of the CPU or HD
		//   - d is a reference typical temperature difference for a CPU, assuming a day-based cycle
		// For the moment we use the average reached temperature that has as reference the average temperature achieved
		// when running the reference load in steady state, whereas we add the CPU fluctuations with a new CPU temperature that
		// accounts for the average node temperature when running the reference benchmark
		
		double avg_CPU_temp_before_Kelvin = avg_CPU_temp_before + Kelvin;
		double avg_CPU_temp_after_Kelvin = avg_CPU_temp_after + Kelvin;
		double ambient_Kelvin = AMBIENT_TEMPERATURE + Kelvin;
		// The Kelvin offsets cancel in both differences, so the ratio equals the plain Celsius
		// ratio.
		double aux_num = avg_CPU_temp_after_Kelvin - ambient_Kelvin;
		double aux_den = avg_CPU_temp_before_Kelvin - ambient_Kelvin;
		// With the defaults the ratio is (24 - 22) / (50 - 22) = 0.0714. When the "before" average
		// equals the ambient temperature the denominator is zero and the result is infinite or
		// NaN.
		double ratio = aux_num/aux_den;
		// Raising a negative ratio (an "after" average below the ambient temperature) to the
		// non-integer exponent q gives NaN.
		double reductionFactor = Math.pow(ratio, q);
		// With the defaults, 0.0714^2.35 is about 0.002, so the MTTF is scaled by that factor.
		double deltaMTTF = reductionFactor * this.serverBaseMTTF;
		
		return deltaMTTF;
	}


	public double calculateNewMTTFStartStopHDD(double simulationMonths, int reconfigurations) {
		// Method that calculates the New MTTF due to the HD reconfiguration request
		// Get as param the simulation duration in months and the reconfigurations executed, and returns
		// the MTTF with the new starts/stops for each interval
		double hddBaseFreqAFR;
		double hddNewFreqAFR;
		double hddBaseFreqMTTF;
		double hddNewFreqMTTF;
		double newMTTF;

		double deltaStartStopMonthlyFreq = 0.0;
		// Simulations shorter than one month add no extra start/stops, so the base frequency is
		// used unchanged.
		if(simulationMonths >= 1.0) // To avoid divisions by zero
			deltaStartStopMonthlyFreq = reconfigurations/simulationMonths;	
		// Determine the new start/stop monthly frequency based on the reconfigurations and simulation months values
		double increasedStartStopMonthlyFreq = hddBaseStartStopFreq + deltaStartStopMonthlyFreq;
		// Calculate the new HD base MTTF & the MTTF influenced by the PM reconfigurations, based on HD Start/Stop monthly frequencies
		// Trendline used: y = 1.51E-05x2 - 1.09E-04x + 1.39E-04 where y is the AFR (%) and x is the start/stop frequency
		// New (based) HDD AFR
		hddBaseFreqAFR = 1.51e-05 * Math.pow(hddBaseStartStopFreq, 2) - 0.000109 * hddBaseStartStopFreq + 0.000139;
		// The trendline yields a percentage, so dividing by 100 turns it into a fraction before
		// converting to hours.
		hddBaseFreqAFR /= 100.0;
		// New HDD AFR considering the lower life expectancy because of the reconfigurations
		hddNewFreqAFR = 1.51e-05 * Math.pow(increasedStartStopMonthlyFreq, 2) - 0.000109 * increasedStartStopMonthlyFreq + 0.000139;
		hddNewFreqAFR /= 100.0;
		// Now calculate the base HD MTTF - Mean Time To Failure
		double baseMTTF = (8760.0)/this.hddBaseAFR;	 // Considering only HD activity
		hddBaseFreqMTTF = (8760.0)/hddBaseFreqAFR;
		hddNewFreqMTTF = (8760.0)/hddNewFreqAFR;
		// Determine by how much the new number of reconfigurations decreases the HDD MTTF
		// The duration of a reconfiguration is unknown, so its overhead is approximated to zero
		double deltaStartStopsMTTF = hddBaseFreqMTTF - hddNewFreqMTTF;
		// The result can go negative if the delta exceeds the base MTTF.
		newMTTF = baseMTTF - deltaStartStopsMTTF;
		return newMTTF;
	}
	

	///////////////////////////////////////////////////////////////////////////
	//                          GETTERS/SETTERS                              //
	///////////////////////////////////////////////////////////////////////////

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
		// The setters for the derived MTTF and efficiency values, and for their inputs, do not
		// recompute anything. Changing an input leaves these values stale.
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
		return "NodeClass [name=" + name + ", description=" + description
				+ ", performance_index=" + performance_index + ", pic=" + pic
				+ ", useful_life_percentage=" + useful_life_percentage
				+ ", serverBaseAFR=" + serverBaseAFR + ", avg_CPU_temp_before="
				+ avg_CPU_temp_before + ", avg_CPU_temp_after="
				+ avg_CPU_temp_after + ", peak_CPU_temp=" + peak_CPU_temp
				+ ", hddBaseAFR=" + hddBaseAFR + ", hddBaseStartStopFreq="
				+ hddBaseStartStopFreq + ", number_hdd=" + number_hdd
				+ ", serverManufacturingCostEnergy_kWh="
				+ serverManufacturingCostEnergy_kWh
				+ ", serverManufacturingCostKgCO2="
				+ serverManufacturingCostKgCO2
				+ ", serverManufacturingCostEuros="
				+ serverManufacturingCostEuros
				+ ", hddManufacturingCostEnergy_kWh="
				+ hddManufacturingCostEnergy_kWh
				+ ", hddManufacturingCostKgCO2=" + hddManufacturingCostKgCO2
				+ ", hddManufacturingCostEuros=" + hddManufacturingCostEuros
				+ ", serverOperatingHighPowerConsumption="
				+ serverOperatingHighPowerConsumption
				+ ", serverOperatingLowPowerConsumption="
				+ serverOperatingLowPowerConsumption
				+ ", serverOperatingKWattCostEuros="
				+ serverOperatingKWattCostEuros
				+ ", serverOperatingKWattCostKgCO2="
				+ serverOperatingKWattCostKgCO2 + ", efficiency_index="
				+ efficiency_index + ", serverBaseMTTF=" + serverBaseMTTF
				+ ", serverHighLoadMTTF=" + serverHighLoadMTTF
				+ ", serverDeltaThemalCycleMTTF=" + serverDeltaThemalCycleMTTF
				+ "]";
	}
}
