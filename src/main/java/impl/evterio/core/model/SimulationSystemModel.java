/*
 * Runs a what-if, event-driven replay of the cluster from beginTime up to endHorizon for a
 * candidate slot count, and scores it by the average ratio of waiting time to run time. The
 * constructor copies the cluster and queue, and setFuture_jobs supplies the arrivals and must come
 * before simulate. simulate can then be called repeatedly, because each run works on fresh copies
 * held in the aux fields. Each loop step gathers the next arrival, completion and power-on times,
 * getEvent picks the earliest one before the horizon, and one handler advances current_time and
 * starts queued jobs in first-in-first-out order.
 */
package impl.evterio.core.model;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tuning.simulator.model.PowerOn;
import tuning.simulator.model.SimulationJob;

public class SimulationSystemModel {
	
	
	private Timestamp beginTime; //current_time
	private Timestamp endHorizon; // current_time + DECISION_INTERVAL
	/**
	 * Delay, in seconds, between ordering more slots and those slots becoming usable.
	 */
	private long POWER_ON_TIME;
	private List<SimulationJob> all_jobs;
	/**
	 * Arrivals in the order they are fed to the simulation; list order, not arrival time, decides
	 * which job comes next.
	 */
	private List<SimulationJob> future_jobs;
	/**
	 * Original queue copy; each simulate call restarts from a fresh queue of these same jobs.
	 */
	Queue<SimulationJob> queued_jobs;
	/**
	 * Working queue of one simulate run; jobs still in it at the end are charged waiting time up
	 * to endHorizon.
	 */
	Queue<SimulationJob> aux_queued_jobs;
	/**
	 * Index in future_jobs of the next arrival to load.
	 */
	private int job_arrival_index;
	private int maxSlots;
	private ClusterSlots clusterSlots;
	/**
	 * Working copy of clusterSlots, rebuilt at each simulate call.
	 */
	ClusterSlots aux_clusterSlots;
	private Timestamp current_time;
	private Timestamp next_job_arrival_time;
	private Timestamp next_poweredOn_host_time; //Data in cui una PowerOnCommand verrà 
	//trasformata in uno stato del sistema
	private Timestamp next_job_completed_time;
	private SimulationJob next_job_arrived;
	private SimulationJob next_job_completed;
	/**
	 * Pending slot increase, or null when none is scheduled.
	 */
	PowerOn powerOn_command;
	
	public SimulationSystemModel(ClusterSlots clusterSlots,int maxSlots,Queue<SimulationJob> queued_jobs,
			Timestamp beginTime, Timestamp endHorizon, long POWER_ON_TIME) {
		super();
		this.maxSlots = maxSlots;
		this.beginTime= new Timestamp(beginTime.getTime());
		this.endHorizon= new Timestamp(endHorizon.getTime());
		this.POWER_ON_TIME = POWER_ON_TIME;
		// Copies are made so a run never alters the caller's cluster or queue. Copies of running
		// jobs are not added to all_jobs, so only queued and future jobs are scored.
		this.clusterSlots = duplicateClusterSlots(clusterSlots);
		this.queued_jobs = duplicateQueuedJobs(queued_jobs); 
		all_jobs = new ArrayList<>();
		for(SimulationJob simulationJob : this.queued_jobs) {
			all_jobs.add(simulationJob);
		}
	}
	
	/**
	 * Each call appends to all_jobs without removing earlier entries.
	 */
	public void setFuture_jobs(List<SimulationJob> future_jobs) {
		this.future_jobs = future_jobs;
		for(SimulationJob simulationJob : future_jobs) {
			all_jobs.add(simulationJob);
		}
	}
	
	public double simulate(int newSlotsCount) {
		//Reset delle variabili usate nella simulazione
		this.next_job_arrived = null;
		this.next_job_completed = null;
		this.next_job_arrival_time = null;
		this.next_job_completed_time = null;
		this.next_poweredOn_host_time = null;
		this.current_time = beginTime;
		this.job_arrival_index = 0;
		this.powerOn_command = null;
		boolean running = true;

		//Duplichiamo il clusterSlot in modo locale per la simulazione
		aux_clusterSlots = duplicateClusterSlots(clusterSlots);
		//Controlliamo se dobbiamo aggiungere un comando di powerOn
		if(newSlotsCount < aux_clusterSlots.getSlotCount()) {
			// Shrinking takes effect at once but never goes below the busy count: with 8 slots, 5
			// in use and a candidate of 3, the copy is cut to 5. Growing is deferred by
			// POWER_ON_TIME seconds through a PowerOn command, and an equal count changes nothing.
			aux_clusterSlots.reconfigure(Math.max(newSlotsCount, aux_clusterSlots.getUsed()), current_time);
		} else if (newSlotsCount>aux_clusterSlots.getSlotCount()) {
			this.powerOn_command = new PowerOn(newSlotsCount,new Timestamp(current_time.getTime()+POWER_ON_TIME*1000));
		}
		//Duplichiamo queued_jobs per la simulazione
		aux_queued_jobs = new LinkedList<>(queued_jobs);

		while (running) {
			// Ottieni i prossimi eventi
			getNextEvents();

			// Decodifichiamo il prossimo evento
			int event = getEvent();

			// Stops once getEvent returns 0, meaning no event is left before the horizon.
			switch (event) {
			case 1:
				handleNodePoweredOn();
				break;
			case 2:
				handleJobArrival();
				break;
			case 3:
				handleJobCompletion();
				break;
			case 0:
				running = false;
				break;
			}
		}
		
		//Calcoliamo average waiting ratio
		return calculateAverageWaitingRatio();
	}
	
