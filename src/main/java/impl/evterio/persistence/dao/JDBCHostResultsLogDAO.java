/*
 * Stores and loads per-host cumulative result records (times idle, executing, off, starting and
 * shutting down, reconfiguration counts, and energy, cost and CO2 figures) in a database through
 * JDBC. Each public method fetches its SQL text by key from JDBCHelper, opens its own connection,
 * runs one statement with auto-commit turned off, commits, and closes its resources in a finally
 * block. The only state shared between calls is the static logger. Reads map rows through
 * readElementFromResultSet or readElementsFromResultSet, and both hand each row to parseElement.
 * SQL failures become PersistenceException, or EntityExistsException for a duplicate key on
 * insert, while runtime exceptions are logged and rewrapped.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.HostResultsLog;
import com.evterio.persistence.dao.HostResultsLogDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance fields; every call gets a fresh connection from JDBCHelper and closes it
 * before returning.
 */
public class JDBCHostResultsLogDAO implements HostResultsLogDAO {
        
	/**
	 * Most handlers log only the exception message; stack traces are logged only when a rollback
	 * itself fails.
	 */
	private static final Logger LOG = Logger.getLogger(JDBCHostResultsLogDAO.class.getName());
	
	/**
	 * Inserts one row, binding host_name first and then the fifteen numeric columns, so the
	 * placeholders in the SQL stored under HOST_RESULTS_LOG_insert must follow this same order.
	 */
	@Override
	public void create(HostResultsLog element) throws RuntimeException, EntityExistsException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_RESULTS_LOG_insert");
			conn = JDBCHelper.getConnection();
			// Turning auto-commit off lets the insert be committed here, or rolled back in the
			// SQLException handler.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			// 1 - host_name
			ps.setString(1, element.getHost_name());
			// 2 - cumulative_time_idle
			ps.setLong(2, element.getCumulative_time_idle());
			// 3 - cumulative_time_exec
			ps.setLong(3, element.getCumulative_time_exec());
			// 4 - cumulative_time_off
			ps.setLong(4, element.getCumulative_time_off());
			// 5 - cumulative_time_starting
			ps.setLong(5, element.getCumulative_time_starting());
			// 6 - cumulative_time_shuttingDown
			ps.setLong(6, element.getCumulative_time_shuttingDown());
			// 7 - cumulative_reconfigurations
			ps.setLong(7, element.getCumulative_reconfigurations());
			// 8 - ManufacturingIndirectEnergyCost_Wh
			ps.setDouble(8, element.getManufacturingIndirectEnergyCost_Wh());
			// 9 - ManufacturingIndirectEnergyCost_euros
			ps.setDouble(9, element.getManufacturingIndirectEnergyCost_euros());
			// 10 - ManufacturingIndirectEnergyCost_co2
			ps.setDouble(10, element.getManufacturingIndirectEnergyCost_co2());
			// 11 - CumulativeDirectEnergyCost_Wh
			ps.setDouble(11, element.getCumulativeDirectEnergyCost_Wh());
			// 12 - CumulativeDirectEnergyCost_euros
			ps.setDouble(12, element.getCumulativeDirectEnergyCost_euros());
			// 13 - CumulativeDirectEnergyCost_co2
			ps.setDouble(13, element.getCumulativeDirectEnergyCost_co2());
			// 14 - CumulativeReplacementCost_euros
			ps.setDouble(14, element.getCumulativeReplacementCost_euros());
			// 15 - CumulativeIndirectEnergyCost_Wh
			ps.setDouble(15, element.getCumulativeIndirectEnergyCost_Wh());
			// 16 - CumulativeIndirectEnergyCost_co2
			ps.setDouble(16, element.getCumulativeIndirectEnergyCost_co2());
			// execut statement
			ps.executeUpdate(); 
			// The statement is closed before the commit, so the finally block only has the
			// connection left to close.
			JDBCHelper.close(ps);
			conn.commit();
			// Auto-commit is restored before JDBCHelper.close receives the connection, so it is
			// handed back in its default mode.
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// conn is still null if getConnection failed, and then there is nothing to roll back.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					// A failed rollback is only logged, so the caller still receives an exception
					// built from the original SQL error.
					LOG.log(Level.SEVERE, e2.getMessage(), e2);
				}
			}
			// The vendor error code is compared with JDBCHelper.DUPLICATED_KEY_CODE: an existing
			// row with the same key yields EntityExistsException, and any other SQL failure yields
			// PersistenceException.
			if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
				throw new EntityExistsException(e);
			else
				throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// The original exception becomes the cause of the new RuntimeException, so callers can
			// still inspect it.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on every failure path, so the connection is always passed to
			// JDBCHelper.close.
			JDBCHelper.close(conn);
		}
	}

	/**
	 * Looks up a single record by id and returns null when no row matches.
	 */
	@Override
	public HostResultsLog find(String id) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HostResultsLog resultsLog = null;
		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_RESULTS_LOG_select");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, id);
			rs = ps.executeQuery();
			// The commit comes after executeQuery, and the rows are read afterwards from the
			// still-open result set, which the finally block closes.
			conn.commit();
			conn.setAutoCommit(true);
			// Only the first row is mapped; any further rows returned by the query are ignored.
			resultsLog = readElementFromResultSet(rs);

		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return resultsLog;
	}

	/**
	 * Returns every stored record in the order the query yields them; with no rows the result is
	 * an empty list, not null.
	 */
	@Override
	public List<HostResultsLog> findAll() throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HostResultsLog> resultsLogs = null;
		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_RESULTS_LOG_selectAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			resultsLogs = readElementsFromResultSet(rs);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return resultsLogs;
	}

	/**
	 * The list is created before the try block, so a successful call returns an empty list rather
	 * than null when there are no rows.
	 */
	@Override
	public List<String> findAllIDs() throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> resultsLogs = new ArrayList<>();
		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_RESULTS_LOG_selectNamesAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			while (rs.next()) {
				// Reads a column labelled "id", so the SQL under HOST_RESULTS_LOG_selectNamesAll
				// must return a column with that label; parseElement reads host_name instead.
				resultsLogs.add(JDBCHelper.getString(rs, "id"));
			}
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return resultsLogs;
	}

	/**
	 * Overwrites the fifteen numeric columns of the row whose host_name matches the element's host
	 * name.
	 */
	@Override
	public void update(HostResultsLog element) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_RESULTS_LOG_update");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			// 1 - cumulative_time_idle
			ps.setLong(1, element.getCumulative_time_idle());
			// 2 - cumulative_time_exec
			ps.setLong(2, element.getCumulative_time_exec());
			// 3 - cumulative_time_off
			ps.setLong(3, element.getCumulative_time_off());
			// 4 - cumulative_time_starting
			ps.setLong(4, element.getCumulative_time_starting());
			// 5 - cumulative_time_shuttingDown
			ps.setLong(5, element.getCumulative_time_shuttingDown());

			// 6 - cumulative_reconfigurations
			ps.setLong(6, element.getCumulative_reconfigurations());
			// 7 - ManufacturingIndirectEnergyCost_Wh
			ps.setDouble(7, element.getManufacturingIndirectEnergyCost_Wh());
			// 8 - ManufacturingIndirectEnergyCost_euros
			ps.setDouble(8, element.getManufacturingIndirectEnergyCost_euros());
			// 9 - ManufacturingIndirectEnergyCost_co2
			ps.setDouble(9, element.getManufacturingIndirectEnergyCost_co2());
			// 10 - CumulativeDirectEnergyCost_Wh
			ps.setDouble(10, element.getCumulativeDirectEnergyCost_Wh());
			// 11 - CumulativeDirectEnergyCost_euros
			ps.setDouble(11, element.getCumulativeDirectEnergyCost_euros());
			// 12 - CumulativeDirectEnergyCost_co2
			ps.setDouble(12, element.getCumulativeDirectEnergyCost_co2());
			// 13 - CumulativeReplacementCost_euros
			ps.setDouble(13, element.getCumulativeReplacementCost_euros());
			// 14 - CumulativeIndirectEnergyCost_Wh
			ps.setDouble(14, element.getCumulativeIndirectEnergyCost_Wh());
			// 15 - CumulativeIndirectEnergyCost_co2
			ps.setDouble(15, element.getCumulativeIndirectEnergyCost_co2());

			// 16 - WHERE host_name == ?
			ps.setString(16, element.getHost_name());
			// execut statement
			ps.executeUpdate();
			JDBCHelper.close(ps);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					LOG.log(Level.SEVERE, e2.getMessage(), e2);
				}
			}
			// Unlike create, every SQL failure here, duplicate key included, becomes a
			// PersistenceException.
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(conn);
		}
	}

	/**
	 * Advances the cursor through every row and passes each one to parseElement, keeping the
	 * result set's order.
	 */
	private List<HostResultsLog> readElementsFromResultSet(ResultSet rs) throws SQLException, RuntimeException,
			PersistenceException {
		List<HostResultsLog> resultsLogs = new ArrayList<>();
		while (rs.next()) {
			HostResultsLog resultsLog = parseElement(rs);
			resultsLogs.add(resultsLog);
		}
		return resultsLogs;
	}

	// returns null if no results log has been found
	private HostResultsLog readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException,
			PersistenceException {
		HostResultsLog resultsLog = null;
		// A single rs.next() consumes at most one row; when it returns false the method returns
		// the initial null.
		if (rs.next()) {
			resultsLog = parseElement(rs);
		}
		return resultsLog;
	}

	/**
	 * Maps the row under the cursor by column label, so the caller must already have called
	 * rs.next() and received true; each field is read through JDBCHelper's typed getters.
	 */
	private HostResultsLog parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
			HostResultsLog resultsLog = new HostResultsLog();
			// host_name
			resultsLog.setHost_name(JDBCHelper.getString(rs, "host_name"));
			// cumulative_time_idle
			resultsLog.setCumulative_time_idle(JDBCHelper.getLong(rs, "cumulative_time_idle"));
			// cumulative_time_exec
			resultsLog.setCumulative_time_exec(JDBCHelper.getLong(rs, "cumulative_time_exec"));
			// cumulative_time_off
			resultsLog.setCumulative_time_off(JDBCHelper.getLong(rs, "cumulative_time_off"));
			// cumulative_time_starting
			resultsLog.setCumulative_time_starting(JDBCHelper.getLong(rs, "cumulative_time_starting"));
			// cumulative_time_shuttingDown
			resultsLog.setCumulative_time_shuttingDown(JDBCHelper.getLong(rs, "cumulative_time_shuttingDown"));
			// cumulative_reconfigurations
			resultsLog.setCumulative_reconfigurations(JDBCHelper.getLong(rs, "cumulative_reconfigurations"));
			// ManufacturingIndirectEnergyCost_Wh
			resultsLog.setManufacturingIndirectEnergyCost_Wh(JDBCHelper.getDouble(rs, "manufacturingIndirectEnergyCost_Wh"));
			// ManufacturingIndirectEnergyCost_euros
			resultsLog.setManufacturingIndirectEnergyCost_euros(JDBCHelper.getDouble(rs, "manufacturingIndirectEnergyCost_euros"));
			// ManufacturingIndirectEnergyCost_co2
			resultsLog.setManufacturingIndirectEnergyCost_co2(JDBCHelper.getDouble(rs, "manufacturingIndirectEnergyCost_co2"));
			// CumulativeDirectEnergyCost_Wh
			resultsLog.setCumulativeDirectEnergyCost_Wh(JDBCHelper.getDouble(rs, "cumulativeDirectEnergyCost_Wh"));
			// CumulativeDirectEnergyCost_euros
			resultsLog.setCumulativeDirectEnergyCost_euros(JDBCHelper.getDouble(rs, "cumulativeDirectEnergyCost_euros"));
			// CumulativeDirectEnergyCost_co2
			resultsLog.setCumulativeDirectEnergyCost_co2(JDBCHelper.getDouble(rs, "cumulativeDirectEnergyCost_co2"));
			// CumulativeReplacementCost_euros
			resultsLog.setCumulativeReplacementCost_euros(JDBCHelper.getDouble(rs, "cumulativeReplacementCost_euros"));
			// CumulativeIndirectEnergyCost_Wh
			resultsLog.setCumulativeIndirectEnergyCost_Wh(JDBCHelper.getDouble(rs, "cumulativeIndirectEnergyCost_Wh"));
			// CumulativeIndirectEnergyCost_co2
			resultsLog.setCumulativeIndirectEnergyCost_co2(JDBCHelper.getDouble(rs, "cumulativeIndirectEnergyCost_co2"));
		 return resultsLog;
	}
	
	/**
	 * Removes the record whose key equals id with a single executeUpdate, then commits.
	 */
	@Override
	public void delete(String id) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_RESULTS_LOG_delete");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);
			ps.setString(1, id);
			// The affected row count is ignored, so deleting an id with no stored row returns
			// normally.
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// This handler does not call rollback; the SQL error is logged and rethrown as a
			// PersistenceException.
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			// rs is never assigned in this method, so JDBCHelper.close receives null as its first
			// argument along with the statement and connection.
			JDBCHelper.close(rs, ps, conn);
		}
	}
}
