package com.evterio.persistence.dao;

import com.evterio.model.ParallelEnvironment;

/**
 * DAO for possible extensions beyond ParallelEnvironment generic methods.
 * 
 */
public interface ParallelEnvironmentDAO extends GenericDAO<ParallelEnvironment, String> {

}
