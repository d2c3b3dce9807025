package tuning.simulator;

public class ResultsStandarization  {

	
	private double service_mean_value;
	private double service_std_value;
	
	private double energy_saved_mean_value;
	private double energy_saved_std_value;
	
	private double reconfiguration_mean_value;
	private double reconfiguration_std_value;
	
	public ResultsStandarization(double service_mean_value, double service_std_value, double energy_saved_mean_value, 
			double energy_saved_std_value, double reconfiguration_mean_value, double reconfiguration_std_value) {
		
		this.service_mean_value = service_mean_value;
		this.service_std_value = service_std_value;
		
		this.energy_saved_mean_value = energy_saved_mean_value;
		this.energy_saved_std_value = energy_saved_std_value;
		
		this.reconfiguration_mean_value = reconfiguration_mean_value;
		this.reconfiguration_std_value = reconfiguration_std_value;
	}
	
	/**
	 * Higher ratios are worse, so the score is the standard score with its sign turned, higher
	 * being better as for energy. Example: mean 2, std 1, ratio 4 gives -2, ratio 1 gives 1.
	 */
	public double getServiceValue (double percentile_waiting_duration_time_ratio) {
		//Estandarizacion inversa porque queremos minimizarlo
		double value = (percentile_waiting_duration_time_ratio - service_mean_value) / service_std_value;
		
		return -value;
	}
	
	public double getEnergySavedValue (double cumulativeEnergySlotTimeSaved) {
		
		// Plain standard score, because more saved slot time is better.
		double value = (cumulativeEnergySlotTimeSaved - energy_saved_mean_value) / energy_saved_std_value;
		return value;
	}
	
	public double getReconfigurationValue(double cumulativeReconfiguredSlots) {
		
		//Estandarizacion inversa porque queremos minimizarlo
		double value = (cumulativeReconfiguredSlots - reconfiguration_mean_value) / reconfiguration_std_value;
		// Standard score with its sign turned, as for service.
		return -value;
	}
}
