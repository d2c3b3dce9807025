package tuning.simulator.model;

import java.util.Comparator;

/**
 * Defines the outcome of a simulation execution run
 *
 */
public class SimulationResults<T> {


	/*
	 * The waiting_time percentile for a value, to stay below all the jobs waiting_time, 
	 * given the running time request as a duration, divided by its running time request
	 */
	private double percentile_waiting_duration_time_ratio;

	/*
	 * The cumulative slots-time saved while the jobs waited
	 */
	private double cumulativeEnergySlotTimeSaved;

	/*
	 * The total number of slots that were reconfigured
	 */
	private double cumulativeReconfiguredSlots;

	/*
	 * The configuration of the service that produced the results
	 */
	private T configuration;

	/*
	 * The cumulative slots-time used by the jobs
	 */
	private double cumulativeJobsUseTime;

	/*
	 * The total available slots-time
	 */
	private double totalSlotsTime;

	/*
	 * The average waiting time of all jobs
	 */
	private double average_waiting_time;

	/**
	 * An object that implements the Comparator interface is used to order objects. 
	 * It imposes an order on the objects. In this particular impl,
	 * the objects will be ordered based on a lexicographical order of ascending percentile_waiting_duration_time_ratio
	 * and descending of the cumulativeEnergySlotTimeSaved
	 *
	 */
	public static class LexicographicalOrdering implements Comparator<SimulationResults> {

		/**
		 * Jobs whose percentile ratio exceeds this bound are ranked below every result within it.
		 */
		private double max_waiting_time_ratio = 0;
		
		public LexicographicalOrdering(double max_waiting_time_ratio) {
			this.max_waiting_time_ratio = max_waiting_time_ratio;
		}

		/* the objects will be ordered based on a lexicographical order of ascending percentile_waiting_duration_time_ratio
		 * and descending of the cumulativeEnergySlotTimeSaved. Most saturated objects should appear first
		 * 
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(SimulationResults result1, SimulationResults result2) {
			// compareTo returns 1 for the better result; negating it makes a sort put the best
			// configuration first rather than last.
			return -result1.compareTo(result2, max_waiting_time_ratio);
		}
	}

	/**
	 * Instantiates a new simulation results.
	 *
	 * @param percentile_waiting_duration_time_ratio the percentile_waiting_duration_time_ratio
	 * @param cumulativeEnergySlotTimeSaved the cumulative energy slot time saved
	 * @param cumulativeReconfiguredSlots the cumulative reconfigured slots
	 * @param configuration the configuration of the simulation execution
	 */
	public SimulationResults(
			double percentile_waiting_duration_time_ratio,
			double cumulativeEnergySlotTimeSaved,
			double cumulativeReconfiguredSlots,
			double cumulativeJobsUseTime,
			double totalSlotsTime,
			double average_waiting_time,
			T configuration) {
		// Only the constructors that take a configuration set it; the others leave it null, so
		// callers of getConfiguration must handle that.
		super();
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
		this.cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved;
		this.cumulativeReconfiguredSlots = cumulativeReconfiguredSlots;
		this.cumulativeJobsUseTime = cumulativeJobsUseTime;
		this.totalSlotsTime = totalSlotsTime;
		this.average_waiting_time = average_waiting_time;
		this.configuration = configuration;
	}


	/**
	 * Instantiates a new simulation results.
	 *
	 * @param percentile_waiting_duration_time_ratio the percentile_waiting_duration_time_ratio
	 * @param cumulativeEnergySlotTimeSaved the cumulative energy slot time saved
	 * @param cumulativeReconfiguredSlots the cumulative reconfigured slots
	 */
	public SimulationResults(
			double percentile_waiting_duration_time_ratio,
			double cumulativeEnergySlotTimeSaved,
			double cumulativeReconfiguredSlots,
			double cumulativeJobsUseTime,
			double totalSlotsTime,
			double average_waiting_time){
		// Configuration is left null here.
		super();
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
		this.cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved;
		this.cumulativeReconfiguredSlots = cumulativeReconfiguredSlots;
		this.cumulativeJobsUseTime = cumulativeJobsUseTime;
		this.totalSlotsTime = totalSlotsTime;
		this.average_waiting_time = average_waiting_time;
	}

	/**
	 * Instantiates a new simulation result.
	 *
	 * @param percentile_waiting_duration_time_ratio the percentile_waiting_duration_time_ratio
	 * @param cumulativeEnergySlotTimeSaved the cumulative energy slot time saved
	 * @param cumulativeReconfiguredSlots the cumulative reconfigured slots
	 * @param configuration the configuration of the simulation execution
	 */
	public SimulationResults(
			double percentile_waiting_duration_time_ratio,
			double cumulativeEnergySlotTimeSaved,
			double cumulativeReconfiguredSlots,
			T configuration) {
		// The jobs use time, total slots time and average waiting time stay 0 here, so isSaturated
		// compares the saved time against 0 and is true whenever the saved time is non-negative.
		super();
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
		this.cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved;
		this.cumulativeReconfiguredSlots = cumulativeReconfiguredSlots;
		this.configuration = configuration;
	}

	/**
	 * Instantiates a new simulation result.
	 *
	 * @param percentile_waiting_duration_time_ratio the percentile_waiting_duration_time_ratio
	 * @param cumulativeEnergySlotTimeSaved the cumulative energy slot time saved
	 * @param cumulativeReconfiguredSlots the cumulative reconfigured slots
	 */
	public SimulationResults(
			double percentile_waiting_duration_time_ratio,
			double cumulativeEnergySlotTimeSaved,
			double cumulativeReconfiguredSlots) {
		// Only the three ranking metrics are set here; configuration stays null and the other
		// fields stay 0.
		super();
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
		this.cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved;
		this.cumulativeReconfiguredSlots = cumulativeReconfiguredSlots;
	}


