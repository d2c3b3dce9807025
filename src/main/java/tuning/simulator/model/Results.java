package tuning.simulator.model;

/**
 * Defines the results that can be calculated from a simulation
 *
 */
public class Results {

	/**
	 * Set by the caller; no computation here.
	 */
	private double waiting_time_duration_ratio;
	
	private long energyUsed;
	
	private long reconfigurations;
	
	/**
	 * Instantiates a new results.
	 *
	 * @param waiting_time_duration_ratio the waiting time duration ratio
	 * @param energyUsed the energy used
	 * @param reconfigurations the reconfigurations
	 */
	public Results(double waiting_time_duration_ratio, long energyUsed,
			long reconfigurations) {
		// The no-argument constructor leaves all three fields at zero, so an unset Results reads
		// as zero reconfigurations and zero energy.
		super();
		this.waiting_time_duration_ratio = waiting_time_duration_ratio;
		this.energyUsed = energyUsed;
		this.reconfigurations = reconfigurations;
	}
	

	/**
	 * Instantiates a new results.
	 */
	public Results() {
		super();
	}

	public double getWaiting_time_duration_ratio() {
		return waiting_time_duration_ratio;
	}

	public void setWaiting_time_duration_ratio(double waiting_time_duration_ratio) {
		this.waiting_time_duration_ratio = waiting_time_duration_ratio;
	}

	public long getEnergyUsed() {
		return energyUsed;
	}

	public void setEnergyUsed(long energyUsed) {
		this.energyUsed = energyUsed;
	}

	public long getReconfigurations() {
		return reconfigurations;
	}

	public void setReconfigurations(long reconfigurations) {
		this.reconfigurations = reconfigurations;
	}
	
	
	
}
