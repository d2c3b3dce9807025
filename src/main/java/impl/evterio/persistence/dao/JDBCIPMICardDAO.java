/*
 * Stores and loads IPMI card records (card address, hostname, username, password) over JDBC, with
 * the card address used as the identifier for find, delete and update. Each public method takes a
 * new connection from JDBCHelper, looks up its SQL by key, turns off auto-commit, runs the
 * statement, commits and turns auto-commit back on, then closes everything in finally. Rows become
 * IPMICard objects through parseElement, which is called by readElementFromResultSet for single
 * lookups and by readListFromResultSet for lists. Nothing is logged here: SQL errors are wrapped
 * in PersistenceException, or in EntityExistsException for a duplicate key on insert.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.IPMICard;
import com.evterio.persistence.dao.IPMICardDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCIPMICardDAO implements IPMICardDAO {

	@Override
	public void create(IPMICard ipmiCard) throws RuntimeException,
			EntityExistsException, PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("IPMICARD_insert");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// Binds card address, hostname, username and password in that order; parseElement
			// reads the same columns by name, not by position.
			ps.setString(1, ipmiCard.getCard_address());
			ps.setString(2, ipmiCard.getHostname());
			ps.setString(3, ipmiCard.getUsername());
			ps.setString(4, ipmiCard.getPassword());
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			// A rollback is tried only if a connection was obtained, and a failure of the rollback
			// itself is ignored so the original error is what gets thrown.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			// The duplicate-key error code, for example from a second insert that breaks a unique
			// key, is reported as EntityExistsException; any other SQL error becomes
			// PersistenceException.
			if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
				throw new EntityExistsException(e);
			}
			throw new PersistenceException(e);

		} catch (RuntimeException e) {
			throw new RuntimeException(e);

		} finally {
			// The statement and the connection are both closed here on every path, so the catch
			// blocks do not close them.
			JDBCHelper.close(ps, conn);
		}

	}

	@Override
	public IPMICard find(String id) throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		IPMICard ipmiCard = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("IPMICARD_select");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			ps.setString(1, id);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			// Null when no card has the given address; only the first matching row is used.
			ipmiCard = readElementFromResultSet(rs);

		} catch (SQLException e) {
			throw new PersistenceException(e);

		} catch (RuntimeException e) {
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return ipmiCard;
	}

	@Override
	public List<IPMICard> findAll() throws RuntimeException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<IPMICard> ipmiCards = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("IPMICARD_selectAll");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			ipmiCards = readListFromResultSet(rs);

		} catch (SQLException e) {
			throw new PersistenceException(e);

		} catch (RuntimeException e) {
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return ipmiCards;
	}

	@Override
	public List<String> findAllIDs() throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Created up front, so the method returns an empty list when there are no cards.
		List<String> ipmiCards = new ArrayList<String>();

		try {
			String selectStatement = JDBCHelper
					.getSQLCode("IPMICARD_selectAddressAll");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			while (rs.next()) {
				// Collects only the card_address column of each row, in the order returned.
				ipmiCards.add(JDBCHelper.getString(rs, "card_address"));
			}

		} catch (SQLException e) {
			throw new PersistenceException(e);

		} catch (RuntimeException e) {
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return ipmiCards;
	}

	private List<IPMICard> readListFromResultSet(ResultSet rs)
			throws SQLException {
		List<IPMICard> ipmiCards = new ArrayList<IPMICard>();
		while (rs.next()) {
			IPMICard ipmiCard = parseElement(rs);
			ipmiCards.add(ipmiCard);
		}
		return ipmiCards;
	}

	private IPMICard readElementFromResultSet(ResultSet rs) throws SQLException {

		IPMICard ipmiCard = null;
		if (rs.next()) {
			ipmiCard = parseElement(rs);
		}

		return ipmiCard;
	}

	private IPMICard parseElement(ResultSet rs) throws SQLException {

		// The constructor takes address, username, password, hostname, which is not the order used
		// when binding the insert; keep this call in line with the IPMICard constructor.
		IPMICard ipmiCard = new IPMICard(JDBCHelper.getString(rs,
				"card_address"), JDBCHelper.getString(rs, "username"),
				JDBCHelper.getString(rs, "password"), JDBCHelper.getString(rs,
						"hostname") );

		return ipmiCard;
	}

	@Override
	public void update(IPMICard ipmiCard) throws RuntimeException,
			PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("IPMICARD_update");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// The card address is bound last, as the fourth parameter, after the hostname,
			// username and password values; the stored update has to match this order.
			ps.setString(1, ipmiCard.getHostname());
			ps.setString(2, ipmiCard.getUsername());
			ps.setString(3, ipmiCard.getPassword());
			ps.setString(4, ipmiCard.getCard_address());
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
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
			JDBCHelper.close(ps, conn);
		}
	}

	@Override
	public void delete(String id) throws RuntimeException, PersistenceException {

		Connection conn = null;
		PreparedStatement ps = null;

		try {
			String createStatement = JDBCHelper.getSQLCode("IPMICARD_delete");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(createStatement);

			// The card address is the only parameter; on failure the transaction is rolled back
			// before the error is wrapped.
			ps.setString(1, id);
			ps.executeUpdate();

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException e) {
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
			JDBCHelper.close(ps, conn);
		}

	}

	@Override
	public List<IPMICard> findByHost(String hostname) throws RuntimeException,
			PersistenceException {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<IPMICard> ipmiCards = null;

		try {
			String selectStatement = JDBCHelper.getSQLCode("IPMICARD_selectByHost");

			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);

			ps.setString(1, hostname);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);

			// Returns every card whose hostname matches, or an empty list when there are none.
			ipmiCards = readListFromResultSet(rs);

		} catch (SQLException e) {
			throw new PersistenceException(e);

		} catch (RuntimeException e) {
			throw new RuntimeException(e);

		} finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return ipmiCards;
	}

}
