/*
 * Takes a snapshot of one queue's capacity and demand, computed in the constructor from the
 * queue's hosts and from the model's current jobs for that queue. Host states split the queue's
 * slots into running, starting and shutting-down counts, while every listed host adds to the
 * total, and idle hosts also report their idle time. The job pass then relies on that total, so
 * hosts must be counted first. The rule controller reads the results through the getters; the
 * setters let a caller overwrite any value afterwards.
 */
package impl.evterio.core.controller.real;

import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;

import impl.evterio.core.model.RealSystemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClusterQueueStatus {

	/**
	 * Slots of this queue on hosts that are executing a job or running idle; startingSlots and
	 * shuttingDown count the same way for hosts in those states.
	 */
	private int runningSlots = 0;
	private int startingSlots = 0;
	private int usedSlots = 0; // number of requested slots by the running jobs (only for running jobs)
	private int maxRequestedSlots = 0; // largest slot request among jobs that fit into the queue
	private int shuttingDown = 0;

	/**
	 * Sum of this queue's slots over all listed hosts whatever their state, powered-off hosts
	 * included.
	 */
	private int totalSlots = 0;
	private double avg_waiting_time = 0; // average time (seconds) queued jobs spent into the queue
	
	private int queuedJobs = 0; //not yet scheduled
	/**
	 * Idle time in whole seconds, one entry per RUNNING_IDLE host in list order; the constructor
	 * replaces the null with an empty list.
	 */
	private List<Long> idleHostTime = null;
	
	public ClusterQueueStatus(Queue q, List<Host> cluster_hostlist, RealSystemModel model)
	{
		idleHostTime = new ArrayList<Long>();
		Iterator<Host> iter = cluster_hostlist.iterator();

		while(iter.hasNext()){
			Host h = iter.next(); 
	
			if (h.getStatus() == Host.EXECUTING_JOB || h.getStatus() == Host.RUNNING_IDLE)
			{
				// The labelled break leaves only this inner loop, so a host counts just its first
				// usage entry for the queue, whereas the totalSlots loop below adds every matching
				// entry.
				outerfor:
				for (QueueResourceUsage r : h.getQueues_resource_usages())
				{
					if (r.getQueue_name().equals(q.getName()))
					{
						this.runningSlots += r.getSlots();
						break outerfor;
					}
				}
			}
			if (h.getStatus() == Host.STARTING)
			{
				outerfor:
				for (QueueResourceUsage r : h.getQueues_resource_usages())
				{
					if (r.getQueue_name().equals(q.getName()))
					{
						this.startingSlots += r.getSlots();
						break outerfor;
					}
				}
			}
			
			if (h.getStatus() == Host.SHUTTING_DOWN)
			{
				outerfor:
				for (QueueResourceUsage r : h.getQueues_resource_usages())
				{
					if (r.getQueue_name().equals(q.getName()))
					{
						this.shuttingDown += r.getSlots();
						break outerfor;
					}
				}
			}

			for (QueueResourceUsage r : h.getQueues_resource_usages())
			{
				if (r.getQueue_name().equals(q.getName()))
				{
					this.totalSlots += r.getSlots();
				}
			}

			if(h.getStatus()==Host.RUNNING_IDLE)
			{
				// Milliseconds since the host last executed, integer-divided to seconds: 125900 ms
				// gives 125.
				idleHostTime.add((model.getNow().getTime() - h.getLast_exec().getTime())/1000);
			}
		}

		Iterator<CurrentJob> jobsIter = model.getCurrentJobs_queue_map().get(q.getName()).iterator();

		while(jobsIter.hasNext())
		{
			CurrentJob j = jobsIter.next();

			// Requests larger than the whole queue are ignored: with totalSlots 16, jobs asking 8,
			// 12 and 32 slots leave maxRequestedSlots at 12.
			if (j.getSlots() > this.maxRequestedSlots && j.getSlots() <= this.totalSlots)
				this.maxRequestedSlots = j.getSlots();

			if (j.getStatus() == CurrentJob.RUNNING)
				this.usedSlots += j.getSlots();

			if (j.getStatus() == CurrentJob.PENDING){
				// Waiting time runs from the job's start_time to now, in seconds as a double. A
				// waiting TORQUE job has no start_time and adds no waiting time.
				if (j.getStart_time() != null)
					this.avg_waiting_time += ((double)model.getNow().getTime() - j.getStart_time().getTime()) / 1000.0;
				this.queuedJobs += 1;
			}
		}

		// Divides by all pending jobs, including those that added no time. With no pending jobs
		// this is 0.0/0.0, which is NaN, and any later > or < comparison with NaN is false.
		this.avg_waiting_time /= (double)this.queuedJobs;
	}

	public int getRunningSlots() {
		return runningSlots;
	}

	public void setRunningSlots(int runningSlots) {
		this.runningSlots = runningSlots;
	}

	public int getStartingSlots() {
		return startingSlots;
	}

	public void setStartingSlots(int startingSlots) {
		this.startingSlots = startingSlots;
	}

	public int getUsedSlots() {
		return usedSlots;
	}

	public void setUsedSlots(int usedSlots) {
		this.usedSlots = usedSlots;
	}

	public int getMaxRequestedSlots() {
		return maxRequestedSlots;
	}

	public void setMaxRequestedSlots(int maxRequestedSlots) {
		this.maxRequestedSlots = maxRequestedSlots;
	}

	public int getTotalSlots() {
		return totalSlots;
	}

	public void setTotalSlots(int totalSlots) {
		this.totalSlots = totalSlots;
	}

	public double getAvg_waiting_time() {
		return avg_waiting_time;
	}

	public void setAvg_waiting_time(double avg_waiting_time) {
		this.avg_waiting_time = avg_waiting_time;
	}

	public int getQueuedJobs() {
		return queuedJobs;
	}

	public void setQueuedJobs(int queuedJobs) {
		this.queuedJobs = queuedJobs;
	}

	public List<Long> getIdleHostTime() {
		return idleHostTime;
	}

	public void setIdleHostTime(List<Long> idleHostTime) {
		this.idleHostTime = idleHostTime;
	}

	public int getShuttingDown() {
		return shuttingDown;
	}

	public void setShuttingDown(int shuttingDown) {
		this.shuttingDown = shuttingDown;
	}
}
