package com.evterio.persistence.dao;

import com.evterio.model.HostResultsLog;

/**
 * DAO for possible extensions beyond HostResultsLog generic methods.
 * 
 */
public interface HostResultsLogDAO extends GenericDAO<HostResultsLog, String> {

}
