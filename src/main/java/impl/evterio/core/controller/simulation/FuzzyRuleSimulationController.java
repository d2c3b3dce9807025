package impl.evterio.core.controller.simulation;

import com.evterio.core.RulesConfiguration;
import com.evterio.core.SimulationController;

import impl.evterio.core.model.SimulationObserver;

import java.sql.Timestamp;

import tuning.simulator.Simulator;
import tuning.simulator.model.SimulationJob;

/**
 * The fuzzy rule simulation controller provides an implementation of the
 * {@link SimulationController} using the same scaling rules as the basic
 * controller, but deciding how many idle slots to shut down through the
 * configured fuzzy utility function.
 * 
 */
public class FuzzyRuleSimulationController implements SimulationController {

	private SimulationObserver observer;
	RulesConfiguration configuration;

	public FuzzyRuleSimulationController(RulesConfiguration configuration) {
		super();
		this.configuration = configuration;
	}

	public FuzzyRuleSimulationController() {
		super();
		// Default configuration with zero thresholds and a null utility function, so shutdown
		// evaluation needs a real configuration set first.
		this.configuration = new RulesConfiguration(null, 0L, 0L,
				0L, 0L, 0L, null, null, false, null);
	}

	@Override
	public int calculateOptimumSlots() {
		Simulator simulator = observer.getSimulator();

		Timestamp now = simulator.getCurrent_time();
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

		if (simulator.getClusterSlots().getSlotCount() > 0
				&& simulator.getClusterSlots().getSlotCount() > max_requested)
			// shutdown slots to match queue needs, also if there are enough
			// free slots
			if (avg_waiting_time < configuration.getMin_avg_waiting_time()
					&& slotsCount > usedSlots) {
				// Same down-scaling rules as the basic controller: one slot fewer, only while a
				// slot is free.
				return simulator.getClusterSlots().getSlotCount() - 1;

				// check queue size
			} else if (simulator.getQueued_jobs().size() < configuration
					.getMin_queued_jobs() && slotsCount > usedSlots) {
				return simulator.getClusterSlots().getSlotCount() - 1;
			}

		// Unlike the basic controller, this is reached whenever no earlier rule returned,
		// including when the down-scaling guard fails.
		SimulationJob[] slots = simulator.getClusterSlots().getSlots();
		Timestamp[] last_execution = simulator.getClusterSlots()
				.getLast_execution();
		double shutdown_value = 0;
		int shutdown = 0;

		for (int i = 0; i < slots.length; i++)
			if (slots[i] == null) {
				// get idle length in sec
				long idle_time = (now.getTime() - last_execution[i].getTime()) / 1000;
				// Each idle slot adds the utility value for its idle seconds; the sum, not a
				// per-slot timeout, decides how many slots go.
				shutdown_value += configuration.getUtilityFunction()
						.getValue(idle_time);
			}

		// The cast truncates toward zero, e.g. a total of 2.7 shuts down 2 slots. A negative total
		// makes the result larger than the current count.
		shutdown = (int)shutdown_value;
		// dont shutdown less slots then needed
		if (simulator.getClusterSlots().getSlotCount() - shutdown < max_requested)
			return max_requested;

		// Never below max_requested because of the check above.
		return simulator.getClusterSlots().getSlotCount() - shutdown;

	}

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
