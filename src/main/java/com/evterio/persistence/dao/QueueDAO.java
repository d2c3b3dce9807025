package com.evterio.persistence.dao;

import com.evterio.model.Queue;
import com.evterio.persistence.exception.PersistenceException;

/**
 * DAO for possible extensions beyond Queue generic methods.
 * 
 */
public interface QueueDAO extends GenericDAO<Queue, String> {

	/**
	 * Writes only the queue status instead of the whole entity.
	 */
	public void updateStatus(Queue queue) throws RuntimeException, PersistenceException;

	/**
	 * Writes only the queue configuration (its idle shutdown timeout).
	 */
	public void updateConfig(Queue queue) throws RuntimeException, PersistenceException;
}
