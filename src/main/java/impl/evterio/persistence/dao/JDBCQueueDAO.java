/*
 * Stores and loads queue records over JDBC, with each method opening its own connection from
 * JDBCHelper and looking up its SQL text by key. Writes run in a manual transaction: the queue row
 * is written first, then the queue's parallel environment link rows, and one commit makes both
 * visible together. On the write paths an SQLException triggers a rollback and is rethrown as
 * PersistenceException. Reads build each Queue through parseElement, which fills the scalar
 * columns and then loads parallel environments through readPEList and user groups through another
 * DAO, so every returned queue costs extra queries.
 */
package impl.evterio.persistence.dao;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.persistence.dao.QueueDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so calls share no state here; each method gets, uses and closes its own
 * connection.
 */
public class JDBCQueueDAO implements QueueDAO{

	/**
	 * Inserts the queue row and one link row per parallel environment in a single transaction; a
	 * duplicate-key error code becomes EntityExistsException, any other SQL error becomes
	 * PersistenceException.
	 */
	@Override
	public void create(Queue queue) 
			throws RuntimeException, EntityExistsException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("QUEUE_insert");
			conn = JDBCHelper.getConnection();
			// Auto-commit is off so the queue row and its link rows are committed or rolled back
			// as one unit.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			
			// Positions 1 to 11 must follow the placeholder order of the QUEUE_insert SQL text;
			// reordering either side silently stores values in the wrong columns.
			ps.setString(1, queue.getName());
			ps.setString(2, queue.getType());
			ps.setInt(3, queue.getSlots());
			ps.setBoolean(4, queue.isEnabled());
			ps.setBoolean(5, queue.isStarted());
			ps.setInt(6, queue.getPriority());
			ps.setInt(7, queue.getTotal_jobs());
			ps.setInt(8, queue.getMax_running_jobs());
			ps.setInt(9, queue.getMax_queued_jobs_per_user());
			ps.setString(10, queue.getMax_walltime());
			ps.setLong(11, queue.getIdle_shutdown_timeout());
			
	
			ps.executeUpdate();
			// Closed here because the ps variable is reused for the link statement below.
			JDBCHelper.close(ps);
			
			// A null list writes no link rows at all, while an empty list leads to an empty batch.
			if (queue.getPe_list()!=null){
				List<ParallelEnvironment> pe_list = queue.getPe_list();
				
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_insert");
				ps = conn.prepareStatement(createStatement);
				// Each environment adds one batched row of queue name and environment name; two
				// environments give two rows sent by one executeBatch.
				for (int i=0; i<pe_list.size(); i++){
					ps.setString(1, queue.getName());
					ps.setString(2, pe_list.get(i).getName());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);				
			}
			
