package tuning.simulator;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Job;
import com.evterio.persistence.dao.JobDAO;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import tuning.experimenter.Queue;
import tuning.simulator.model.SimulationJob;

public class JobLoader {
	
	/**
	 * Loads the queue's jobs in the given period and turns them into simulation jobs; jobs with no
	 * start or end time are dropped.
	 */
	public static List<SimulationJob> loadJobs(Queue queue, Timestamp start, Timestamp end) throws RuntimeException, PersistenceException {
		JobDAO dao = Factories.persistence.createJobDAO();
		//Obtención de los trabajos de la cola comprendidos en el periodo que nos interesa
		List<Job> alljobs = dao.findByQueueInterval(queue.getQueuename(), start, end);
		//SimulationJob es una clase donde se almacenan trabajos para su posterior simulación.
		return getSimulationJobs(alljobs);
	}
		
	
	private static List<SimulationJob> getSimulationJobs(List<Job> alljobs){
		List<SimulationJob> jobs= new ArrayList<SimulationJob>();		
		for (Job job : alljobs){		
			
			//Si algún trabajo no tiene tiempo de inicio o de fin no se copia
			//Puede que haya trabajos que estén aún pendientes
			if ((job.getStart_time() != null) && (job.getEnd_time() != null)){
				// Duración de un trabajo
				long mseconds=job.getEnd_time().getTime()- job.getStart_time().getTime();
				jobs.add(new SimulationJob(job.getJobId(),job.getJobname(),
					job.getQueue_name(),job.getSlots(), mseconds, job.getSubmission_time()));
			}
			
		}
		return jobs;
	}
}