	public double getPercentile_waiting_duration_time_ratio() {
		return percentile_waiting_duration_time_ratio;
	}


	public void setPercentile_waiting_duration_time_ratio(
			double percentile_waiting_duration_time_ratio) {
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
	}


	public double getCumulativeEnergySlotTimeSaved() {
		return cumulativeEnergySlotTimeSaved;
	}


	public void setCumulativeEnergySlotTimeSaved(double cumulativeEnergySlotTimeSaved) {
		this.cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved;
	}


	public double getCumulativeReconfiguredSlots() {
		return cumulativeReconfiguredSlots;
	}


	public void setCumulativeReconfiguredSlots(double cumulativeReconfiguredSlots) {
		this.cumulativeReconfiguredSlots = cumulativeReconfiguredSlots;
	}


	public double getCumulativeJobsUseTime() {
		return cumulativeJobsUseTime;
	}


	public void setCumulativeJobsUseTime(double cumulativeJobsUseTime) {
		this.cumulativeJobsUseTime = cumulativeJobsUseTime;
	}


	public double getTotalSlotsTime() {
		return totalSlotsTime;
	}


	public void setTotalSlotsTime(double totalSlotsTime) {
		this.totalSlotsTime = totalSlotsTime;
	}


	public double getAverage_waiting_time() {
		return average_waiting_time;
	}


	public void setAverage_waiting_time(double average_waiting_time) {
		this.average_waiting_time = average_waiting_time;
	}


	public T getConfiguration() {
		return configuration;
	}


	public void setConfiguration(T configuration) {
		this.configuration = configuration;
	}


	/**
	 * Returns true when the simulation results saturate the cumulativeEnergySlotTimeSaved metric,
	 * i.e. the saved slots-time reaches the total slots-time not used by the jobs
	 *
	 * @return true, if is saturated
	 */
	public boolean isSaturated() {
		// Saturated means the saved slot time covers all idle slot time. Example: total 1000, jobs
		// 700, saved 300 gives true; saved 299 gives false.
		if (cumulativeEnergySlotTimeSaved >= (totalSlotsTime - cumulativeJobsUseTime))
			return true;
		else 
			return false;
	}

	/**
	 * Converts the results to a semicolon separated value line
	 *
	 * @return the string
	 */
	public String toCSVString() {
		// Only the three ranking metrics are written; configuration, use times and average waiting
		// time are left out of the line.
		return new StringBuilder().append(this.percentile_waiting_duration_time_ratio)
				.append("; ").append(this.cumulativeEnergySlotTimeSaved)
				.append("; ").append(this.cumulativeReconfiguredSlots).toString();
	}

	/**
	 * Compare to.
	 *
	 * @param result the result
	 * @param max_waiting_time_ratio the max waiting time ratio
	 * @return 1 if this is better than result, 0 if they are equal, -1 otherwise.
	 * 		  A ratio above max_waiting_time_ratio is worse than one within it; otherwise a lower ratio
	 * 		  (only compared when both exceed the max), then more energy saved, then fewer reconfigured slots is better
	 */
	public int compareTo(SimulationResults<?> result, double max_waiting_time_ratio){

		// Plain == on doubles below means ties need exact equality; NaN never ties and falls
		// through to -1 in both directions.
		if (percentile_waiting_duration_time_ratio > max_waiting_time_ratio){
			// Both exceed the bound, so the lower ratio wins first. Example with bound 2: ratio 3
			// beats ratio 5.
			if (result.getPercentile_waiting_duration_time_ratio()> max_waiting_time_ratio){ //neither this nor result must get served
				if (percentile_waiting_duration_time_ratio < result.getPercentile_waiting_duration_time_ratio())
					return 1;
				else if (percentile_waiting_duration_time_ratio == result.getPercentile_waiting_duration_time_ratio()){
					// Equal ratio: more saved slot time wins, then fewer reconfigured slots.
					if (cumulativeEnergySlotTimeSaved > result.getCumulativeEnergySlotTimeSaved())
						return 1;
					else if (cumulativeEnergySlotTimeSaved == result.getCumulativeEnergySlotTimeSaved()){
						if (cumulativeReconfiguredSlots < result.getCumulativeReconfiguredSlots())
							return 1;
						else if (cumulativeReconfiguredSlots == result.getCumulativeReconfiguredSlots())
							return 0;
						else
							return -1;
					}else
						return -1;
				}else
					return -1;
			}else //this must not be served by the algorithm
				return -1;
		}else { // this must get served 
			// A ratio exactly equal to the bound counts as within it, since only strictly greater
			// is excluded.
			if (result.getPercentile_waiting_duration_time_ratio()> max_waiting_time_ratio) //result must not get served
				return 1;
			else { //this and result must get served in the algorithm
				// Inside the bound the ratio itself is ignored: ratios 0.5 and 1.9 with bound 2
				// are ranked only on saved slot time, then on reconfigured slots.
				if (cumulativeEnergySlotTimeSaved > result.getCumulativeEnergySlotTimeSaved())
					return 1;
				else if (cumulativeEnergySlotTimeSaved == result.getCumulativeEnergySlotTimeSaved()){
					if (cumulativeReconfiguredSlots < result.getCumulativeReconfiguredSlots())
						return 1;
					else if (cumulativeReconfiguredSlots == result.getCumulativeReconfiguredSlots())
						return 0;
					else
						return -1;
				}else
					return -1;
			}
		}

	}

}
