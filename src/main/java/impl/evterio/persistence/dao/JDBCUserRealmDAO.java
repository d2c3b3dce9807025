/*
 * Stores and reads user realm rows, each a username, password and integer security group, through
 * JDBC. Every public method looks up its SQL by key from JDBCHelper, opens a connection, turns
 * autocommit off, runs one prepared statement, commits, restores autocommit and closes its
 * resources in finally. Query methods turn rows into UserRealm objects through
 * readElementFromResultSet or readListFromResultSet, and both hand the column mapping to
 * parseElement. SQL failures are logged and rethrown as PersistenceException, except in create,
 * where a duplicate key becomes EntityExistsException, and in delete, where they become
 * RuntimeException.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.UserRealm;
import com.evterio.persistence.dao.UserRealmDAO;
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

public class JDBCUserRealmDAO implements UserRealmDAO {

	/**
	 * Shared by all instances; errors are logged at SEVERE with only their message, except
	 * rollback failures, which also carry the stack trace.
	 */
	private static final Logger LOG = Logger.getLogger(JDBCUserRealmDAO.class.getName());

	public JDBCUserRealmDAO() {
	}

	@Override
	public void create(UserRealm userRealm) throws RuntimeException,
			EntityExistsException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("USER_REALM_insert");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(createStatement);
			// Bind order follows the insert SQL's placeholders: username first, then password,
			// then security group.
			ps.setString(1, userRealm.getUsername());
			ps.setString(2, userRealm.getPassword());
			ps.setInt(3, userRealm.getSecurityGroup());

			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// A failure after the connection opened is rolled back so no partial insert stays
			// pending; a failed rollback is only logged and the original error is still thrown.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					LOG.log(Level.SEVERE, e2.getMessage(), e2);
				}
			}
			// The vendor error code picks the exception: if it equals
			// JDBCHelper.DUPLICATED_KEY_CODE, as for a row whose key already exists, the caller
			// gets EntityExistsException; any other code gives PersistenceException.
			if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
				throw new EntityExistsException(e);
			} else {
				throw new PersistenceException(e);
			}
		} catch (RuntimeException e) {
			// Runtime errors are logged and wrapped in a new RuntimeException, so the original
			// becomes its cause.
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on every exception path, releasing the statement and connection.
			JDBCHelper.close(ps, conn);
		}
	}

	@Override
	public UserRealm find(String id) throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays null when the query finds no row, and that null is what the caller receives.
		UserRealm userRealm = null;
		try {
			String selectStatement = JDBCHelper.getSQLCode("USER_REALM_select");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, id);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			userRealm = readElementFromResultSet(rs);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return userRealm;
	}

	@Override
	public List<UserRealm> findAll() throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<UserRealm> usersRealm = null;
		try {
			String selectStatement = JDBCHelper
					.getSQLCode("USER_REALM_selectAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			// On success this is a list, empty rather than null when the query returns no rows.
			usersRealm = readListFromResultSet(rs);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return usersRealm;
	}

	@Override
	public List<String> findAllIDs() throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Created up front, so a query with no rows returns an empty list instead of null.
		List<String> usersRealm = new ArrayList<String>();
		try {
			String selectStatement = JDBCHelper
					.getSQLCode("USER_REALM_selectNamesAll");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			while (rs.next()) {
				// Only the username column is read; no full UserRealm is built for these rows.
				usersRealm.add(JDBCHelper.getString(rs, "username"));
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
		return usersRealm;
	}

	/**
	 * Walks every remaining row and builds one UserRealm per row, keeping the result order.
	 */
	private List<UserRealm> readListFromResultSet(ResultSet rs)
			throws SQLException {
		List<UserRealm> usersRealm = new ArrayList<UserRealm>();
		while (rs.next()) {
			UserRealm userRealm = this.parseElement(rs);
			usersRealm.add(userRealm);
		}
		return usersRealm;
	}

	/**
	 * Returns null when the result set has no row; otherwise only the first row is mapped and any
	 * others are ignored.
	 */
	private UserRealm readElementFromResultSet(ResultSet rs)
			throws SQLException {
		UserRealm userRealm = null;
		if (rs.next()) {
			userRealm = this.parseElement(rs);
		}
		return userRealm;
	}

	/**
	 * Maps the current row by column name; the caller must already have moved the cursor onto a
	 * row with next().
	 */
	private UserRealm parseElement(ResultSet rs) throws SQLException {
		UserRealm userRealm = new UserRealm();
		userRealm.setUsername(JDBCHelper.getString(rs, "username"));
		userRealm.setPassword(JDBCHelper.getString(rs, "password"));
		userRealm.setSecurityGroup(JDBCHelper.getInt(rs, "securityGroup"));
		return userRealm;
	}

	@Override
	public void update(UserRealm userRealm) throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("USER_REALM_update");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(createStatement);
			// Unlike create, the username fills the third placeholder, after the new password and
			// group, matching the update SQL's order rather than the insert's.
			ps.setString(1, userRealm.getPassword());
			ps.setInt(2, userRealm.getSecurityGroup());
			ps.setString(3, userRealm.getUsername());

			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			// Same rollback as in create, but every SQL error becomes PersistenceException;
			// duplicate keys are not singled out here.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					LOG.log(Level.SEVERE, e2.getMessage(), e2);
				}
			}
			throw new PersistenceException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(ps, conn);
		}
	}

	/**
	 * Declares no checked persistence exception, so SQL errors are rolled back and rethrown
	 * unchecked as RuntimeException.
	 */
	@Override
	public void delete(String id) throws RuntimeException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String createStatement = JDBCHelper.getSQLCode("USER_REALM_delete");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(createStatement);
			ps.setString(1, id);

			// Execute the update
			ps.executeUpdate();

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
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			LOG.log(Level.SEVERE, e.getMessage());
			throw new RuntimeException(e);
		} finally {
			JDBCHelper.close(ps, conn);
		}
	}
}
