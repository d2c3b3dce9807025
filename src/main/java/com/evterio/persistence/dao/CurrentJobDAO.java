/*
 * Extends the generic String-keyed CurrentJob operations with list queries by user, by queue and
 * for queued jobs.
 */
package com.evterio.persistence.dao;

import com.evterio.model.CurrentJob;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * DAO for possible extensions beyond CurrentJob generic methods.
 * 
 */
public interface CurrentJobDAO extends GenericDAO<CurrentJob, String> {

	/**
	 * Takes the user's application id, the same kind of id that findByQueue takes for a queue.
	 */
	public List<CurrentJob> findByUser(String userApplicationId) throws RuntimeException, PersistenceException;

	public List<CurrentJob> findByQueue(String queueApplicationId) throws RuntimeException, PersistenceException;

	public List<CurrentJob> findQueuedJobs() throws RuntimeException, PersistenceException;
}
