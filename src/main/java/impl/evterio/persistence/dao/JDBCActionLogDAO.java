/*
 * Stores, reads and deletes action-log records in a relational database through plain JDBC, with
 * each public method opening its own connection, running one named SQL statement and closing
 * everything before it returns. The SQL text is looked up by key from JDBCHelper, so the order of
 * the parameters bound here must match the placeholders in that text. Every method turns off
 * auto-commit, commits after the statement and then turns auto-commit back on. SQL failures become
 * PersistenceException, or EntityExistsException on a duplicate key during insert. Runtime
 * failures are logged and rethrown wrapped in a new RuntimeException. Rows are turned into
 * ActionLog objects by one shared parser, so reads by id and full listings map columns the same
 * way.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.ActionLog;
import com.evterio.persistence.dao.ActionLogDAO;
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

/**
 * A JDBC implementation of the ActionLogDAO interface
 */
public class JDBCActionLogDAO implements ActionLogDAO {

    /**
     * Shared by all methods; failures are logged at SEVERE, mostly with the message only, so stack
     * traces appear only for failed rollbacks.
     */
    private static final Logger LOG =
            Logger.getLogger(JDBCActionLogDAO.class.getName());


    /**
     * Inserts one action log; the id is not bound, so any id on the object is ignored and the
     * database side must supply it.
     */
    @Override
    public void create(ActionLog action)
            throws RuntimeException, EntityExistsException,
            PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {

            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_insert");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            // Auto-commit is turned off so the insert only takes effect at the explicit commit,
            // which lets the catch block roll it back.
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            // Bind order is timestamp, hostname, action code, reason; it must match the
            // placeholder order in the ACTION_LOG_insert text.
            ps.setTimestamp(1, action.getTimestamp());
            ps.setString(2, action.getHostname());
            ps.setInt(3, action.getAction());
            ps.setString(4, action.getReason());

            ps.executeUpdate();
            // The statement is closed before the commit here; on the failure path it is not
            // reached, and the finally block only closes the connection.
            JDBCHelper.close(ps);

            // Commit changes
            conn.commit();
            // Auto-commit is restored before the connection is handed to JDBCHelper.close, so
            // later users of that connection see the usual mode.
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            if (conn != null) {
                try {
                    // Rollback is tried only if a connection was obtained; if it also fails, that
                    // second error is logged with its stack trace and the first one is still the
                    // one reported.
                    conn.rollback();
                } catch (SQLException e2) {
                    LOG.log(Level.SEVERE, e2.getMessage(), e2);
                }
            }

            // Handle duplicated-keys error from DBMS
            if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
                // For example, inserting a row whose key already exists makes the driver report
                // DUPLICATED_KEY_CODE, and the caller gets EntityExistsException after the
                // rollback.
                throw new EntityExistsException(e);
            }

            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            // The original exception becomes the cause. A PersistenceException thrown from the
            // sibling SQLException block is not caught here, because Java catch clauses do not
            // catch each other's throws.
            throw new RuntimeException(e);
        } finally {
            // Runs on both success and failure, so the connection is released even when an
            // exception escapes.
            JDBCHelper.close(conn);
        }
    }

    /**
     * Returns the action log with the given id, or null when no row matches.
     */
    @Override
    public ActionLog find(Long id)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        ActionLog actionLog = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_select");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            // A null id fails here when unboxed to long; the NullPointerException goes to the
            // RuntimeException handler and is wrapped.
            ps.setLong(1, id);
            rs = ps.executeQuery();

            // The query is committed before its rows are read; the result set is only read
            // afterwards, while the connection is still open.
            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve action log (if exists)
            actionLog = readElementFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            // Closes result set, statement and connection together, whether or not reading
            // succeeded.
            JDBCHelper.close(rs, ps, conn);
        }
        return actionLog;
    }

    @Override
    public List<ActionLog> findAll()
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<ActionLog> actionLogs = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_selectAll");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve action logs
            actionLogs = readElementsFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return actionLogs;
    }

    /**
     * Collects one string per row from the ACTION_LOG_selectNamesAll query; an empty table yields
     * an empty list, not null.
     */
    @Override
    public List<String> findAllIDs()
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<String> actionLogs = new ArrayList<String>();


        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_selectNamesAll");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve names
            while (rs.next()) {
                // Reads the "name" column, so the query text must return a column with that label.
                String name = JDBCHelper.getString(rs, "name");
                actionLogs.add(name);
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
        return actionLogs;
    }

    /**
     * Overwrites timestamp, hostname, action and reason of the row whose id matches the object's
     * id.
     */
    @Override
    public void update(ActionLog action)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {

            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_update");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            ps.setTimestamp(1, action.getTimestamp());
            ps.setString(2, action.getHostname());
            ps.setInt(3, action.getAction());
            ps.setString(4, action.getReason());
            // The id is bound last, as parameter 5, after the four column values; the WHERE
            // condition in ACTION_LOG_update must therefore come after the SET placeholders.
            ps.setLong(5, action.getId());

            ps.executeUpdate();
            JDBCHelper.close(ps);

            // Commit changes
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
            // Update has no duplicate-key branch, so every SQL error, including key clashes,
            // reaches the caller as PersistenceException.
            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(conn);
        }

    }

    /**
     * Walks the whole result set and parses each row; no rows gives an empty list.
     */
    private List<ActionLog> readElementsFromResultSet(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        List<ActionLog> actionLogs = new ArrayList<ActionLog>();

        while (rs.next()) {

            ActionLog actionLog = parseElement(rs);
            actionLogs.add(actionLog);
        }
        return actionLogs;
    }

    /**
     * Reads at most the first row; any further rows are left unread, and an empty result gives
     * null.
     */
    private ActionLog readElementFromResultSet(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        ActionLog actionLog = null;

        if (rs.next()) {
            actionLog = parseElement(rs);
        }
        return actionLog;
    }

    /**
     * Maps the columns id, timestamp, hostname, action and reason onto a new ActionLog; the column
     * labels must match the select statements.
     */
    private ActionLog parseElement(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        ActionLog actionLog = new ActionLog();
        actionLog.setId(JDBCHelper.getLong(rs, "id"));
        actionLog.setTimestamp(JDBCHelper.getTimestamp(rs, "timestamp"));
        actionLog.setHostname(JDBCHelper.getString(rs, "hostname"));
        actionLog.setAction(JDBCHelper.getInt(rs, "action"));
        actionLog.setReason(JDBCHelper.getString(rs, "reason"));

        return actionLog;
    }

    /**
     * Deletes the row with the given id; a missing id simply affects no rows and raises no error
     * here.
     */
    @Override
    public void delete(Long id)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_delete");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            ps.setLong(1, id);

            ps.executeUpdate();

            // Commit changes
            conn.commit();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            // Failures are logged and wrapped without an explicit rollback; the connection is then
            // closed in the finally block.
            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
    }

    /**
     * Runs ACTION_LOG_deleteAll with no parameters, removing whatever rows that statement selects
     * in one transaction.
     */
    @Override
    public void deleteAll()
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_deleteAll");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);

            ps.executeUpdate();

            // Commit changes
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

    /**
     * Deletes the logs in a time window; whether each end of the window is included depends on the
     * comparison written in ACTION_LOG_deleteOverPeriod.
     */
    @Override
    public void deleteAllOverPeriod(Timestamp start, Timestamp end)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("ACTION_LOG_deleteOverPeriod");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            // Start is bound as parameter 1 and end as parameter 2, so swapping the arguments
            // changes which rows match.
            ps.setTimestamp(1, start);
            ps.setTimestamp(2, end);

            ps.executeUpdate();

            // Commit changes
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
}
