package impl.evterio.core.controller.simulation;

import com.evterio.core.SimulationController;

import impl.evterio.core.model.SimulationObserver;

import tuning.simulator.Simulator;
import tuning.simulator.model.SimulationJob;

/**
 * The single rule simulation controller provides an implementation of the
 * {@link SimulationController} using a very simple approach, implementing a
 * single rule in pseudo-code:
 * <p>
 * Target = current_used_slots + queued_jobs_required_slots
 * 
 */
public class SingleRuleSimulationController implements SimulationController {

	private SimulationObserver observer;

	@Override
	public int calculateOptimumSlots() {
		Simulator simulator = observer.getSimulator();

		int requested = 0;
		// Target is busy slots plus every queued job's demand, with no cap at the simulator's
		// maximum slots.
		requested += simulator.getClusterSlots().getUsed();

		for (SimulationJob simulationJob : simulator.getQueued_jobs()) {
			requested += simulationJob.getSlots();
		}

		// An empty queue gives just the used slot count, so idle slots are dropped.
		return requested;
	}

	public void setObserver(SimulationObserver observer) {
		this.observer = observer;

	}
}
