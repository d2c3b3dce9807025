/*
 * Declares one factory method per data-access interface, so callers obtain every DAO through a
 * single PersistenceFactory implementation instead of constructing them directly. Each method
 * returns an interface type, and the implementing class decides which storage backs it. Most of
 * the returned DAOs extend GenericDAO, keyed by String or Long.
 */
package com.evterio.persistence;

import com.evterio.persistence.dao.ActionLogDAO;
import com.evterio.persistence.dao.CurrentJobDAO;
import com.evterio.persistence.dao.FuzzyRulesConfigurationDAO;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.dao.HostResultsLogDAO;
import com.evterio.persistence.dao.HostStatusLogDAO;
import com.evterio.persistence.dao.IPMICardDAO;
import com.evterio.persistence.dao.JobDAO;
import com.evterio.persistence.dao.NodeClassDAO;
import com.evterio.persistence.dao.ParallelEnvironmentDAO;
import com.evterio.persistence.dao.QueueDAO;
import com.evterio.persistence.dao.QueueResultsLogDAO;
import com.evterio.persistence.dao.QueueStatusLogDAO;
import com.evterio.persistence.dao.QueueUserGroupDAO;
import com.evterio.persistence.dao.RulesConfigurationDAO;
import com.evterio.persistence.dao.UserDAO;
import com.evterio.persistence.dao.UserRealmDAO;

/**
 * 
 * Abstract factory that defines a common method for creating dao's to be used
 * in the persistence layer implementation classes.
 *
 */
public interface PersistenceFactory {
	
	public QueueDAO createQueueDAO();
	
	public ParallelEnvironmentDAO createParallelEnvironmentDAO();
	
	public NodeClassDAO createNodeClassDAO();
	
	public HostDAO createHostDAO();
	
	public IPMICardDAO createIPMICardDAO();
	
	public JobDAO createJobDAO();
	
	public UserDAO createUserDAO();
	
	/**
	 * The returned DAO is keyed by the QueueUserGroup entity itself, not by a String or Long id.
	 */
	public QueueUserGroupDAO createQueueUserGroupDAO();
	
	public CurrentJobDAO createCurrentJobDAO();
	
	public ActionLogDAO createActionLogDAO();
	
	public QueueStatusLogDAO createQueueStatusLogDAO();
	
	public HostStatusLogDAO createHostStatusLogDAO();
	
	public QueueResultsLogDAO createQueueResultsLogDAO();
	
	public HostResultsLogDAO createHostResultsLogDAO();
	
	public UserRealmDAO createUserRealmDAO();
	
	/**
	 * Unlike most other DAOs here, this one does not extend GenericDAO, so its lookups and deletes
	 * take a rule id together with a queue id.
	 */
	public FuzzyRulesConfigurationDAO createFuzzyRulesConfigurationDAO();

	/**
	 * The same stored configurations as createFuzzyRulesConfigurationDAO, as the controller reads them.
	 */
	public RulesConfigurationDAO createRulesConfigurationDAO();
}
