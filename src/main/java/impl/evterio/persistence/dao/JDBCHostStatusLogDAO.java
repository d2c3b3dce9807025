/*
 * Reads and writes host status log rows (id, timestamp, host name, status) over JDBC. Each public
 * method takes a new connection from JDBCHelper, looks up its SQL text by key, binds parameters by
 * position and runs inside a manual transaction: auto-commit off, then commit, then auto-commit
 * back on. Read methods hand the result set to readElementFromResultSet or
 * readElementsFromResultSet, and both build objects through parseElement. An SQLException is
 * logged and rethrown as PersistenceException; create turns the duplicate-key error code into
 * EntityExistsException instead. The static logger is the only state the methods share.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.HostStatusLog;
import com.evterio.persistence.dao.HostStatusLogDAO;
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

public class JDBCHostStatusLogDAO implements HostStatusLogDAO {

	/**
	 * One logger for the whole class; every catch block logs the failure message at SEVERE before
	 * rethrowing.
	 */
	private static final Logger LOG = Logger.getLogger(JDBCHostStatusLogDAO.class
			.getName());

	@Override
	public void create(HostStatusLog element) throws RuntimeException,
			EntityExistsException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			// The SQL text is looked up by key, so the parameter order bound below has to match
			// the placeholders of the statement stored under that key.
			String createStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_insert");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// Only timestamp, host name and status are bound, in that order; no id is passed, so
			// any id the new row gets comes from the stored statement or the database.
			ps.setTimestamp(1, element.getTimestamp());
			ps.setString(2, element.getHost_name());
			ps.setInt(3, element.getStatus());

			ps.executeUpdate();

			// On success the statement is closed here, before commit, because the finally block
			// closes only the connection.
			JDBCHelper.close(ps);

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {

			LOG.log(Level.SEVERE, e.getMessage());
			// Closes the statement on the failure path too, since the early close above was
			// skipped when an earlier step threw.
			JDBCHelper.close(ps);
			
			// conn is still null if the failure came before getConnection returned, so a rollback
			// is tried only when there is a connection.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					// A failed rollback is only logged, so the caller still receives the original
					// insert error.
					LOG.log(Level.SEVERE, e2.getMessage(), e2);
				}
			}
			// If the driver reports the duplicate-key code, for example on a second insert of a
			// row that breaks a unique key, the caller gets EntityExistsException; any other SQL
			// error becomes PersistenceException.
			if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
				throw new EntityExistsException(e);
			}
			throw new PersistenceException(e);

		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// The runtime exception is wrapped in a new RuntimeException with the original as its
			// cause, and no rollback is tried on this path.
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(conn);
		}
	}

	@Override
	public HostStatusLog find(Long id) throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays null when the query returns no row, so find returns null for an unknown id.
		HostStatusLog StatusLog = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_select");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			ps.setLong(1, id);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			// Only the first row is mapped: looking up id 7 gives the row for 7, or null if there
			// is none.
			StatusLog = readElementFromResultSet(rs);

		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return StatusLog;
	}

	@Override
	public List<HostStatusLog> findAll() throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HostStatusLog> StatusLogs = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_selectAll");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			// Returns an empty list, not null, when the table has no rows.
			StatusLogs = readElementsFromResultSet(rs);

		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return StatusLogs;
	}

	@Override
	public List<String> findAllIDs() throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The list is created before the query runs, so an empty table gives an empty list.
		List<String> StatusLogs = new ArrayList<String>();

		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_selectNamesAll");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			while (rs.next()) {
				// Each value comes from the id column of the statement stored under this key, read
				// as a string.
				StatusLogs.add(JDBCHelper.getString(rs, "id"));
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
		return StatusLogs;
	}

	@Override
	public void update(HostStatusLog element) throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_update");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			ps.setTimestamp(1, element.getTimestamp());
			ps.setString(2, element.getHost_name());
			ps.setInt(3, element.getStatus());
			// The id is the fourth parameter, after the three column values, so the stored update
			// must put its row-matching placeholder last.
			ps.setLong(4,  element.getId());
			ps.executeUpdate();

			JDBCHelper.close(ps);

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// Closed here for the same reason as in create: the success path closes the statement
			// before commit, and finally closes only the connection.
			JDBCHelper.close(ps);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					LOG.log(Level.SEVERE, e2.getMessage(), e2);
				}
			}
			// Unlike create, no error code is checked, so every SQL failure becomes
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
	 * Maps every remaining row in the order the database returns them; a result with no rows gives
	 * an empty list.
	 */
	private List<HostStatusLog> readElementsFromResultSet(ResultSet rs)
			throws SQLException, RuntimeException, PersistenceException {
		List<HostStatusLog> statusLogs = new ArrayList<HostStatusLog>();

		while (rs.next()) {
			HostStatusLog statusLog = parseElement(rs);
			statusLogs.add(statusLog);
		}
		return statusLogs;
	}

	/**
	 * Advances the cursor only once, so extra rows are ignored and null means no row matched.
	 */
	private HostStatusLog readElementFromResultSet(ResultSet rs)
			throws SQLException, RuntimeException, PersistenceException {

		HostStatusLog statusLog = null;
		if (rs.next()) {
			statusLog = parseElement(rs);
		}

		return statusLog;
	}

	/**
	 * Reads the row the cursor is on, by column label, so the caller must already have called next
	 * and found a row.
	 */
	private HostStatusLog parseElement(ResultSet rs) throws SQLException,
			RuntimeException, PersistenceException {

		HostStatusLog statusLog = new HostStatusLog();
		statusLog.setId(JDBCHelper.getLong(rs, "id"));
		statusLog.setTimestamp(JDBCHelper.getTimestamp(rs, "timestamp"));
		statusLog.setHost_name(JDBCHelper.getString(rs, "host_name"));
		statusLog.setStatus(JDBCHelper.getInt(rs, "status"));


		return statusLog;
	}

	@Override
	public void delete(Long id) throws RuntimeException, PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_delete");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// The single parameter is the id. A failure here is logged and wrapped without a
			// rollback call, and the connection is then closed in finally.
			ps.setLong(1, id);
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
	}
	
	@Override
	public void deleteAll() throws RuntimeException, PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_deleteAll");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// No parameters are bound, so which rows are removed depends entirely on the statement
			// stored under this key.
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
	}

	@Override
	public void deleteAllOverPeriod(Timestamp begin, Timestamp end)
			throws RuntimeException, PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_deleteOverPeriod");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// Parameter 1 is begin and parameter 2 is end; swapping the arguments swaps their
			// roles in the stored statement.
			ps.setTimestamp(1, begin);
			ps.setTimestamp(2, end);
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		
	}

	@Override
	public void deleteByHostOverPeriod(String host_name, Timestamp begin, Timestamp end)
			throws RuntimeException, PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_deleteByHostOverPeriod");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// The host name comes first, then the begin and end of the period, which is the order
			// the stored statement expects.
			ps.setString(1,  host_name);
			ps.setTimestamp(2, begin);
			ps.setTimestamp(3, end);
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		
	}
	
	
	@Override
	public List<HostStatusLog> findByHostInterval(String host_name, Timestamp begin, Timestamp end) throws PersistenceException {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HostStatusLog> StatusLogs = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_selectByHostInterval");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			// Binds host name, begin and end in the same order as deleteByHostOverPeriod; if no
			// log matches, the list comes back empty.
			ps.setString(1,  host_name);
			ps.setTimestamp(2, begin);
			ps.setTimestamp(3, end);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			StatusLogs = readElementsFromResultSet(rs);

		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return StatusLogs;
	}

	@Override
	public HostStatusLog findLastHostLog(String host_name) throws PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HostStatusLog StatusLog = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("HOST_STATUS_LOG_selectLastLogByHost");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			// readElementFromResultSet keeps only the first row, so which log counts as the last
			// one depends on the ordering in the stored statement; a host with no logs gives null.
			ps.setString(1,  host_name);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			StatusLog = readElementFromResultSet(rs);

		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return StatusLog;
	}

}
