/*
 * Tracks which simulated job holds each slot of a cluster, one array entry per slot, so a job
 * needing k slots is stored in k entries and a null entry is free. The available counter is kept
 * in step by assignSlots and freeSlots, and getUsed derives the busy count from it.
 * getNextCompletedJob and freeSlots let a caller step through completions in time order, and
 * reconfigure resizes the arrays while keeping running jobs at the front. A parallel array
 * records, per slot, when it last stopped running a job.
 */
package impl.evterio.core.model;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tuning.simulator.model.SimulationJob;

public class ClusterSlots {
	/**
	 * Slot capacity; after a resize it equals the array length.
	 */
	private int slotCount;
	/**
	 * Free slot count; slotCount minus this is what getUsed reports.
	 */
	private int available;
	private  SimulationJob[] slots;
	/**
	 * Per-slot time of last release, parallel to slots, so index i always describes slot i.
	 */
	private  Timestamp[] last_execution;
	
	public ClusterSlots(int slotCount, Timestamp time) {
		super();
		this.slotCount = slotCount;
		this.slots = new SimulationJob[slotCount];
		this.last_execution = new Timestamp[slotCount];
		this.available = slotCount;
		// Every slot starts free, with the given time as its last execution.
		for(int i=0;i<last_execution.length;i++) last_execution[i] = time;
	}
	//---------------------Aggiungiamo slots al cluster------------------------
	private void addSlots(int addedSlots) {
		// Occupied entries are copied to the front, but the times of free entries are not copied
		// and stay null here, so reconfigure has to fill them afterwards.
		SimulationJob[] aux = new SimulationJob[slotCount+addedSlots];
		Timestamp[] aux2 = new Timestamp[slotCount+addedSlots];
		int aux_count = 0;
		//Copiamo dall'array slots solo i SimulationJob non nulli
		for(int i=0;i<slots.length;i++) {
			if(slots[i]!=null) {
				aux[aux_count]= slots[i];
				aux2[aux_count] = last_execution[i];
				aux_count++;
			}
		}
		slots = aux;
		last_execution = aux2;
		available = available + addedSlots;
		slotCount = aux.length;
	}
	
	//------------------Rimuoviamo slots al cluster --------------------------------
	private void removeSlots(int removedSlots) {
		// Occupied entries are copied first and free ones only fill the room left, so running jobs
		// survive whenever the new size is at least the used count. Example: four slots with jobs
		// in 0 and 2, removing one gives jobs in 0 and 1, slot 2 takes the time of old free slot
		// 1, and available drops from 2 to 1.
		SimulationJob[] aux = new SimulationJob[slotCount-removedSlots];
		Timestamp[] aux2 = new Timestamp[slotCount-removedSlots];
		int aux_count = 0;
		for(int i=0;i<slots.length && aux_count<aux.length ;i++) {
			if(slots[i]!=null) {
				aux[aux_count]= slots[i];
				aux2[aux_count] = last_execution[i];
				aux_count++;
			}
		}
		if(aux_count< aux.length ) {
			for(int i=0;i<slots.length && aux_count<aux.length ;i++) {
				if(slots[i]==null) {
					aux2[aux_count] = last_execution[i];
					aux_count++;
				}
			}
		}
		slots = aux;
		last_execution = aux2;
		available = available - removedSlots;
		slotCount = aux.length;
	}
	//------------------Getters & Setters ---------------------------------------
	public int getSlotCount() {
		return slotCount;
	}
	public void setSlotCount(int slotCount) {
		this.slotCount = slotCount;
	}
	public SimulationJob[] getSlots() {
		return slots;
	}
	public void setSlots(SimulationJob[] slots) {
		this.slots = slots;
	}

