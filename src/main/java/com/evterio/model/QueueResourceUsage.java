/*
 * Records how one queue's slots are being used: a link to the Queue object, its name, the slots
 * used, the total slots, the reserved slots and a free-form state string. All fields are plain
 * mutable values, and the class does not check them against each other.
 */
package com.evterio.model;

/**
 * Queue resource usage
 * 
 */
public class QueueResourceUsage {

	/**
	 * Stays null until setQueue is called, and toString prints it as "null" until then.
	 */
	private Queue queue; // Queue using the resources
	/**
	 * Held apart from the linked queue's own name, and nothing here keeps the two in step.
	 */
	private String queue_name;
	private int slots_used; // Number of slots used
	private int slots; // Number of slots available in the queue
	private int slots_reserved = 0; // Number of reserved slots to the queue (default 0)
	private String state;

	/**
	 * Sets both counts to zero and gives name and state a "?" placeholder.
	 */
	public QueueResourceUsage() {
		super();
		this.slots = 0;
		this.slots_used = 0;
		this.queue_name = "?";
		this.state = "?";
	}
	
	public Queue getQueue() {
		return queue;
	}

	public void setQueue(Queue queue) {
		this.queue = queue;
	}

	public int getSlots_used() {
		return slots_used;
	}

	public void setSlots_used(int slots_used) {
		this.slots_used = slots_used;
	}

	public int getSlots() {
		return slots;
	}

	public void setSlots(int slots) {
		this.slots = slots;
	}

	public int getSlots_reserved() {
		return slots_reserved;
	}

	public void setSlots_reserved(int slots_reserved) {
		this.slots_reserved = slots_reserved;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getQueue_name() {
		return queue_name;
	}

	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}

	@Override
	public String toString() {
		return "QueueResourceUsage [queue=" + this.queue + ", queue_name=" + this.queue_name + ", slots_used=" + this.slots_used + ", slots="
				+ this.slots + ", slots_reserved=" + this.slots_reserved + ", state=" + this.state + "]";
	}	
}
