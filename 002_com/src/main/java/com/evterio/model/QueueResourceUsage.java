package com.evterio.model;

/**
 * Slot usage of one queue at one parallel environment.
 */
public class QueueResourceUsage 
{
	/**
	 * Null until setQueue is called, since the constructor does not set it.
	 */
	private Queue queue;					//Queue assigned 
	private String queue_name;				//Queue name
	/**
	 * Meant to include reserved slots, which stay 0 unless set explicitly.
	 */
	private int slots_used;	//How many slots are currently used by jobs of this queue in a certain PE (used slots + reserved slots)
	private int slots;		//The number of free and used slots available for the queue at the PE
	private int slots_reserved = 0;				//Will be fixed to 0, it's only for web-generated slots info
	private String state;	//state of the queue at this PE (d: disabled)
	
	/**
	 * The placeholders "?" mark a name and state that have not been filled in yet.
	 */
	public QueueResourceUsage()
	{
		slots = 0;
		slots_used = 0;
		queue_name = "?";
		state = "?";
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
		return "QueueResourceUsage [queue=" + queue + ", queue_name=" + queue_name + ", slots_used=" + slots_used
				+ ", slots=" + slots + ", slots_reserved=" + slots_reserved + ", state=" + state + "]";
	}
}
