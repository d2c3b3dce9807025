/*
 * Keeps the table of current jobs in a relational database through plain JDBC, with one connection
 * and one named SQL statement per public call. Writes bind a job's fields in a fixed order and
 * take the queue name from the attached Queue object when there is one. Reads run a query, commit,
 * and then pass the rows to a shared parser, which sets the queue name and also loads the matching
 * Queue through the queue DAO that Factories supplies. Each method runs in a manual transaction:
 * auto-commit off, commit, auto-commit back on. Failed writes are rolled back, SQL errors become
 * PersistenceException (EntityExistsException for duplicate keys on insert), and runtime errors
 * are logged and wrapped in a new RuntimeException.
 */
package impl.evterio.persistence.dao;

import com.evterio.infrastructure.Factories;
import com.evterio.model.CurrentJob;
import com.evterio.model.Queue;
import com.evterio.persistence.dao.CurrentJobDAO;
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
 * JDBC implementation of the CurrentJobDAO interface
 */
public class JDBCCurrentJobDAO implements CurrentJobDAO {

    /**
     * Failures are logged at SEVERE here before being rethrown, so each error shows up both in the
     * log and in the caller's exception.
     */
    private static final Logger LOG =
            Logger.getLogger(JDBCCurrentJobDAO.class.getName());


