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

/**
 * Each operation takes its own connection from JDBCHelper and releases it in a finally block, so
 * no connection or statement outlives a single method call.
 */
public class JDBCCurrentJobDAO implements CurrentJobDAO {

    @Override
    public void create(CurrentJob job) throws RuntimeException, EntityExistsException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
        			String createStatement = JDBCHelper.getSQLCode("CURRENT_JOB_insert");
            conn = JDBCHelper.getConnection();
            // Auto-commit is switched off so the insert only becomes visible at the explicit
            // commit, and a failure can be rolled back.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);
            // 1 - jobId
            ps.setString(1, job.getJobId());
            // 2 - jobname
            ps.setString(2, job.getJobname());
            // 3 - queue
            if(job.getQueue()!=null) ps.setString(3, job.getQueue().getName());
            else ps.setString(3, job.getQueue_name());
            // 4 - user
            ps.setString(4, job.getUsername());
            // 5 - priority
            ps.setDouble(5, job.getPriority());
            // 6 - start_time
            ps.setTimestamp(6, job.getStart_time());
            // 7 - slots
            ps.setInt(7, job.getSlots());
            // 8 - utime
            ps.setDouble(8, job.getUtime());
            // 9 - stime
            ps.setDouble(9, job.getStime());
            // 10 - cputime
            ps.setDouble(10, job.getCputime());
            // 11 - status
            ps.setInt(11, job.getStatus());
            // execut statement
            ps.executeUpdate();
            conn.commit();
            // Auto-commit is restored before the connection is released, so the next user of the
            // connection is not left in manual-commit mode.
            conn.setAutoCommit(true);
        } catch(SQLException e) {
            // A failure during rollback is swallowed so that the original SQLException, with its
            // error code, is the one that gets classified and rethrown.
            if (conn != null) { try { conn.rollback(); } catch (SQLException e1) {} }
            // The error code is read from the original exception after the rollback attempt. The
            // rollback's own failure never affects which exception type is thrown.
            if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
                throw new EntityExistsException(e);
            else
                throw new PersistenceException(e);
        } catch(RuntimeException e) {
            // Runtime failures are wrapped in a new RuntimeException, so callers see the original
            // as the cause rather than the top-level exception.
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }
    }

    @Override
    public CurrentJob find(String id) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        CurrentJob job = null;
        try {
            String selectStatement = JDBCHelper.getSQLCode("CURRENT_JOB_select");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, id);
            rs = ps.executeQuery();
            // Commit is called right after the query has run, but rows are read afterwards from
            // the still-open ResultSet. Reading depends on the driver keeping cursors open across
            // a commit.
            conn.commit();
            conn.setAutoCommit(true);
            // Only the first row is used. If the statement returns more than one row, the rest are
            // ignored.
            job = readElementFromResultSet(rs);
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return job;
    }

    @Override
    public List<CurrentJob> findAll() throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CurrentJob> jobs = null;
        try {
        			String selectStatement = JDBCHelper.getSQLCode("CURRENT_JOB_selectAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            jobs = readListFromResultSet(rs);
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }
    
    @Override
    public List<String> findAllIDs() throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> jobs = new ArrayList<>();
        try {
            String selectStatement = JDBCHelper.getSQLCode("CURRENT_JOB_selectJobIdAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            while(rs.next()) {
                jobs.add(JDBCHelper.getString(rs, "jobId"));
            }
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }

    /**
     * Each row is parsed with parseElement, which runs a separate queue lookup per row. A result
     * of n jobs therefore opens n further queue queries.
     */
    private List<CurrentJob> readListFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
        List<CurrentJob> jobs = new ArrayList<>();
        while(rs.next()) {
            CurrentJob job = parseElement(rs);
            jobs.add(job);
        }
        return jobs;
    }

    // returns null if no job has been found
    private CurrentJob readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
        CurrentJob job = null;
        if(rs.next()) {
            job = parseElement(rs);
        }
        return job;
    }

    /**
     * Column names here must match those produced by every CURRENT_JOB select statement that feeds
     * this method.
     */
    private CurrentJob parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
        CurrentJob job = new CurrentJob();
        job.setJobId(JDBCHelper.getString(rs, "jobId"));
        job.setJobname(JDBCHelper.getString(rs, "jobname"));
        String queue_name = JDBCHelper.getString(rs, "queue_name");
        // The queue is looked up through its own DAO and connection while this result set is still
        // open, so parsing holds two connections at once.
        Queue queue = Factories.persistence.createQueueDAO().find(queue_name);
        job.setQueue(queue);
        // The raw queue name is kept as well, so the job can be written back even when the queue
        // lookup finds nothing.
        job.setQueue_name(queue_name);
        String username = JDBCHelper.getString(rs, "user");
        job.setUsername(username);
        // Priority is read as an int, although create and update write it with setDouble.
        job.setPriority(JDBCHelper.getInt(rs, "priority"));
        job.setStart_time(JDBCHelper.getTimestamp(rs, "start_time"));
        job.setSlots(JDBCHelper.getInt(rs, "slots"));
        // These times are read as floats but written with setDouble, so precision beyond float
        // range is lost on each round trip.
        job.setUtime(JDBCHelper.getFloat(rs, "utime"));
        job.setStime(JDBCHelper.getFloat(rs, "stime"));
        job.setCputime(JDBCHelper.getFloat(rs, "cputime"));
        job.setStatus(JDBCHelper.getInt(rs, "status"));
        return job;
    }

    @Override
    public void update(CurrentJob job) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("CURRENT_JOB_update");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);
            // 1 - jobname
            ps.setString(1, job.getJobname());
            // 2 - queue
            if(job.getQueue()!=null) ps.setString(2, job.getQueue().getName());
            else ps.setString(2, job.getQueue_name());
            // 3 - user
            ps.setString(3, job.getUsername());
            // 4 - priority
            ps.setDouble(4, job.getPriority());
            // 5 - start_time
            ps.setTimestamp(5, job.getStart_time());
            // 6 - slots
            ps.setInt(6, job.getSlots());
            // 7 - utime
            ps.setDouble(7, job.getUtime());
            // 8 - stime
            ps.setDouble(8, job.getStime());
            // 9 - cputime
            ps.setDouble(9, job.getCputime());
            // 10 - status
            ps.setInt(10, job.getStatus());
            // 11 - WHERE jobId == ?
            ps.setString(11, job.getJobId());
            // execut statement
            ps.executeUpdate();
            conn.commit();
            conn.setAutoCommit(true);
        } catch(SQLException e) {
            // As in create, a failing rollback is ignored and the original error is rethrown.
            if (conn != null) { try { conn.rollback(); } catch (SQLException e1) {} }
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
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
            String createStatement = JDBCHelper.getSQLCode("CURRENT_JOB_delete");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);
            ps.setString(1, id);
            ps.executeUpdate();
            conn.commit();
            conn.setAutoCommit(true);
        } catch(SQLException e) {
            if (conn != null) { try { conn.rollback(); } catch (SQLException e1) {} }
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }
    }
    
    @Override
    public List<CurrentJob> findByUser(String user) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CurrentJob> jobs = null;
        try {
        			String selectStatement = JDBCHelper.getSQLCode("CURRENT_JOB_selectByUser");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, user);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            jobs = readListFromResultSet(rs);
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }
    
    @Override
    public List<CurrentJob> findByQueue(String queue_name) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CurrentJob> jobs = null;
        try {
        			String selectStatement = JDBCHelper.getSQLCode("CURRENT_JOB_selectByQueue");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queue_name);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            jobs = readListFromResultSet(rs);
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
    }

	@Override
	public List<CurrentJob> findQueuedJobs() throws RuntimeException, PersistenceException {
		Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CurrentJob> jobs = null;
        try {
        			String selectStatement = JDBCHelper.getSQLCode("CURRENT_JOB_selectQueued");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            jobs = readListFromResultSet(rs);
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return jobs;
	}
   
}
