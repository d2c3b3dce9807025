/*
 * Stores and reads queue status log records in a relational database over JDBC. The SQL text for
 * each statement is looked up by key through JDBCHelper. Each public method takes its own
 * connection from JDBCHelper and turns auto-commit off. It then binds parameters by position,
 * executes, commits, restores auto-commit and closes its resources in a finally block. Query
 * results pass through readElementsFromResultSet or readElementFromResultSet, which both hand row
 * mapping to parseElement, so the column names live in one place. SQLExceptions are logged and
 * wrapped as PersistenceException, or EntityExistsException on a duplicate key in create; runtime
 * exceptions are logged and rethrown inside a new RuntimeException.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.QueueStatusLog;
import com.evterio.persistence.dao.QueueStatusLogDAO;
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
 * Holds no per-call state: the only field is the static logger, and every connection, statement
 * and result set is a local variable created and closed within one method call.
 */
public class JDBCQueueStatusLogDAO implements QueueStatusLogDAO {

    /**
     * Shared by every method; the catch blocks log only the exception message, while the full
     * exception travels as the cause of the wrapper that is thrown.
     */
    private static final Logger LOG = Logger.getLogger(JDBCQueueStatusLogDAO.class.getName());

    /**
     * Inserts a object into database
     *
     */
    @Override
    public void create(QueueStatusLog element)
            throws RuntimeException, EntityExistsException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            // The insert binds exactly nine parameters in this order: timestamp, queue name, then
            // seven counts. No id is bound, so the statement stored under this key must use the
            // same placeholder order and count.
            String createStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_insert");

            conn = JDBCHelper.getConnection();
            // With auto-commit off, the insert becomes permanent only at the commit below. A
            // SQLException thrown before then is undone by the rollback in the catch block.
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            
            ps.setTimestamp(1, element.getTimestamp());
            ps.setString   (2, element.getQueuename());
            ps.setInt      (3, element.getRunning_hosts());
            ps.setInt      (4, element.getExecuting_job_hosts());
            ps.setInt      (5, element.getRunning_idle_hosts());
            ps.setInt      (6, element.getRunning_slots());
            ps.setInt      (7, element.getUsed_slots());
            ps.setInt      (8, element.getRequested_slots());
            ps.setInt      (9, element.getExecuting_jobs());

            ps.executeUpdate();

            JDBCHelper.close(ps);
            
            conn.commit();
            // Auto-commit is switched back on before the connection is handed to JDBCHelper.close
            // in the finally block.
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

