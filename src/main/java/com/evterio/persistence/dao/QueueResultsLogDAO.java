/*
 * Extends the Long-keyed QueueResultsLog operations with a per-queue time-range query and three
 * scopes of deletion: everything, a period across all queues, or a period for one queue.
 */
package com.evterio.persistence.dao;

import com.evterio.model.QueueResultsLog;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;
import java.util.List;

/**
 * DAO for possible extensions beyond QueueResultsLog generic methods.
 * 
 */
public interface QueueResultsLogDAO extends GenericDAO<QueueResultsLog, Long> {

	/**
	 * The Timestamp pair bounds the returned entries for the given queue application id.
	 */
	public List<QueueResultsLog> findByQueueInterval(String queueApplicationId, 
			Timestamp start, Timestamp end) throws PersistenceException;
	
	public void deleteAll() throws RuntimeException, PersistenceException;

	public void deleteAllOverPeriod(Timestamp start, Timestamp end) throws RuntimeException, PersistenceException;

	/**
	 * The narrowest deletion, combining the queue filter of findByQueueInterval with the period of
	 * deleteAllOverPeriod.
	 */
	public void deleteByQueueOverPeriod(String queueApplicationId, Timestamp start, Timestamp end) 
			throws RuntimeException, PersistenceException;
}