			conn.commit();
			conn.setAutoCommit(true);
			
		}catch (SQLException e) {
			if (conn != null) {
				try {
					// A failing rollback is swallowed so that the original SQLException is the one
					// reported.
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			
	        // Only the error code equal to JDBCHelper.DUPLICATED_KEY_CODE maps to
	        // EntityExistsException, which callers can use to detect a queue that already exists.
	        if(e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
		        throw new EntityExistsException(e);
	        }
	        
			throw new PersistenceException(e);
			
		} catch (RuntimeException e) {
			
			throw new RuntimeException(e);
		} finally {
			// The connection is closed on success and on every exception path.
			JDBCHelper.close(conn);
		}
		
	}

	/**
	 * Looks up one queue by its name; returns null when no row matches.
	 */
	@Override
	public Queue find(String id) throws RuntimeException, PersistenceException {
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null;
		Queue queue = null;
		try {

			String selectStatement = JDBCHelper.getSQLCode("QUEUE_select");
			conn = JDBCHelper.getConnection();
			
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
				
			ps.setString(1, id);
			rs = ps.executeQuery(); 
			
			conn.commit();
			conn.setAutoCommit(true);
				
			// Only the first row of the result is turned into a Queue.
			queue = readElementFromResultSet(rs);

		} catch (SQLException e) {
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} finally {
			// Result set, statement and connection are closed whether or not the read succeeded.
			JDBCHelper.close(rs, ps, conn);
		}
		return queue;
	}

	/**
	 * Returns every queue, each with its parallel environments and user groups loaded; the list is
	 * empty when the table has no rows.
	 */
	@Override
	public List<Queue> findAll() throws RuntimeException, PersistenceException {
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null;		
		List<Queue> queues = null;
		try {

			String selectStatement = JDBCHelper.getSQLCode("QUEUE_selectAll");
			conn = JDBCHelper.getConnection();
			
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
	
			rs = ps.executeQuery(); 
			
			conn.commit();
			conn.setAutoCommit(true);
				
			queues = readListFromResultSet(rs);
			
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}

		return queues;
	}

	/**
	 * Returns only the queue names, so unlike findAll it issues no per-queue lookups; the list is
	 * created before the query and stays empty when no rows exist.
	 */
	@Override
	public List<String> findAllIDs() throws RuntimeException, PersistenceException {
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> queues = new ArrayList<String>();
		try {

			String selectStatement = JDBCHelper.getSQLCode("QUEUE_selectNamesAll");
			conn = JDBCHelper.getConnection();
			
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
	
			rs = ps.executeQuery(); 
			
			conn.commit();
			conn.setAutoCommit(true);
			
			while (rs.next()) {
				
				// Reads the "name" column, which QUEUE_selectNamesAll must return under that
				// label.
				queues.add(JDBCHelper.getString(rs, "name"));
			}
			
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}

		return queues;
	}
	
	/**
	 * Read a list of queues from queue table
	 * @param rs
	 * @return The list of queue
	 * @throws SQLException
	 * @throws RuntimeException
	 */
	private List<Queue> readListFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException{
		List<Queue> queues  = new ArrayList<Queue>();
		
		// One Queue is built per row, keeping the order in which the query returns them.
		while (rs.next()) {
			
			Queue queue = parseElement(rs);
			queues.add(queue);
		}
		
		return queues;
	}

	
	/**
	 * Advances the cursor once: no row gives null, and any rows after the first are ignored.
	 */
	private Queue readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException{
		Queue queue = null;
		
		if (rs.next()) {
			
			queue = parseElement(rs);
		}
		
		return queue;
	}


	/**
	 * Maps the current row to a Queue, reading columns by label; the name is read first because it
	 * is the key for the two nested lookups below.
	 */
	private Queue parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
		// Fill the information of the queue
		Queue queue = new Queue(JDBCHelper.getString(rs, "name"));
		queue.setType(JDBCHelper.getString(rs, "type"));
		queue.setSlots(JDBCHelper.getInt(rs, "slots"));
		queue.setEnabled(JDBCHelper.getBoolean(rs, "enabled"));
		queue.setStarted(JDBCHelper.getBoolean(rs, "started"));
		queue.setPriority(JDBCHelper.getInt(rs, "priority"));
		queue.setTotal_jobs(JDBCHelper.getInt(rs, "total_jobs"));
		queue.setMax_running_jobs(JDBCHelper.getInt(rs, "max_running_jobs"));
		queue.setMax_queued_jobs_per_user(JDBCHelper.getInt(rs, "max_queued_jobs_per_user"));
		queue.setMax_walltime(JDBCHelper.getString(rs, "max_walltime"));
		queue.setIdle_shutdown_timeout(JDBCHelper.getLong(rs, "idle_shutdown_timeout"));
		
	
		//Get the parallel env list
		List<ParallelEnvironment > pe_list = readPEList(queue.getName());
		// readPEList always returns a list, empty when the queue has no links.
		queue.setPe_list(pe_list);

		//Get the user group list of Queue
		queue.setQueueUserGroups(Factories.persistence.createQueueUserGroupDAO().findByQueue(queue.getName()));
		
		return queue;
	}


	/**
	 * Read the parallel env list
	 * @param name
	 * @throws SQLException
	 * @throws RuntimeException
	 */
	private List<ParallelEnvironment> readPEList(String name) throws SQLException, RuntimeException, PersistenceException {
		List<ParallelEnvironment> pe_list = new ArrayList<ParallelEnvironment>();
		
		// Opens a second connection, separate from the caller's, so this lookup runs while the
		// caller's result set is still being read.
		Connection conn = JDBCHelper.getConnection();
		try {
		
		String selectStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_select");
		conn.setAutoCommit(false);
		PreparedStatement ps = conn.prepareStatement(selectStatement);
		ps.setString(1, name);
		
		ResultSet rs = ps.executeQuery();
		
		conn.commit();
		conn.setAutoCommit(true);
		
		while (rs.next()) {
			String pe_name = JDBCHelper.getString(rs, "pe_name");
			
			// Each link row triggers its own ParallelEnvironmentDAO lookup by name, and the list
			// holds whatever that find returns.
			ParallelEnvironment pe = Factories.persistence.createParallelEnvironmentDAO().find(pe_name);
			pe_list.add(pe);
		}
		
		JDBCHelper.close(rs, ps, conn);
		} finally {
			// Ensures the connection is closed when the query or a nested lookup throws.
			JDBCHelper.close(conn);
		}

		return pe_list;
		
	}

	/**
	 * Overwrites all scalar columns of the queue found by name, then replaces its parallel
	 * environment links: existing link rows are deleted and the current list is re-inserted, all
	 * in one transaction.
	 */
	@Override
	public void update(Queue queue) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("QUEUE_update");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			ps.setString(1, queue.getType());
			ps.setInt(2, queue.getSlots());
			ps.setBoolean(3, queue.isEnabled());
			ps.setBoolean(4, queue.isStarted());
			ps.setInt(5, queue.getPriority());
			ps.setInt(6, queue.getTotal_jobs());
			ps.setInt(7, queue.getMax_running_jobs());
			ps.setInt(8, queue.getMax_queued_jobs_per_user());
			ps.setString(9, queue.getMax_walltime());
			ps.setLong(10, queue.getIdle_shutdown_timeout());
			
			// The name binds to the last placeholder as the row key, so this method cannot rename
			// a queue.
			ps.setString(11, queue.getName());			

			ps.executeUpdate();
			JDBCHelper.close(ps);
			
			if (queue.getPe_list()!=null){
				List<ParallelEnvironment> pe_list = queue.getPe_list();
				
				// Delete-then-insert happens inside the same transaction, so a failed insert also
				// rolls back the deletion and the old links remain.
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, queue.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_insert");
				ps = conn.prepareStatement(createStatement);
				for (int i=0; i<pe_list.size(); i++){
					ps.setString(1, queue.getName());
					ps.setString(2, pe_list.get(i).getName());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);				
			}else{
				// Unlike create, a null list here still deletes every existing link, leaving the
				// queue with no parallel environments.
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, queue.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
			}
			
			conn.commit();
			conn.setAutoCommit(true);
			
			
			
		}catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			throw new PersistenceException(e);
			
		} catch (RuntimeException e) {
			
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(conn);
		}
		
	}

	/**
	 * Works like update but uses QUEUE_update_status and binds nine values without
	 * idle_shutdown_timeout, so that column keeps its stored value; the name moves to position 10,
	 * and the links are replaced in the same way.
	 */
	@Override
	public void updateStatus(Queue queue) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("QUEUE_update_status");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			ps.setString(1, queue.getType());
			ps.setInt(2, queue.getSlots());
			ps.setBoolean(3, queue.isEnabled());
			ps.setBoolean(4, queue.isStarted());
			ps.setInt(5, queue.getPriority());
			ps.setInt(6, queue.getTotal_jobs());
			ps.setInt(7, queue.getMax_running_jobs());
			ps.setInt(8, queue.getMax_queued_jobs_per_user());
			ps.setString(9, queue.getMax_walltime());
			
			ps.setString(10, queue.getName());			

			ps.executeUpdate();
			JDBCHelper.close(ps);
			
			if (queue.getPe_list()!=null){
				List<ParallelEnvironment> pe_list = queue.getPe_list();
				
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, queue.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_insert");
				ps = conn.prepareStatement(createStatement);
				for (int i=0; i<pe_list.size(); i++){
					ps.setString(1, queue.getName());
					ps.setString(2, pe_list.get(i).getName());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);				
			}else{
				createStatement = JDBCHelper.getSQLCode("QUEUE_PARALLEL_ENVIRONMENT_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, queue.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
			}
			
			conn.commit();
			conn.setAutoCommit(true);
			
			
			
		}catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			throw new PersistenceException(e);
			
		} catch (RuntimeException e) {
			
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(conn);
		}		
	}

	/**
	 * Changes only idle_shutdown_timeout for the queue with the given name; the scalar status
	 * columns and the link rows are left untouched.
	 */
	@Override
	public void updateConfig(Queue queue) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("QUEUE_update_config");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			ps.setLong(1, queue.getIdle_shutdown_timeout());
			
			ps.setString(2, queue.getName());			

			ps.executeUpdate();
			// Statement closed before commit; the finally block then closes only the connection.
			JDBCHelper.close(ps);			
			
			conn.commit();
			conn.setAutoCommit(true);
			
			
		}catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			throw new PersistenceException(e);
			
		} catch (RuntimeException e) {
			
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(conn);
		}		
		
	}

	/**
	 * Runs the single QUEUE_delete statement by name and issues nothing against the link rows; the
	 * affected row count is ignored, so an unknown name raises no error.
	 */
	@Override
	public void delete(String id) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("QUEUE_delete");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.setString(1, id);
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
			
		}catch (SQLException e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			
			throw new PersistenceException(e);
			
		} catch (RuntimeException e) {
			
			throw new RuntimeException(e);
		} finally {
			// Both the statement and the connection are closed on every path.
			JDBCHelper.close(ps, conn);
		}
	}

}