            // The vendor error code is compared with the helper's duplicate-key constant. A row
            // that collides with an existing key becomes EntityExistsException, and any other SQL
            // error becomes PersistenceException; in both cases the rollback above has already
            // run.
            if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
                throw new EntityExistsException(e);
            } else {
                throw new PersistenceException(e);
            }

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            // For example, a null element raises NullPointerException at the first getter; it is
            // logged and rethrown wrapped, so callers find the original as the cause.
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on every failure path, so the connection is closed whichever
            // exception is thrown.
            JDBCHelper.close(conn);
        }

    }

    /**
     * Retrieves an object from database by its ID
     *
     */
 @Override
 public QueueStatusLog find(Long id) throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        QueueStatusLog StatusLog = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_select");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);

            // The id is a Long unboxed by setLong, so a null id throws NullPointerException here,
            // which ends up in the RuntimeException catch.
            ps.setLong(1, id);

            rs = ps.executeQuery();

            // The commit happens before the rows are read on the next line; the result set stays
            // open until the finally block closes it.
            conn.commit();
            conn.setAutoCommit(true);

            // Returns null when no row matches; if the query yields several rows, only the first
            // is mapped.
            StatusLog = readElementFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            // Closes result set, statement and connection together in one helper call.
            JDBCHelper.close(rs, ps, conn);
        }

        return StatusLog;

    }

    /**
     * Retrieves all objects from database
     *
     */
    @Override
    public List<QueueStatusLog> findAll() throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<QueueStatusLog> StatusLogs = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_selectAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);

            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Yields an empty list, not null, when the query returns no rows.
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
public List<String> findAllIDs() throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Created up front, so an empty query result returns an empty list.
        List<String> StatusLogs = new ArrayList<String>();

        try {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_selectNamesAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);

            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            while (rs.next()) {
                // Ids are read here as strings through getString, while parseElement reads the
                // same column as a long.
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

    /**
     * Updates a object into database
     *
     */
    @Override
    public void update(QueueStatusLog element) throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_update");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            
            // Parameters 1 to 9 follow the same order as in create; the update statement must keep
            // its placeholders in that order.
            ps.setTimestamp(1, element.getTimestamp());
            ps.setString   (2, element.getQueuename());
            ps.setInt      (3, element.getRunning_hosts());
            ps.setInt      (4, element.getExecuting_job_hosts());
            ps.setInt      (5, element.getRunning_idle_hosts());
            ps.setInt      (6, element.getRunning_slots());
            ps.setInt      (7, element.getUsed_slots());
            ps.setInt      (8, element.getRequested_slots());
            ps.setInt      (9, element.getExecuting_jobs());
            
            // The id is bound last, as parameter 10, and identifies the row to change.
            ps.setLong     (10, element.getId());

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

            // Unlike create, there is no duplicate-key check here: every SQL failure becomes
            // PersistenceException after the rollback.
            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(conn);
        }

    }

    /**
     * Reads elements from a results set object
     */
    private List<QueueStatusLog> readElementsFromResultSet(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        // Advances the cursor to the end, mapping one object per row, and keeps the rows in the
        // order the query returned them.
        List<QueueStatusLog> statusLogs = new ArrayList<QueueStatusLog>();
        while (rs.next()) {
            QueueStatusLog statusLog = parseElement(rs);
            statusLogs.add(statusLog);
        }
        return statusLogs;
    }

    /**
     * Reads one object from a results set object
     */
    private QueueStatusLog readElementFromResultSet(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        QueueStatusLog statusLog = null;
        // Moves the cursor once; a result with no rows gives null.
        if (rs.next()) {
           statusLog = parseElement(rs);
        }
        return statusLog;

    }

    /**
     * Parses the current row into an object
     */
    private QueueStatusLog parseElement(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        // Maps the row the cursor currently points at, so the caller must already have called
        // next() with a true result.
        QueueStatusLog statusLog = new QueueStatusLog();

        // These column names must match what each select statement returns. For example, the
        // column "queue_name" fills the queuename property.
        statusLog.setId(JDBCHelper.getLong(rs, "id"));
        statusLog.setTimestamp(JDBCHelper.getTimestamp(rs, "timestamp"));
        statusLog.setQueuename(JDBCHelper.getString(rs, "queue_name"));
        statusLog.setRunning_hosts(JDBCHelper.getInt(rs, "running_hosts"));
        statusLog.setExecuting_job_hosts(JDBCHelper.getInt(rs, "executing_job_hosts"));
        statusLog.setRunning_idle_hosts(JDBCHelper.getInt(rs, "running_idle_hosts"));
        statusLog.setRunning_slots(JDBCHelper.getInt(rs, "running_slots"));
        statusLog.setUsed_slots(JDBCHelper.getInt(rs, "used_slots"));
        statusLog.setRequested_slots(JDBCHelper.getInt(rs, "requested_slots"));
        statusLog.setExecuting_jobs(JDBCHelper.getInt(rs, "executing_jobs"));
        
        return statusLog;
    }

     /**
     * Removes an object into database
     *
     */
 @Override
 public void delete(Long id) throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_delete");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);

            // Only the id is bound. The affected-row count from executeUpdate is not checked, so
            // deleting an id that does not exist completes without error.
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
            String createStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_deleteAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            // Takes no parameters; what is removed is decided entirely by the statement stored
            // under the deleteAll key.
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
 public void deleteAllOverPeriod(Timestamp begin, Timestamp end) throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_deleteOverPeriod");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            // The start timestamp fills the first placeholder and the end timestamp the second, so
            // the stored statement must list them in that order.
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
 public void deleteByQueueOverPeriod(String queue_name, Timestamp begin, Timestamp end) throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_deleteByQueueOverPeriod");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            // The queue name comes first, then the start and end timestamps, as placeholders 1 to
            // 3.
            ps.setString(1, queue_name);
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
public List<QueueStatusLog> findByQueueInterval(String queue_name, Timestamp begin, Timestamp end)throws PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<QueueStatusLog> StatusLogs = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_selectByQueueInterval");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);
            
            // Uses the same binding order as deleteByQueueOverPeriod: queue name, begin, end. If
            // nothing matches, the result is an empty list.
            ps.setString(1, queue_name);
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
            // Although the method declares only PersistenceException, runtime failures are still
            // logged and rethrown wrapped, as in the other methods.
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }

        return StatusLogs;

    }

@Override
public List<QueueStatusLog> findLastTwoQueueLogs(String queue_name)throws PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<QueueStatusLog> StatusLogs = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_STATUS_LOG_selectLastTwoLogsByQueueInterval");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);
            
            // Only the queue name is bound. How many rows come back, and in what order, is set by
            // the stored statement.
            ps.setString(1, queue_name);          

            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Every row the statement yields is returned in the order received; this method does
            // not itself limit the list to two entries.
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

}
