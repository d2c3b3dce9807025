/*
 * Stores fuzzy rule configurations per queue without extending GenericDAO, because each record is
 * addressed by a rule id paired with a queue id. Single lookups, per-queue lists and deletes all
 * take the queue id, while create and update take the whole configuration.
 */
package com.evterio.persistence.dao;

import com.evterio.model.fuzzy.RulesFuzzyConfiguration;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * DAO persistence for fuzzy rules configuration.
 *
 */
public interface FuzzyRulesConfigurationDAO {

	/**
	 * EntityExistsException is declared apart from PersistenceException, so callers can tell a
	 * duplicate configuration from other storage failures.
	 */
	public void create(RulesFuzzyConfiguration rulesFuzzyConfiguration) throws RuntimeException, EntityExistsException, PersistenceException;

	/**
	 * Both ruleId and queueId are needed to identify a single configuration.
	 */
	public RulesFuzzyConfiguration find(String ruleId, String queueId) throws RuntimeException, PersistenceException;

	public List<RulesFuzzyConfiguration> findAllByQueue(String queueId) throws RuntimeException, PersistenceException;

	/**
	 * Returns only the ids as strings, the same shape as GenericDAO.findAllIDs but limited to one
	 * queue.
	 */
	public List<String> findAllIDsByQueue(String queueId) throws RuntimeException, PersistenceException;

	public void update(RulesFuzzyConfiguration rulesFuzzyConfiguration) throws RuntimeException, PersistenceException;

	public void delete(String ruleId, String queueId) throws RuntimeException, PersistenceException;

	/**
	 * Takes the queue's application id and returns a single configuration rather than a list.
	 */
	public RulesFuzzyConfiguration findActiveConfigurationQueue(String queueApplicationId) throws PersistenceException;
}
