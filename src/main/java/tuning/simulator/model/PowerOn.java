package tuning.simulator.model;

import java.sql.Timestamp;

/**
 * A pending power on command: the powered-on slot count to reach, and the time at which it is
 * reached.
 *
 */
public class PowerOn {

	private int slots;

	private Timestamp time;

	/**
	 * Keeps the given Timestamp object itself, so later changes to that object show through here.
	 */
	public PowerOn(int slots, Timestamp time) {
		this.slots = slots;
		this.time = time;
	}

	public int getSlots() {
		return slots;
	}

	public Timestamp getTime() {
		return time;
	}
}
