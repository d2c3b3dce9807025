/*
 * Has the same Long key, interval query and three deletion scopes as QueueResultsLogDAO, applied
 * to queue status entries, and adds a lookup of the newest entries of one queue.
 */
package com.evterio.persistence.dao;

import com.evterio.model.QueueStatusLog;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;
import java.util.List;

/**
 * DAO for possible extensions beyond QueueStatusLog generic methods.
 * 
 */
public interface QueueStatusLogDAO extends GenericDAO<QueueStatusLog, Long> {

	public List<QueueStatusLog> findByQueueInterval(String queueApplicationId,
			Timestamp start, Timestamp end) throws PersistenceException;

	/**
	 * Clears every status entry whatever its queue or time; deleteAllOverPeriod or
	 * deleteByQueueOverPeriod keep the entries outside their scope.
	 */
	public void deleteAll() throws RuntimeException, PersistenceException;

	public void deleteAllOverPeriod(Timestamp start, Timestamp end) throws RuntimeException, PersistenceException;
	
	/**
	 * Limits deletion to one queue's application id and the period between start and end.
	 */
	public void deleteByQueueOverPeriod(String queueApplicationId, Timestamp start, Timestamp end) 
			throws RuntimeException, PersistenceException;

	/**
	 * Returns the two newest entries of one queue, newest first.
	 */
	public List<QueueStatusLog> findLastTwoQueueLogs(String queue_name) throws PersistenceException;

}
