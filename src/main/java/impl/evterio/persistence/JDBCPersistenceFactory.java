/*
 * Maps each DAO interface of the persistence layer to its JDBC implementation, so callers typed
 * against PersistenceFactory never name a JDBC class. Every method builds a new DAO object on each
 * call. The factory holds no fields, caches nothing and needs no setup or call order, so any state
 * a DAO keeps belongs to the caller that requested it, and two calls never return the same object.
 */
package impl.evterio.persistence;

import com.evterio.persistence.PersistenceFactory;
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

import impl.evterio.persistence.dao.JDBCActionLogDAO;
import impl.evterio.persistence.dao.JDBCCurrentJobDAO;
import impl.evterio.persistence.dao.JDBCFuzzyRulesConfigurationDAO;
import impl.evterio.persistence.dao.JDBCHostDAO;
import impl.evterio.persistence.dao.JDBCHostResultsLogDAO;
import impl.evterio.persistence.dao.JDBCHostStatusLogDAO;
import impl.evterio.persistence.dao.JDBCIPMICardDAO;
import impl.evterio.persistence.dao.JDBCJobDAO;
import impl.evterio.persistence.dao.JDBCNodeClass;
import impl.evterio.persistence.dao.JDBCParallelEnvironmentDAO;
import impl.evterio.persistence.dao.JDBCQueueDAO;
import impl.evterio.persistence.dao.JDBCQueueResultsLogDAO;
import impl.evterio.persistence.dao.JDBCQueueStatusLogDAO;
import impl.evterio.persistence.dao.JDBCQueueUserGroupDAO;
import impl.evterio.persistence.dao.JDBCRulesConfigurationDAO;
import impl.evterio.persistence.dao.JDBCUserDAO;
import impl.evterio.persistence.dao.JDBCUserRealmDAO;

/**
 * A PersistenceFactory implementation for a JDBC Persistence layer.
 * 
 */
public class JDBCPersistenceFactory implements PersistenceFactory{

	/**
	 * Returns a fresh JDBCQueueDAO per call; a caller that stores the result in a field keeps
	 * reusing that one instance, while later calls to this method get new ones.
	 */
	@Override
	public QueueDAO createQueueDAO() {
		return new JDBCQueueDAO();
	}

	@Override
	public ParallelEnvironmentDAO createParallelEnvironmentDAO() {
		return new JDBCParallelEnvironmentDAO();
	}

	@Override
	public NodeClassDAO createNodeClassDAO() {
		// The implementing class here is JDBCNodeClass; it must implement NodeClassDAO for this
		// return to compile.
		return new JDBCNodeClass();
	}

	@Override
	public HostDAO createHostDAO() {
		return new JDBCHostDAO();
	}

	@Override
	public IPMICardDAO createIPMICardDAO() {
		return new JDBCIPMICardDAO();
	}

	@Override
	public JobDAO createJobDAO() {
		return new JDBCJobDAO();
	}

	@Override
	public UserDAO createUserDAO() {
		return new JDBCUserDAO();
	}

	@Override
	public CurrentJobDAO createCurrentJobDAO() {
		return new JDBCCurrentJobDAO();
	}

	@Override
	public ActionLogDAO createActionLogDAO() {
		// A caller that creates a DAO inline for a single operation can simply drop it afterwards,
		// since the factory keeps no reference to it.
		return new JDBCActionLogDAO();
	}

	@Override
	public QueueStatusLogDAO createQueueStatusLogDAO() {
		return new JDBCQueueStatusLogDAO();
	}

	@Override
	public HostStatusLogDAO createHostStatusLogDAO() {
		// Status logs and results logs each have separate factory methods for hosts and for
		// queues, giving four distinct DAO types.
		return new JDBCHostStatusLogDAO();
	}

	@Override
	public FuzzyRulesConfigurationDAO createFuzzyRulesConfigurationDAO() {
		return new JDBCFuzzyRulesConfigurationDAO();
	}

	@Override
	public RulesConfigurationDAO createRulesConfigurationDAO() {
		return new JDBCRulesConfigurationDAO();
	}

	@Override
	public UserRealmDAO createUserRealmDAO() {
		return new JDBCUserRealmDAO();
	}

	@Override
	public HostResultsLogDAO createHostResultsLogDAO() {
		return new JDBCHostResultsLogDAO();
	}

	@Override
	public QueueResultsLogDAO createQueueResultsLogDAO() {
		return new JDBCQueueResultsLogDAO();
	}

	/**
	 * Like every method above, this one takes no argument, so the implementation built is fixed in
	 * code rather than chosen at run time.
	 */
	@Override
	public QueueUserGroupDAO createQueueUserGroupDAO() {
		return new JDBCQueueUserGroupDAO();
	}

}
