/*
 * Turns the simulator's present state into a SimulationSystemModel whose horizon ends one decision
 * interval after the simulator's current time.
 */
package impl.evterio.core.model;

import java.sql.Timestamp;

import tuning.simulator.Simulator;

public class SimulationObserver implements Observer<SimulationSystemModel> {
	private Simulator simulator;
	
	public SimulationObserver(Simulator simulator) {
		this.simulator=simulator;
	}

	@Override
	public SimulationSystemModel getSystemModel(){
		
		// The interval is in seconds and is multiplied as a long: an interval of 300 puts the
		// horizon 300000 ms ahead.
		return new SimulationSystemModel(
				simulator.getClusterSlots(), 
				simulator.getMaxSlots(), 
				simulator.getQueued_jobs(), 
				simulator.getCurrent_time(), 
				new Timestamp(simulator.getCurrent_time().getTime()+(simulator.getDECISION_INTERVAL()*1000L)), 
				simulator.getPOWER_ON_TIME());
	}

	public Simulator getSimulator() {
		return simulator;
	}
	
}