	public int getAvailable() {
		return available;
	}
	public void setAvailable(int available) {
		this.available = available;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ClusterSlots [slotCount=").append(slotCount).append(", slots=")
				.append(Arrays.toString(slots)).append("]").toString();
	}
	
	/**
	 * Returns the occupied entry with the earliest end time, or null when all slots are free; on
	 * equal end times the lowest index wins because the comparison is strict.
	 */
	public SimulationJob getNextCompletedJob() {
		SimulationJob next_job_completed = null;
		for(int i=0;i<slots.length;i++) {
			if(slots[i]!=null) {
				if(next_job_completed==null) next_job_completed = slots[i];
				else {
					if(slots[i].getEnd_time().before(next_job_completed.getEnd_time())) next_job_completed = slots[i];
				}
			}
		}
		return next_job_completed;
	}

	/**
	 * Matches by reference, so every entry holding this exact object is released, and each one
	 * adds one to available and takes the job's end time as its last execution.
	 */
	public void freeSlots(SimulationJob next_job_completed) {
		for(int i=0;i<slots.length;i++) {
			if( slots[i]==next_job_completed)  {
				slots[i] = null;
				last_execution[i] = next_job_completed.getEnd_time();
				available++;
			}
		}
	}

	/**
	 * Does nothing when fewer than the requested slots are free; otherwise it fills the
	 * lowest-index free entries.
	 */
	public void assignSlots(Timestamp current_time,SimulationJob simpleJob) {
		//Leggiamo gli slot richiesti dal job
		int requestedSlots = simpleJob.getSlots();
		int assigned = 0;
		//Controllo se abbiamo slot disponibili
		if(available>=requestedSlots) {
			//Se sono disponibili li scorro e li associo al job
			for(int i=0;i<slots.length;i++) {
				if(slots[i]==null) {
					slots[i] = simpleJob;
					assigned++;
					available--;
					if(assigned==requestedSlots) break;
				}
			}
			//Settiamo tempo inizio e fine del job per il simulatore
			simpleJob.setStart_time(current_time);
			simpleJob.setEnd_time(new Timestamp(current_time.getTime()+simpleJob.getMseconds()));
			if(!current_time.before(simpleJob.getArrival_time())) {
				// Wait in whole seconds, truncated: arriving at 10.0 s and starting at 12.7 s
				// gives 2.
				long waiting_time = (current_time.getTime() - simpleJob.getArrival_time().getTime()) / 1000;
				simpleJob.setWaiting_time(waiting_time);
			} else {
				simpleJob.setWaiting_time(0);
			}
		}
	}

	public void reconfigure(int newPoweredOnSlots,Timestamp time) {
		if(newPoweredOnSlots>slotCount) {
			addSlots(newPoweredOnSlots-slotCount);
		} else if (newPoweredOnSlots<slotCount) {
			removeSlots(slotCount-newPoweredOnSlots);
		}
		// Runs even when the count is unchanged; the grow path needs it because addSlots leaves
		// the times of free slots null.
		for(int i=0;i<slots.length;i++) {
			if(last_execution[i]==null) last_execution[i] = time;
		}
	}

	public int getUsed() {
		return slotCount-available;
	}

	public Timestamp[] getLast_execution() {
		return last_execution;
	}

	public void setLast_execution(Timestamp[] last_execution) {
		this.last_execution = last_execution;
	}

	public List<SimulationJob> getRunningJobs() {
		List<SimulationJob> runningJobs= new ArrayList<>();
		for(SimulationJob slot: slots) {
			if( slot != null) {
				runningJobs.add(slot);
			}
		}
		return runningJobs;
	}
	
	/**
	 * Replaces occupied slots in array order with the listed jobs and resets each end time; a job
	 * spanning several slots is listed once per slot, as getRunningJobs gives it.
	 */
	public void setRunningJobs(List<SimulationJob> runningJobs, Timestamp current_time) {
		// Declared outside the loop so each search resumes after the last replaced slot; the i++
		// in the assignment keeps the same entry from being taken twice. available is left as it
		// is.
		int i = 0;
		for(SimulationJob job: runningJobs) {
			//Cerco il prossimo slot occupato e lo sostituisco con il job
			for(;i<slots.length;i++) {
				if(slots[i]!=null) {
					//Settiamo il tempo di fine del job
					job.setEnd_time(new Timestamp(current_time.getTime()+job.getMseconds()));
					slots[i++] = job;
					break;
				}
			}
		}
	}
	
	
}
