package tuning.simulator.model;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * Describes a job configuration and occurrence information
 *
 */
public class SimulationJob {

	private String jobId;
	
	private String jobname;
	
	private String queue_name;
	
	private int slots;
	
	private long mseconds;
	
	private Timestamp arrival_time;
	
	private Timestamp start_time;
	
	private Timestamp end_time;
	
	private long waiting_time;
	
	/**
	 * An object that implements the Comparator interface is used to order objects. 
	 * It imposes an order on the objects. In this particular impl,
	 * the objects will be ordered based on the arrival time of the jobs, latest first
	 *
	 */
	public static class ArrivalTimeOrdering implements Comparator<SimulationJob> {
		
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(SimulationJob o1, SimulationJob o2) {
			// Reversed on purpose: an earlier arrival compares greater, so sorting puts the latest
			// arrival first. Both arrival times must be non-null or before() throws.
			if (o1.getArrival_time().before(o2.getArrival_time()))
				return 1;
			else if (o2.getArrival_time().before(o1.getArrival_time())) return -1;
			// Equal arrival times compare as 0, so sorting keeps them in the order they were
			// added.
			return 0;
		}
	}
	
	/**
	 * Instantiates a new simulation job.
	 *
	 * @param jobId the job id
	 * @param jobname the jobname
	 * @param queue_name the queue_name
	 * @param slots the slots
	 * @param mseconds the mseconds
	 * @param arrival_time the arrival_time
	 */
	public SimulationJob(String jobId, String jobname, String queue_name, int slots, long mseconds, Timestamp arrival_time) {
		super();
		this.jobId = jobId;
		this.jobname = jobname;
		this.queue_name = queue_name;
		this.slots = slots;
		this.mseconds = mseconds;
		this.arrival_time = arrival_time;
		// A new job has not started yet: start and end stay null until set, and -1 marks a waiting
		// time not computed yet, since real waits are never negative.
		this.start_time = null;
		this.end_time = null;
		this.waiting_time = -1;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getQueue_name() {
		return queue_name;
	}

	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}

	public int getSlots() {
		return slots;
	}

	public void setSlots(int slots) {
		this.slots = slots;
	}

	public long getMseconds() {
		return mseconds;
	}

	public void setMseconds(long mseconds) {
		this.mseconds = mseconds;
	}

	public Timestamp getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(Timestamp arrival_time) {
		this.arrival_time = arrival_time;
	}

	
	
	public Timestamp getStart_time() {
		return start_time;
	}

	public void setStart_time(Timestamp start_time) {
		this.start_time = start_time;
	}

	public Timestamp getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Timestamp end_time) {
		this.end_time = end_time;
	}

	/**
	 * Gets the waiting time.
	 *
	 * @return the waiting time
	 */
	public long getWaiting_time() {
		return waiting_time;
	}

	public void setWaiting_time(long waiting_time) {
		this.waiting_time = waiting_time;
	}


	@Override
	public String toString() {
		// The label reads SimpleJob, not the class name, so text searches of this output must
		// match that label.
		return "SimpleJob [jobId="
				+ jobId + ", jobname=" + jobname + ", queue_name=" + queue_name
				+ ", slots=" + slots + ", mseconds=" + mseconds
				+ ", arrival_time=" + arrival_time + ", start_time="
				+ start_time + ", end_time=" + end_time + ", waiting_time="
				+ waiting_time + "]";
	}
	
}
