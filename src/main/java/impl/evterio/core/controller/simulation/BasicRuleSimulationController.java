package impl.evterio.core.controller.simulation;

import com.evterio.core.RulesConfiguration;
import com.evterio.core.SimulationController;

import impl.evterio.core.model.SimulationObserver;

import java.sql.Timestamp;

import tuning.simulator.Simulator;
import tuning.simulator.model.SimulationJob;

/**
 * The basic rule simulation controller provides an implementation of the
 * {@link SimulationController} using a very simple approach, implementing a
 * series of basic rules in pseudo-code:
 * 
 * <pre>
 * // Compute the maximum slots requested by a queue job 
 * max_requested = max_slots_demanded_by_job_in_queue
 * if (max_requested &gt; current)
 *   return max_requested;
 * 
 * === START SCALING UP (Target = current + 1) ===
 * // Check if the queue average waiting time reaches a threshold
 * If ((current &lt; max_allowed) AND 
 *    (average_job_queue_waiting_time &gt; alpha ))
 *   return Target;
 * 
 * // Check if the queue size reaches a threshold
 * If ((current &lt; max_allowed) AND 
 *    (job_queue_size &gt; beta))
 *   return Target;
 * 
 * === START SCALING DOWN (Target = current - 1) ===
 * // Check if the queue average waiting time reaches a threshold
 * If ((current &gt; 0) AND (Target &gt;= max_requested) AND 
 *     (free_slots &gt; 0) AND (average_job_queue_waiting_time &lt; gamma ))
 *   return Target;
 * 
 * // Check if the queue size reaches a threshold
 * If ((current &gt; 0) AND (Target &gt;= max_requested) AND 
 *     (free_slots &gt; 0) AND (job_queue_size &lt; delta))
 *   return Target;
 * 
 * === SHUTDOWN SLOTS (Target = current - h) ===
 * // Check the number of slots that can be removed because they are
 * // idle and hit the timeout threshold 
 * h = number_of_idle_slots();
 * if (Target &lt; max_requested)
 *   return max_requested;
 * 
 * return Target
 * </pre>
 * 
 */
public class BasicRuleSimulationController implements SimulationController {

	/**
	 * Set through setObserver; calculateOptimumSlots reads the simulator from it, so it must be
	 * set before the first call.
	 */
	private SimulationObserver observer;
	/**
	 * The no-argument constructor leaves this null, so setConfiguration must be called before any
	 * rule reads a threshold.
	 */
	RulesConfiguration configuration;

	public BasicRuleSimulationController() {
		super();
	}

	public BasicRuleSimulationController(RulesConfiguration configuration) {
		super();
		this.configuration = configuration;
	}

	@Override
	public int calculateOptimumSlots() {
		Simulator simulator = observer.getSimulator();

		Timestamp now = simulator.getCurrent_time();
		// Jobs asking for more than getMaxSlots are skipped, so max_requested never exceeds the
		// cluster limit and an oversized job cannot force growth.
		int max_requested = 0;

		// calculate maximum slots request by a job that is in queue to start
		for (SimulationJob simulationJob : simulator.getQueued_jobs()) {
			if (simulationJob.getSlots() > max_requested
					&& simulationJob.getSlots() <= simulator.getMaxSlots())
				max_requested = simulationJob.getSlots();
		}

		int slotsCount = simulator.getClusterSlots().getSlotCount();
		int usedSlots = simulator.getClusterSlots().getUsed();
		// starts the machine if the maximum requested slots is greater then the
		// available slots
		if (max_requested > slotsCount)
			return max_requested;

		// Each job's wait is truncated to whole seconds before summing, e.g. a 2500 ms wait adds
		// 2. With an empty queue the average stays 0.
		double avg_waiting_time = 0;

		// Calculate the total waiting time of all queue jobs
		for (SimulationJob simulationJob : simulator.getQueued_jobs())
			avg_waiting_time += (now.getTime() - simulationJob
					.getArrival_time().getTime()) / 1000;

		// Calculate the average queue waiting time
		if (simulator.getQueued_jobs().size() != 0)
			avg_waiting_time = avg_waiting_time
					/ simulator.getQueued_jobs().size();

		// UP Scaling

		// if the virtual machine counter is less then the max allowed slots
		if (simulator.getClusterSlots().getSlotCount() < simulator
				.getMaxSlots()) {
			// if the average waiting time is greater then alpha then start the
			// new machine
			if (avg_waiting_time > configuration.getMax_avg_waiting_time())
				return simulator.getClusterSlots().getSlotCount() + 1;

			// if the queue size is greater then beta then start the new machine
			if (simulator.getQueued_jobs().size() > configuration
					.getMax_queued_jobs())
				return simulator.getClusterSlots().getSlotCount() + 1;
		}

		// Down Scaling

		if (simulator.getClusterSlots().getSlotCount() > 0 && simulator.getClusterSlots().getSlotCount() > max_requested) {

			// shutdown slots to match queue needs, also if there are enough free slots
			if (avg_waiting_time < configuration.getMin_avg_waiting_time() && slotsCount > usedSlots) {
					// Scaling down only happens when the average wait is below the minimum and at
					// least one slot is free.
					return simulator.getClusterSlots().getSlotCount() - 1;

				// check queue size
			} else if (simulator.getQueued_jobs().size() < configuration.getMin_queued_jobs() && slotsCount > usedSlots) {
						// The queue-size rule also needs a free slot, so busy slots are never
						// removed by it.
						return simulator.getClusterSlots().getSlotCount() - 1;
					} else {
						// Reached when neither down rule fires; it counts idle slots whose last
						// execution is older than getMax_idle_time seconds.
						SimulationJob[] slots = simulator.getClusterSlots()
								.getSlots();
						Timestamp[] last_execution = simulator
								.getClusterSlots().getLast_execution();

						int shutdown = 0;

						for (int i = 0; i < slots.length; i++)
							if (slots[i] == null)

								// if the free slot has hit the timeout
								if (now.after(new Timestamp(last_execution[i]
										.getTime()
										+ (configuration.getMax_idle_time() * 1000L))))
									shutdown++;

						// dont shutdown less slots then needed
						if (simulator.getClusterSlots().getSlotCount()
								- shutdown < max_requested)
							return max_requested;

						// At most the number of timed-out idle slots is removed, and never below
						// max_requested.
						return simulator.getClusterSlots().getSlotCount() - shutdown;

					}
	
		
	}else {
	
		// Reached when there are no slots or the count is not above max_requested; idle timeout
		// shutdown is still checked, and the result is floored at max_requested.
		SimulationJob[] slots = simulator.getClusterSlots()
				.getSlots();
		Timestamp[] last_execution = simulator
				.getClusterSlots().getLast_execution();

		int shutdown = 0;

		for (int i = 0; i < slots.length; i++)
		if (slots[i] == null)
		// if the free slot has hit the timeout
		if (now.after(new Timestamp(last_execution[i]
			.getTime()
			+ (configuration.getMax_idle_time() * 1000L))))
			shutdown++;

		// dont shutdown less slots then needed
		if (simulator.getClusterSlots()
				.getSlotCount()
				- shutdown < max_requested)
			return max_requested;

		return simulator.getClusterSlots().getSlotCount()
				- shutdown;

	}
	}

	/**
	 * Must be called before calculateOptimumSlots, since the observer is used without a null
	 * check.
	 */
	public void setObserver(SimulationObserver observer) {
		this.observer = observer;

	}

	public RulesConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(RulesConfiguration configuration) {
		this.configuration = configuration;
	}

}