	private void handleNodePoweredOn() {
		current_time = powerOn_command.getTime();
		aux_clusterSlots.reconfigure(powerOn_command.getSlots(), current_time);
		powerOn_command = null;
		// Starts queued jobs from the head while the head fits; a head that does not fit blocks
		// every job behind it.
		while(aux_queued_jobs.peek()!=null && aux_clusterSlots.getAvailable()>= aux_queued_jobs.peek().getSlots()) {
			aux_clusterSlots.assignSlots(current_time, aux_queued_jobs.poll());
		}
	}

	private void handleJobCompletion() {
		current_time = next_job_completed_time;
		aux_clusterSlots.freeSlots(next_job_completed);
		next_job_completed = null;
		next_job_completed_time = null;
		// Vediamo se prima della prossima admission possiamo far partire altri job
		while(aux_queued_jobs.peek()!=null && aux_clusterSlots.getAvailable()>= aux_queued_jobs.peek().getSlots()) {
			aux_clusterSlots.assignSlots(current_time, aux_queued_jobs.poll());
		}
	}

	private void handleJobArrival() {
		current_time = next_job_arrival_time;
		// Se c'è uno slot disponibile mandiamo il prossimo job in esecuzione
		if(aux_queued_jobs.isEmpty() && aux_clusterSlots.getAvailable() >= next_job_arrived.getSlots() ) {
			aux_clusterSlots.assignSlots(current_time, next_job_arrived);
		} else {
		// Altrimenti lo aggiungiamo alla coda
			aux_queued_jobs.add(next_job_arrived);
		}
		//Passiamo al job successivo
		job_arrival_index++;
		next_job_arrived = null;
		next_job_arrival_time = null;
	}
	private void getNextEvents() {
		//    -> Passa al prossimo arrivo se il job corrente è stato processato
		if (job_arrival_index < future_jobs.size() && next_job_arrived == null) {
			next_job_arrived = future_jobs.get(job_arrival_index);
			next_job_arrival_time = next_job_arrived.getArrival_time();
		}

		//    -> Trova il job con completamento più vicino
		next_job_completed = aux_clusterSlots.getNextCompletedJob();

		if (next_job_completed != null) {
			next_job_completed_time = next_job_completed.getEnd_time();
		} else {
			next_job_completed_time = null;
		}

		//    -> Trova il prossimo tempo di power-on
		if (powerOn_command != null) {
			next_poweredOn_host_time = powerOn_command.getTime();
		} else {
			next_poweredOn_host_time = null;
		}
	}
	
	private int getEvent() {
		Timestamp minTime = null;

        //Trova l'evento con il tempo piu corto
		if(next_job_arrival_time!=null)	minTime = next_job_arrival_time;
		else if (next_job_completed_time!=null) minTime = next_job_completed_time;
		else if (next_poweredOn_host_time!=null) minTime = next_poweredOn_host_time;
		if(next_job_arrival_time!=null && next_job_arrival_time.before(minTime)) minTime = next_job_arrival_time;
		if(next_job_completed_time!=null && next_job_completed_time.before(minTime)) minTime = next_job_completed_time;
		if(next_poweredOn_host_time!=null && next_poweredOn_host_time.before(minTime)) minTime = next_poweredOn_host_time;
		if(minTime==null) return 0;
		//Se l'evento jobArrival,jobCompletion o poweron avvengono dopo la fine de decision interval ritorna 0
		if(minTime.after(endHorizon) || minTime.getTime() == endHorizon.getTime()) return 0;
        //Altrimenti in base al tipo di evento ritorna
		if(next_poweredOn_host_time==minTime) return 1;
		else if (next_job_arrival_time==minTime) return 2;
		else if (next_job_completed_time==minTime) return 3;

        return 0; // Nessun evento
	}
	
