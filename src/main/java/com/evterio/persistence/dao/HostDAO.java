/*
 * Adds host lookups by node class and by queue, plus four narrower update methods, to the generic
 * String-keyed Host operations. Each of these update methods takes a whole Host, so callers pass
 * the full entity even when only one aspect changes.
 */
package com.evterio.persistence.dao;

import com.evterio.model.Host;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * DAO for possible extensions beyond Host generic methods.
 * 
 */
public interface HostDAO extends GenericDAO<Host, String> {

	public List<Host> findByNodeClass(String nodeClassApplicationId) throws RuntimeException, PersistenceException;

	public List<Host> findByQueue(String queueApplicationId) throws RuntimeException, PersistenceException;

	/**
	 * Returns host names only, a lighter choice than findByNodeClass when the Host entities are
	 * not needed.
	 */
	public List<String> findNamesByNodeClass(String nodeClassApplicationId) throws RuntimeException, PersistenceException;

	public void updateConfig(Host host) throws RuntimeException, PersistenceException;

	public void updateNodeClass(Host host) throws RuntimeException, PersistenceException;

	public void updateStatus(Host host) throws RuntimeException, PersistenceException;

	public void updateCommand(Host host) throws RuntimeException, PersistenceException;
}
