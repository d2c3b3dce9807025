/*
 * Holds the peak, average and minimum slot use of one interval as a plain mutable bean; each value
 * stays zero until its setter is called, and no setter checks ordering.
 */
package tuning.simulator.model;

/**
 * Defines information retrieved from the slots use monitoring, of a specific interval
 *
 */
public class IntervalSlotsUse {

	private int peakSlotUse;
	
	/**
	 * Kept as a double because an average of whole slot counts can be fractional.
	 */
	private double avgSlotUse;
	
	private int minSlotUse;

	public int getPeakSlotUse() {
		return peakSlotUse;
	}

	public void setPeakSlotUse(int peakSlotUse) {
		this.peakSlotUse = peakSlotUse;
	}

	public double getAvgSlotUse() {
		return avgSlotUse;
	}

	public void setAvgSlotUse(double avgSlotUse) {
		this.avgSlotUse = avgSlotUse;
	}

	public int getMinSlotUse() {
		return minSlotUse;
	}

	public void setMinSlotUse(int minSlotUse) {
		this.minSlotUse = minSlotUse;
	}
}
