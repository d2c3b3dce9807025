/*
 * Builds a RealSystemModel from the persistence layer. It stamps the current wall-clock time,
 * loads every queue, then fetches the current jobs and the hosts for each queue name into two maps
 * keyed by that name. The three DAOs are created once per instance from the persistence factory
 * and reused on every call. A DAO failure propagates out of getSystemModel, so no partial model is
 * returned.
 */
package impl.evterio.core.model;

import com.evterio.infrastructure.Factories;
import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.Queue;
import com.evterio.persistence.dao.CurrentJobDAO;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.dao.QueueDAO;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RealObserver implements Observer<RealSystemModel>{
	private QueueDAO queueDao = Factories.persistence.createQueueDAO();
	private HostDAO hostDao = Factories.persistence.createHostDAO();
	private CurrentJobDAO currentJobDao = Factories.persistence.createCurrentJobDAO();
	
	@Override
	public RealSystemModel getSystemModel() throws RuntimeException, PersistenceException {
		//Prendiamo il timestamp attuale
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
		//Prenderemo i dati delle code e degli host dal DB
		List<Queue> queues=queueDao.findAll();
		//HashMaps QueueName-Hosts & QueueName-CurrentJobs
		HashMap<String,List<CurrentJob>> currentJobs_queue_map = new HashMap<>();
		for(Queue queue: queues) {
			currentJobs_queue_map.put(queue.getName(), currentJobDao.findByQueue(queue.getName()));
		}
		HashMap<String,List<Host>> hosts_queue_map = new HashMap<>();
		for(Queue queue: queues) {
			hosts_queue_map.put(queue.getName(), hostDao.findByQueue(queue.getName()));
		}

		return new RealSystemModel(now, queues, currentJobs_queue_map, hosts_queue_map);
	}

}
