package com.evterio.persistence.dao;

import com.evterio.model.HostStatusLog;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;
import java.util.List;

/**
 * DAO for possible extensions beyond HostStatusLog generic methods.
 * 
 */
public interface HostStatusLogDAO extends GenericDAO<HostStatusLog, Long> {

	/**
	 * Returns the status entries of one host between start and end.
	 */
	public List<HostStatusLog> findByHostInterval(String hostApplicationId, Timestamp start,
			Timestamp end) throws PersistenceException;

	public void deleteAll() throws RuntimeException, PersistenceException;
	
	public void deleteAllOverPeriod(Timestamp start, Timestamp end) throws RuntimeException, PersistenceException;

	/**
	 * Restricts the period delete to a single host; entries of other hosts are kept.
	 */
	public void deleteByHostOverPeriod(String hostApplicationId, Timestamp start, Timestamp end) 
			throws RuntimeException, PersistenceException;

	/**
	 * Returns the newest entry of one host, or null when it has none.
	 */
	public HostStatusLog findLastHostLog(String host_name) throws PersistenceException;
}
