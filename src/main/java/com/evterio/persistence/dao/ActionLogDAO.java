/*
 * Adds bulk deletion to the generic ActionLog operations, whose entries are keyed by Long.
 */
package com.evterio.persistence.dao;

import com.evterio.model.ActionLog;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;

/**
 * DAO for possible extensions beyond ActionLog generic methods.
 * 
 */
public interface ActionLogDAO extends GenericDAO<ActionLog, Long> {

	public void deleteAll() throws RuntimeException, PersistenceException;

	/**
	 * The start and end Timestamps bound the deletion, where deleteAll has no bound.
	 */
	public void deleteAllOverPeriod(Timestamp start, Timestamp end) throws RuntimeException, PersistenceException;
}