	private double calculateAverageWaitingRatio() {
		//Prendiamo il ratio fra il waiting time e la durata di tutti i job
		double avg_waiting_time_duration_ratio = 0.0;
		// Queued jobs that arrived by endHorizon get their wait in whole seconds, measured to the
		// horizon; later ones keep whatever value they already had.
		for(SimulationJob queued_job: aux_queued_jobs) {
			if(!endHorizon.before(queued_job.getArrival_time())) {
				long waiting_time = (endHorizon.getTime() - queued_job.getArrival_time().getTime()) / 1000;
				queued_job.setWaiting_time(waiting_time);
			}
		}
		for(SimulationJob job: all_jobs) {
			if(job.getWaiting_time()>=0 && job.getMseconds()>0) {
					// Wait in seconds over run time in seconds: 30 s waited on a 60000 ms job adds
					// 0.5.
					avg_waiting_time_duration_ratio+=job.getWaiting_time()/(job.getMseconds()/1000.0);
			}
		}
		// Divides by every job, so jobs skipped by the filter count as zero; with no jobs the
		// result is 0.0.
		if(all_jobs.size()>0) avg_waiting_time_duration_ratio /=all_jobs.size();
		return avg_waiting_time_duration_ratio;
	}
	
	private ClusterSlots duplicateClusterSlots(ClusterSlots clusterSlots) {
		// All slots start with beginTime as their last execution; getSlots returns the live array,
		// so the writes below fill the new object directly.
		ClusterSlots aux_clusterSlots = new ClusterSlots(clusterSlots.getSlotCount(), new Timestamp(beginTime.getTime()));
		SimulationJob[] aux_slots = aux_clusterSlots.getSlots(); 
		int used = 0;
		for(int i=0;i<clusterSlots.getSlots().length;i++) {
			//Se ci troviamo in uno slot settato
			SimulationJob aux = clusterSlots.getSlots()[i];
			if(clusterSlots.getSlots()[i]!=null) {
				//cloniamo il job
				aux_slots[i]= new SimulationJob(aux.getJobId(), aux.getJobname(), aux.getQueue_name(), 
						aux.getSlots(), aux.getMseconds(),
						new Timestamp(aux.getArrival_time().getTime()) );
				aux_slots[i].setEnd_time(new Timestamp(aux.getEnd_time().getTime()));
				aux_slots[i].setWaiting_time(aux.getWaiting_time());
				used+=1;
			}
		}
		aux_clusterSlots.setAvailable(aux_clusterSlots.getSlotCount()-used);
		aux_clusterSlots.setSlots(aux_slots);
		return aux_clusterSlots;
	}

	/**
	 * The copies carry only the constructor fields, so end and waiting times start afresh.
	 */
	private Queue<SimulationJob> duplicateQueuedJobs(Queue<SimulationJob> queued_jobs) {
		Queue<SimulationJob> aux_queued_jobs= new LinkedList<>();
	
		for(SimulationJob simulationJob : queued_jobs) {
			aux_queued_jobs.add(new SimulationJob(simulationJob.getJobId(), simulationJob.getJobname(), 
					simulationJob.getQueue_name(),
					simulationJob.getSlots(), simulationJob.getMseconds(), 
					new Timestamp(simulationJob.getArrival_time().getTime())));
		}
		return aux_queued_jobs;
	}
	
	//------------------Getters & Setters ------------------------------
	public ClusterSlots getClusterSlots() {
		return clusterSlots;
	}

	public void setClusterSlots(ClusterSlots clusterSlots) {
		this.clusterSlots = clusterSlots;
	}

	public int getMaxSlots() {
		return maxSlots;
	}	

	public void setMaxSlots(int maxSlots) {
		this.maxSlots = maxSlots;
	}

	public Queue<SimulationJob> getQueued_jobs() {
		return queued_jobs;
	}

	public void setQueued_jobs(Queue<SimulationJob> queued_jobs) {
		this.queued_jobs = queued_jobs;
	}

	public List<SimulationJob> getAll_jobs() {
		return all_jobs;
	}

	public void setAll_jobs(List<SimulationJob> all_jobs) {
		this.all_jobs = all_jobs;
	}

	public List<SimulationJob> getFuture_jobs() {
		return future_jobs;
	}

	public Timestamp getEndHorizon() {
		return endHorizon;
	}

	public void setEndHorizon(Timestamp endHorizon) {
		this.endHorizon = endHorizon;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}

	public Queue<SimulationJob> getAux_queued_jobs() {
		return aux_queued_jobs;
	}

	public void setAux_queued_jobs(Queue<SimulationJob> aux_queued_jobs) {
		this.aux_queued_jobs = aux_queued_jobs;
	}

	public ClusterSlots getAux_clusterSlots() {
		return aux_clusterSlots;
	}

	public void setAux_clusterSlots(ClusterSlots aux_clusterSlots) {
		this.aux_clusterSlots = aux_clusterSlots;
	}
	
	
}
