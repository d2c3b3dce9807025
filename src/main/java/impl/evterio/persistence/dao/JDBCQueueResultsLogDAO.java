/*
 * Stores and reads QueueResultsLog rows through JDBC, opening one connection per call through
 * JDBCHelper and looking up every SQL text by key with JDBCHelper.getSQLCode. Every public method
 * runs the same sequence: fetch the SQL, open a connection, switch auto-commit off, bind
 * parameters by position, execute, commit, switch auto-commit back on, and close resources in a
 * finally block. Queries pass their result set to readElementsFromResultSet or
 * readElementFromResultSet, and both use parseElement to map each row. SQL errors are logged and
 * rethrown as PersistenceException, and runtime errors are logged and rethrown wrapped in a new
 * RuntimeException.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.QueueResultsLog;
import com.evterio.persistence.dao.QueueResultsLogDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDBCQueueResultsLogDAO implements QueueResultsLogDAO
{
	/**
	 * Shared by all methods; errors are logged at SEVERE with only their message, and only a
	 * failed rollback is logged with its stack trace.
	 */
	private static final Logger LOG = Logger.getLogger(JDBCQueueResultsLogDAO.class.getName());
	
	/**
	 * Inserts one row in its own transaction. The 21 values are bound in a fixed order, and the
	 * insert SQL under its key must expect them in exactly that order; the id is not among them.
	 * On an SQLException the statement is closed and, if a connection was opened, the transaction
	 * is rolled back. A failed rollback is only logged, so the original error still reaches the
	 * caller.
	 */
	@Override
	public void create(QueueResultsLog element) throws RuntimeException, EntityExistsException, PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		String createStatement = null;
		try
		{
			createStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_insert");
			conn = JDBCHelper.getConnection();
			// Auto-commit is off so the insert and the commit form one unit, and the rollback in
			// the catch block can undo a partial insert.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.setTimestamp(1, element.getTimestamp());
			ps.setString(2, element.getQueue_name());
			ps.setDouble(3, element.getPercentile_waiting_duration_time_ratio());
			ps.setDouble(4, element.getOperatingMonetaryCost());
			ps.setDouble(5, element.getReplacementCost());
			ps.setDouble(6, element.getCarbonFootprint());
			ps.setLong(7, element.getCumulative_time_idle());
			ps.setLong(8, element.getCumulative_time_exec());
			ps.setLong(9, element.getCumulative_time_off());
			ps.setLong(10, element.getCumulative_time_starting());
			ps.setLong(11, element.getCumulative_time_shuttingDown());
			ps.setLong(12, element.getCumulative_reconfigurations());
			ps.setDouble(13, element.getManufacturingIndirectEnergyCost_Wh());
			ps.setDouble(14, element.getManufacturingIndirectEnergyCost_euros());
			ps.setDouble(15, element.getManufacturingIndirectEnergyCost_co2());
			ps.setDouble(16, element.getCumulativeDirectEnergyCost_Wh());
			ps.setDouble(17, element.getCumulativeDirectEnergyCost_euros());
			ps.setDouble(18, element.getCumulativeDirectEnergyCost_co2());
			ps.setDouble(19, element.getCumulativeReplacementCost_euros());
			ps.setDouble(20, element.getCumulativeIndirectEnergyCost_Wh());
			ps.setDouble(21, element.getCumulativeIndirectEnergyCost_co2());
			ps.executeUpdate();
			// The statement is closed here on success and again in the catch block on failure,
			// because the finally block closes only the connection.
			JDBCHelper.close(ps);
			conn.commit();
			// Restores auto-commit so the connection does not leave this method with auto-commit
			// still off.
			conn.setAutoCommit(true);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			JDBCHelper.close(ps);
			// Rollback only if a connection has been created and module auto-commit is false
			if (conn != null) 
			{
                try 
                {
                	conn.rollback();	
                }
               	catch(SQLException e1) 
               	{
               		LOG.log(Level.SEVERE,e1.getMessage(),e1);
               	}
            }
			// The check runs after the rollback. If the driver's vendor code equals
			// JDBCHelper.DUPLICATED_KEY_CODE, the caller gets EntityExistsException and can tell
			// an existing row apart from other failures. Any other code becomes
			// PersistenceException.
			if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
				throw new EntityExistsException(e);
            throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			// A null element makes the first getter throw NullPointerException, which ends up here
			// and is wrapped. This path performs no rollback.
			throw new RuntimeException(e);
		}
		finally
		{
			// Only the connection is closed here, because ps was already closed in the try or
			// catch block.
			JDBCHelper.close(conn);
		}
	}

	/**
	 * Looks up one row by id and maps it with readElementFromResultSet. It returns null when no
	 * row matches, and maps only the first row if several match. A null id fails unboxing at
	 * setLong with NullPointerException, which the caller receives wrapped in a RuntimeException.
	 */
	@Override
	public QueueResultsLog find(Long id) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String selectStatement = null;
		QueueResultsLog resultsLog = null;
		try
		{
			selectStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_select");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setLong(1, id);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			resultsLog = readElementFromResultSet(rs);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			// Closes the result set, statement and connection together on both the normal and the
			// error path.
			JDBCHelper.close(rs,ps,conn);
		}
		return resultsLog;
	}

	/**
	 * Returns every row the select-all SQL yields, each mapped by parseElement. An empty table
	 * gives an empty list rather than null.
	 */
	@Override
	public List<QueueResultsLog> findAll() throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String selectStatement = null;
		List<QueueResultsLog> resultsLogs = null;
		try
		{
			selectStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_selectAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			resultsLogs = readElementsFromResultSet(rs);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}
		return resultsLogs;
	}
	
	/**
	 * Collects the "id" column of each row as a String through JDBCHelper.getString. The list is
	 * created before the query runs, so a query with no rows returns an empty list.
	 */
	@Override
	public List<String> findAllIDs() throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String selectStatement = null;
		List<String> resultsLogs = new ArrayList<String>();;
		try
		{
			selectStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_selectNamesAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			while(rs.next())
				resultsLogs.add(JDBCHelper.getString(rs,"id"));
			// Returning inside the try still runs the finally block, so the resources are closed
			// before the caller receives the list.
			return resultsLogs;
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}
	}

	/**
	 * Binds the same 21 values in the same positions as create, then the id at position 22, so the
	 * update SQL must take the id as its last placeholder. Failures roll back as in create, but
	 * there is no duplicate-key mapping here: every SQL error becomes PersistenceException. The
	 * affected-row count is ignored, so updating an id with no row completes without error.
	 */
	@Override
	public void update(QueueResultsLog element) throws RuntimeException, PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		String createStatement = null;
		try
		{	
			createStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_update");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.setTimestamp(1, element.getTimestamp());
			ps.setString(2, element.getQueue_name());
			ps.setDouble(3, element.getPercentile_waiting_duration_time_ratio());
			ps.setDouble(4, element.getOperatingMonetaryCost());
			ps.setDouble(5, element.getReplacementCost());
			ps.setDouble(6, element.getCarbonFootprint());
			ps.setLong(7, element.getCumulative_time_idle());
			ps.setLong(8, element.getCumulative_time_exec());
			ps.setLong(9, element.getCumulative_time_off());
			ps.setLong(10, element.getCumulative_time_starting());
			ps.setLong(11, element.getCumulative_time_shuttingDown());
			ps.setLong(12, element.getCumulative_reconfigurations());
			ps.setDouble(13, element.getManufacturingIndirectEnergyCost_Wh());
			ps.setDouble(14, element.getManufacturingIndirectEnergyCost_euros());
			ps.setDouble(15, element.getManufacturingIndirectEnergyCost_co2());
			ps.setDouble(16, element.getCumulativeDirectEnergyCost_Wh());
			ps.setDouble(17, element.getCumulativeDirectEnergyCost_euros());
			ps.setDouble(18, element.getCumulativeDirectEnergyCost_co2());
			ps.setDouble(19, element.getCumulativeReplacementCost_euros());
			ps.setDouble(20, element.getCumulativeIndirectEnergyCost_Wh());
			ps.setDouble(21, element.getCumulativeIndirectEnergyCost_co2());
			// The id goes last so it matches the final placeholder of the update SQL.
			ps.setLong(22, element.getId());
			ps.executeUpdate();
			JDBCHelper.close(ps);
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			JDBCHelper.close(ps);
			// Rollback only if a connection has been created and module auto-commit is false
			if (conn != null) 
			{
                try 
                {
                	conn.rollback();	
                }
               	catch(SQLException e1) 
               	{
               		LOG.log(Level.SEVERE,e1.getMessage(),e1);
               	}
            }
            throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(conn);
		}
	}

	/**
	 * Advances through the rows until next() returns false and maps each one with parseElement.
	 * Example: three matching rows give a three-element list, and zero rows give an empty list.
	 */
	private List<QueueResultsLog> readElementsFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException
	{
		List<QueueResultsLog> resultsLogs = new ArrayList<QueueResultsLog>();
		QueueResultsLog resultsLog;
		while(rs.next())
		{
			resultsLog = parseElement(rs);
			resultsLogs.add(resultsLog);
		}		
		return resultsLogs;
	}
	
	/**
	 * Calls next() once, so at most the first row is mapped, and the method returns null when the
	 * result set is empty.
	 */
	private QueueResultsLog readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException
	{
		QueueResultsLog resultsLog = null;
		if(rs.next())
		{
			resultsLog = parseElement(rs);
		}		
		return resultsLog;
	}
	
	/**
	 * Reads the row the cursor is currently on, so the caller must already have called next().
	 * Columns are fetched by name, which means their order in the select does not matter, but each
	 * name here must exist in the result. Values are converted through the JDBCHelper getters for
	 * each type.
	 */
	private QueueResultsLog parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException
	{
		QueueResultsLog resultsLog = new QueueResultsLog();
		resultsLog.setId(JDBCHelper.getInt(rs, "id"));
		resultsLog.setTimestamp(JDBCHelper.getTimestamp(rs,"timestamp"));
		resultsLog.setQueue_name(JDBCHelper.getString(rs, "queue_name"));
		resultsLog.setPercentile_waiting_duration_time_ratio(JDBCHelper.getDouble(rs, "percentile_waiting_duration_time_ratio"));
		resultsLog.setOperatingMonetaryCost(JDBCHelper.getDouble(rs, "operatingMonetaryCost"));
		resultsLog.setReplacementCost(JDBCHelper.getDouble(rs, "replacementCost"));
		resultsLog.setCarbonFootprint(JDBCHelper.getDouble(rs,"carbonFootprint"));
		resultsLog.setCumulative_time_idle(JDBCHelper.getLong(rs, "cumulative_time_idle"));
		resultsLog.setCumulative_time_exec(JDBCHelper.getLong(rs, "cumulative_time_exec"));
		resultsLog.setCumulative_time_off(JDBCHelper.getLong(rs, "cumulative_time_off"));
		resultsLog.setCumulative_time_starting(JDBCHelper.getLong(rs, "cumulative_time_starting"));
		resultsLog.setCumulative_time_shuttingDown(JDBCHelper.getLong(rs, "cumulative_time_shuttingDown"));
		resultsLog.setCumulative_reconfigurations(JDBCHelper.getLong(rs, "cumulative_reconfigurations"));		
		resultsLog.setManufacturingIndirectEnergyCost_Wh(JDBCHelper.getDouble(rs, "manufacturingIndirectEnergyCost_Wh"));
		resultsLog.setManufacturingIndirectEnergyCost_euros(JDBCHelper.getDouble(rs, "manufacturingIndirectEnergyCost_euros"));
		resultsLog.setManufacturingIndirectEnergyCost_co2(JDBCHelper.getDouble(rs, "manufacturingIndirectEnergyCost_co2"));
		resultsLog.setCumulativeDirectEnergyCost_Wh(JDBCHelper.getDouble(rs, "cumulativeDirectEnergyCost_Wh"));
		resultsLog.setCumulativeDirectEnergyCost_euros(JDBCHelper.getDouble(rs, "cumulativeDirectEnergyCost_euros"));
		resultsLog.setCumulativeDirectEnergyCost_co2(JDBCHelper.getDouble(rs, "cumulativeDirectEnergyCost_co2"));
		resultsLog.setCumulativeReplacementCost_euros(JDBCHelper.getDouble(rs, "cumulativeReplacementCost_euros"));
		resultsLog.setCumulativeIndirectEnergyCost_Wh(JDBCHelper.getDouble(rs, "cumulativeIndirectEnergyCost_Wh"));
		resultsLog.setCumulativeIndirectEnergyCost_co2(JDBCHelper.getDouble(rs, "cumulativeIndirectEnergyCost_co2"));
		return resultsLog;
	}

	/**
	 * Deletes the row with the given id. The affected-row count is ignored, so an id with no row
	 * completes silently. rs is never assigned and is still null when it is passed to close.
	 */
	@Override
	public void delete(Long id) throws RuntimeException, PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String createStatement = null;
		try
		{
			createStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_delete");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			// A null id fails unboxing here with NullPointerException, which is rethrown wrapped
			// in a RuntimeException.
			ps.setLong(1, id);
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}
	}

	/**
	 * Runs the delete-all SQL without parameters in one commit. The rows it removes are defined
	 * entirely by the SQL text under that key.
	 */
	@Override
	public void deleteAll() throws RuntimeException, PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String createStatement = null;
		try
		{
			createStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_deleteAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}	
	}

	/**
	 * Deletes rows in a time range, with begin bound to the first placeholder and end to the
	 * second. Whether the limits are inclusive depends on the SQL text under the key.
	 */
	@Override
	public void deleteAllOverPeriod(Timestamp begin, Timestamp end)	throws RuntimeException, PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String createStatement = null;
		try
		{
			createStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_deleteOverPeriod");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.setTimestamp(1, begin);
			ps.setTimestamp(2, end);
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}	
	}

	/**
	 * Binds the queue name first, then begin and end, so the SQL under this key must put the queue
	 * condition before the time range.
	 */
	@Override
	public void deleteByQueueOverPeriod(String queue_name, Timestamp begin, Timestamp end) throws RuntimeException, PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String createStatement = null;
		try {
			createStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_deleteByQueueOverPeriod");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.setString(1, queue_name);
			ps.setTimestamp(2, begin);
			ps.setTimestamp(3, end);
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}	
	}

	/**
	 * Uses the same parameter order as deleteByQueueOverPeriod (queue name, begin, end) and maps
	 * every matching row. It returns an empty list when nothing matches. Runtime errors are still
	 * wrapped and rethrown, even though only PersistenceException is declared.
	 */
	@Override
	public List<QueueResultsLog> findByQueueInterval(String queue_name, Timestamp begin, Timestamp end) throws PersistenceException 
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String selectStatement = null;
		List<QueueResultsLog> resultsLogs = null;
		try
		{
			selectStatement = JDBCHelper.getSQLCode("QUEUE_RESULTS_LOG_selectByQueueInterval");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, queue_name);
			ps.setTimestamp(2, begin);
			ps.setTimestamp(3, end);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			resultsLogs = readElementsFromResultSet(rs);
		}
		catch( SQLException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new PersistenceException(e);
		}
		catch(RuntimeException e)
		{
			LOG.log(Level.SEVERE,e.getMessage());
			throw new RuntimeException(e);
		}
		finally
		{
			JDBCHelper.close(rs,ps,conn);
		}
		return resultsLogs;
	}
}
