/*
 * Holds one snapshot of the real system: the time it was taken, the queues, and, per queue name,
 * the running jobs and the hosts. The constructor and setters store the given references as they
 * are, so later changes made to those lists or maps by their owner show through the model.
 * RealObserver fills it with maps keyed by each queue's name.
 */
package impl.evterio.core.model;

import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.Queue;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

public class RealSystemModel {
	private Timestamp now;
	private List<Queue> queues;
	private HashMap<String,List<CurrentJob>> currentJobs_queue_map;
	private HashMap<String,List<Host>> hosts_queue_map;

	public RealSystemModel(Timestamp now, List<Queue> queues, HashMap<String, List<CurrentJob>> currentJobs_queue_map,
			HashMap<String, List<Host>> hosts_queue_map) {
		super();
		this.now = now;
		this.queues = queues;
		this.currentJobs_queue_map = currentJobs_queue_map;
		this.hosts_queue_map = hosts_queue_map;
	}

	public Timestamp getNow() {
		return now;
	}

	public void setNow(Timestamp now) {
		this.now = now;
	}

	public List<Queue> getQueues() {
		return queues;
	}

	public void setQueues(List<Queue> queues) {
		this.queues = queues;
	}

	public HashMap<String, List<CurrentJob>> getCurrentJobs_queue_map() {
		return currentJobs_queue_map;
	}

	public void setCurrentJobs_queue_map(HashMap<String, List<CurrentJob>> currentJobs_queue_map) {
		this.currentJobs_queue_map = currentJobs_queue_map;
	}

	public HashMap<String, List<Host>> getHosts_queue_map() {
		return hosts_queue_map;
	}

	public void setHosts_queue_map(HashMap<String, List<Host>> hosts_queue_map) {
		this.hosts_queue_map = hosts_queue_map;
	}
	
}
