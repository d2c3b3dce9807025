package com.evterio.persistence.dao;

import com.evterio.model.IPMICard;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * DAO for possible extensions beyond IPMICard generic methods.
 * 
 */
public interface IPMICardDAO extends GenericDAO<IPMICard, String> {

	/**
	 * A host may have several IPMI cards, hence a list.
	 */
	public List<IPMICard> findByHost(String hostApplicationId) throws RuntimeException, PersistenceException;
}
