/*
 * Mutable holder of a queue name and its slot capacity; the models read maxSlots to size every
 * simulator run.
 */
package tuning.experimenter;

public class Queue {
	private String queuename;
	private int maxSlots;

	public Queue(String queuename, int maxSlots) {
		this.queuename = queuename;
		this.maxSlots = maxSlots;
	}
	public String getQueuename() {
		return queuename;
	}
	public void setQueuename(String queuename) {
		this.queuename = queuename;
	}
	public int getMaxSlots() {
		return maxSlots;
	}
	public void setMaxSlots(int maxSlots) {
		this.maxSlots = maxSlots;
	}
}
