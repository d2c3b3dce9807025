package com.evterio.persistence.dao;

import com.evterio.model.QueueUserGroup;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * DAO for possible extensions beyond QueueUserGroup generic methods.
 * 
 */
public interface QueueUserGroupDAO extends GenericDAO<QueueUserGroup, QueueUserGroup> {

	/**
	 * QueueUserGroup serves as its own key type, since GenericDAO is parameterised with it twice.
	 */
	public List<QueueUserGroup> findByQueue(String queueApplicationId) throws RuntimeException, PersistenceException;

	/**
	 * Counts the jobs of this queue and user group that are currently waiting.
	 */
	public int currentWaitingJobs(QueueUserGroup queueUserGroup) throws RuntimeException, PersistenceException;

	/**
	 * The minuteInterval argument sets how many minutes of history go into the average.
	 */
	public double averageWaitingTime(QueueUserGroup queueUserGroup, int minuteInterval) throws RuntimeException, PersistenceException;

	public double averageWaitingTimeCurrentJobs(QueueUserGroup queueUserGroup) throws RuntimeException, PersistenceException;
}
