package tuning.experimenter;

import java.sql.Timestamp;
import java.util.List;

import tuning.simulator.model.SimulationJob;

/**
 * One workload to simulate: a time window, the power on time of its hosts (in seconds) and the
 * jobs submitted in that window.
 *
 */
public class Instance {

	private String label;

	private Timestamp beginTime;

	private Timestamp endTime;

	private long POWER_ON_TIME;

	private List<SimulationJob> jobs;

	/**
	 * The job list is stored as given, and getJobs returns that same list; the simulation code
	 * copies each job before a run.
	 */
	public Instance(String label, Timestamp beginTime, Timestamp endTime, long POWER_ON_TIME, List<SimulationJob> jobs) {
		this.label = label;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.POWER_ON_TIME = POWER_ON_TIME;
		this.jobs = jobs;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	/**
	 * The simulation also uses this value as its decision interval.
	 */
	public long getPOWER_ON_TIME() {
		return POWER_ON_TIME;
	}

	public List<SimulationJob> getJobs() {
		return jobs;
	}
}