    /**
     * Inserts one job row with its id supplied by the caller as parameter 1, unlike generated
     * keys.
     */
    @Override
    public void create(CurrentJob job)
            throws RuntimeException, EntityExistsException,
                   PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {

            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_insert");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            // Manual commit mode lets the catch block undo a partly applied insert with rollback.
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            ps.setString(1, job.getJobId());
            ps.setString(2, job.getJobname());

            // The attached Queue object's name takes precedence over the stored queue name. For
            // example, a job whose Queue is named "short" but whose queue_name field says "long"
            // is saved under "short"; only when no Queue is attached is the queue_name field used.
            if (job.getQueue() != null) {
                ps.setString(3, job.getQueue().getName());
            } else {
                ps.setString(3, job.getQueue_name());
            }
            ps.setString(4, job.getUsername());
            // Parameters 5 to 11 are priority, start time, slots, user time, system time, CPU time
            // and status, in the order the CURRENT_JOB_insert text expects.
            ps.setDouble(5, job.getPriority());
            ps.setTimestamp(6, job.getStart_time());
            ps.setInt(7, job.getSlots());
            ps.setDouble(8, job.getUtime());
            ps.setDouble(9, job.getStime());
            ps.setDouble(10, job.getCputime());
            ps.setInt(11, job.getStatus());

            ps.executeUpdate();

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

            // Handle duplicated-keys error from DBMS
            if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
                // The rollback above has already run when this is thrown, so the duplicate job
                // leaves nothing behind.
                throw new EntityExistsException(e);
            }

            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            // Closes statement and connection on every path; the insert opens no result set.
            JDBCHelper.close(ps, conn);
        }

    }

    /**
     * Looks a job up by its string id and returns null when no row matches.
     */
    @Override
    public CurrentJob find(String id)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        CurrentJob job = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_select");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, id);
            rs = ps.executeQuery();

            // The commit comes before the rows are parsed; the result set is read afterwards,
            // while the connection is still open.
            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve job (if exists)
            job = readElementFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return job;
    }

    /**
     * Returns every row of CURRENT_JOB_selectAll as parsed jobs, each with its Queue looked up, or
     * an empty list when none exist.
     */
    @Override
    public List<CurrentJob> findAll()
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<CurrentJob> jobs = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_selectAll");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve jobs
            jobs = readListFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }

    /**
     * Returns just the job ids, without parsing whole rows or loading queues.
     */
    @Override
    public List<String> findAllIDs()
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Obtain all job ids into a list
        List<String> jobs = new ArrayList<String>();

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_selectJobIdAll");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve job ids
            while (rs.next()) {
                // The column is read by the label "jobId", which the query text must produce.
                String jobId = JDBCHelper.getString(rs, "jobId");
                jobs.add(jobId);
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
        return jobs;
    }

    /**
     * Parses every remaining row; each one costs one queue lookup in parseElement, so long lists
     * mean as many extra lookups.
     */
    private List<CurrentJob> readListFromResultSet(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        List<CurrentJob> jobs = new ArrayList<CurrentJob>();

        while (rs.next()) {

            CurrentJob job = parseElement(rs);
            jobs.add(job);
        }
        return jobs;
    }

    /**
     * Parses only the first row if there is one, otherwise returns null.
     */
    private CurrentJob readElementFromResultSet(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        CurrentJob job = null;

        if (rs.next()) {
            job = parseElement(rs);
        }
        return job;
    }

    /**
     * Builds a CurrentJob from the current row; the column labels used here must match all the
     * select statements of this class.
     */
    private CurrentJob parseElement(ResultSet rs)
            throws SQLException, RuntimeException, PersistenceException {

        CurrentJob job = new CurrentJob();
        job.setJobId(JDBCHelper.getString(rs, "jobId"));
        job.setJobname(JDBCHelper.getString(rs, "jobname"));
        String queue_name = JDBCHelper.getString(rs, "queue_name");
        // A separate queue DAO is created and queried for every parsed row; its failure propagates
        // out of this method and is handled by the caller's catch blocks.
        Queue queue = Factories.persistence.createQueueDAO().find(queue_name);
        job.setQueue(queue);
        // The name read from the row is stored too, so the job keeps its queue name even when the
        // lookup returns no Queue.
        job.setQueue_name(queue_name);
        // The user name comes from a column labelled "user".
        String username = JDBCHelper.getString(rs, "user");
        job.setUsername(username);
        job.setPriority(JDBCHelper.getDouble(rs, "priority"));
        job.setStart_time(JDBCHelper.getTimestamp(rs, "start_time"));
        job.setSlots(JDBCHelper.getInt(rs, "slots"));
        job.setUtime(JDBCHelper.getDouble(rs, "utime"));
        job.setStime(JDBCHelper.getDouble(rs, "stime"));
        job.setCputime(JDBCHelper.getDouble(rs, "cputime"));
        job.setStatus(JDBCHelper.getInt(rs, "status"));

        return job;
    }

    /**
     * Rewrites all stored fields of the job whose id matches; the id itself is never changed.
     */
    @Override
    public void update(CurrentJob job)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_update");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            ps.setString(1, job.getJobname());

            // The same precedence as in create applies: the attached Queue's name wins over the
            // queue_name field.
            if (job.getQueue() != null) {
                ps.setString(2, job.getQueue().getName());
            } else {
                ps.setString(2, job.getQueue_name());
            }
            ps.setString(3, job.getUsername());
            ps.setDouble(4, job.getPriority());
            ps.setTimestamp(5, job.getStart_time());
            ps.setInt(6, job.getSlots());
            ps.setDouble(7, job.getUtime());
            ps.setDouble(8, job.getStime());
            ps.setDouble(9, job.getCputime());
            ps.setInt(10, job.getStatus());
            // The job id is parameter 11, after the ten column values, matching a WHERE condition
            // placed after the SET list in CURRENT_JOB_update.
            ps.setString(11, job.getJobId());

            ps.executeUpdate();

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

            // No duplicate-key mapping here; any SQL error during update becomes
            // PersistenceException after the rollback.
            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }

    }

    /**
     * Removes the job with the given id; unlike the deletes in the action-log DAO, a failure here
     * is rolled back before it is wrapped.
     */
    @Override
    public void delete(String id)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            // Obtain statement to execute
            String createStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_delete");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(createStatement);
            ps.setString(1, id);

            ps.executeUpdate();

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
            throw new PersistenceException(e);

        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }
    }

    /**
     * Selects the jobs bound to the given user string, returning an empty list when there are
     * none.
     */
    @Override
    public List<CurrentJob> findByUser(String user)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<CurrentJob> jobs = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_selectByUser");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, user);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve jobs
            jobs = readListFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }

    /**
     * Filters by the queue name as a plain string, so a queue that no longer exists can still
     * match rows.
     */
    @Override
    public List<CurrentJob> findByQueue(String queue_name)
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<CurrentJob> jobs = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_selectByQueue");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queue_name);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve jobs
            jobs = readListFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }

    /**
     * Which jobs count as queued is decided entirely by the CURRENT_JOB_selectQueued text; no
     * parameter is bound.
     */
    @Override
    public List<CurrentJob> findQueuedJobs()
            throws RuntimeException, PersistenceException {

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<CurrentJob> jobs = null;

        try {
            // Obtain statement to execute
            String selectStatement =
                    JDBCHelper.getSQLCode("CURRENT_JOB_selectQueued");

            // Obtain connection to database
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            // Execute statement
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Retrieve jobs
            jobs = readListFromResultSet(rs);

        } catch (SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }
}
