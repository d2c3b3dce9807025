/*
 * Declares the storage operations for rules configurations: create, lookups by the name and queue
 * pair or by queue alone, update, delete, and a lookup of the configuration a queue currently has
 * active.
 */
package com.evterio.persistence.dao;

import com.evterio.core.RulesConfiguration;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * DAO persistence for the rules configurations read by the real controller. Entries are keyed by
 * configuration name and queue name together.
 *
 */
public interface RulesConfigurationDAO {

	/**
	 * The only method that declares EntityExistsException, so an implementation can report a name
	 * and queue pair that is already taken.
	 */
	public void create(RulesConfiguration rulesSet) throws RuntimeException, EntityExistsException, PersistenceException;

	public RulesConfiguration find(String id, String queuename) throws RuntimeException, PersistenceException;

	public List<RulesConfiguration> findAllByQueue(String queuename) throws RuntimeException, PersistenceException;

	/**
	 * Gives back only the configuration names of the queue, not the configurations themselves.
	 */
	public List<String> findAllIDsByQueue(String queuename) throws RuntimeException, PersistenceException;

	public void update(RulesConfiguration rulesSet) throws RuntimeException, PersistenceException;

	public void delete(String id, String queuename) throws RuntimeException, PersistenceException;

	/**
	 * ConfigurationBeanTest calls this with a queue name and expects the enabled configuration of
	 * that queue.
	 */
	public RulesConfiguration findActiveConfigurationQueue(String name) throws PersistenceException;
}
