package impl.evterio.persistence.dao;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Job;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.model.User;
import com.evterio.persistence.dao.JobDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * JobDAO implementation using JDBC
 * 
 */
public class JDBCJobDAO implements JobDAO 
{

    /**
     * Returns every job of the named queue whose date falls in the given year and week. The year
     * and week are bound as strings, so their format must match what the JOB_selectByQueueYearWeek
     * SQL compares against. An empty match gives an empty list, never null.
     */
    @Override
	public List<Job> findByQueueYearWeek(String queuename, String year,
			String week) throws RuntimeException, PersistenceException {
		
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectByQueueYearWeek");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	ps.setString(1, queuename);
	    	ps.setString(2, year);
	    	ps.setString(3, week);
     
	    	rs = ps.executeQuery();
	    	
	    	// The commit happens before the rows are read. The ResultSet stays open because the
	    	// connection is only closed in the finally block, after readListFromResultSet has run.
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	// Each row triggers separate Queue, User and ParallelEnvironment lookups in
	    	// parseElement. A list of n jobs therefore costs up to 3n extra queries on other
	    	// connections while this result set is still open.
	    	jobs = readListFromResultSet(rs);
        } 
	    catch (SQLException e)
	    {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) {
	        // Any runtime failure, including the NumberFormatException from parsing, is rethrown
	        // wrapped in a new RuntimeException, with the original kept as its cause.
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}
	

	/**
	 * Same as the week lookup, but filtered by month through the JOB_selectByQueueYearMonth SQL.
	 * The month is passed as a string unchanged, with no 0-based shift here.
	 */
	@Override
	public List<Job> findByQueueYearMonth(String queuename, String year,
			String month) throws RuntimeException, PersistenceException {
		
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectByQueueYearMonth");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	ps.setString(1, queuename);
	    	ps.setString(2, year);
	    	ps.setString(3, month);
     
	    	rs = ps.executeQuery();
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	jobs = readListFromResultSet(rs);
	    	
	    } 
	    catch (SQLException e)
	    {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}
	
	
	/**
	 * Unlike the other month lookup, this one turns the year and month strings into timestamps
	 * before binding.
	 */
	@Override
	public List<Job> findByQueueYearMonthInterval(String queuename,
			String startYear, String startMonth, String endYear, String endMonth)
			throws RuntimeException, PersistenceException {
	
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectByQueueYearMonthInterval");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	
	    	ps.setString(1, queuename);
	    	
	    	// Calendar months are 0-based, so the month string is shifted down by one. For
	    	// example, "3" for March becomes 2. Day 1 makes each bound the first instant of that
	    	// month in the default time zone. A non-numeric year or month throws
	    	// NumberFormatException, which the RuntimeException handler wraps and rethrows.
	    	Calendar calStart = new GregorianCalendar(Integer.parseInt(startYear), Integer.parseInt(startMonth)-1, 1); //Months starts at 0
	    	Calendar calEnd = new GregorianCalendar(Integer.parseInt(endYear), Integer.parseInt(endMonth)-1, 1);
	    	
	    	// Both bounds are first-of-month instants. For example, start "2"/"1" and end "2"/"3"
	    	// give Feb 1 00:00 and Mar 1 00:00. Whether each bound is inclusive is decided by the
	    	// SQL under JOB_selectByQueueYearMonthInterval.
	    	Timestamp timeStart = new Timestamp(calStart.getTimeInMillis());
	    	Timestamp timeEnd = new Timestamp(calEnd.getTimeInMillis());
	    	
	    	ps.setTimestamp(2, timeStart);
	    	ps.setTimestamp(3, timeEnd);
	    		     
	    	rs = ps.executeQuery();		    	
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	jobs = readListFromResultSet(rs);
	    	
	    } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}

	/**
	 * The caller's timestamps are bound as given. A null bound is passed to the driver as SQL
	 * NULL, and the SQL decides what that matches.
	 */
	@Override
	public List<Job> findByQueueInterval(String queuename, Timestamp start, Timestamp end)
			throws RuntimeException, PersistenceException {
		
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectByQueueInterval");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	ps.setString(1, queuename);
	    	ps.setTimestamp(2, start);
	    	ps.setTimestamp(3, end);
	    	
	    	rs = ps.executeQuery();	    	
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	jobs = readListFromResultSet(rs);
	    	
	    } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}
	
	
	/**
	 * Inserts one job in its own transaction. The parameter order (1-15) must match the column
	 * order of the JOB_insert SQL.
	 */
	@Override
	public void create(final Job job)
			throws RuntimeException, EntityExistsException,
			PersistenceException {
		
		Connection conn = null;
	    PreparedStatement ps = null;
	    try 
	    {
	        String createStatement = JDBCHelper.getSQLCode("JOB_insert");
	        conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(createStatement);
	        ps.setString(1, job.getJobId());
	        ps.setString(2, job.getJobname());
	        
	        // A linked Queue object takes precedence over the stored queue_name, so the two can't
	        // disagree in the row. If both are null, the column is written as NULL.
	        if (job.getQueue() != null)
	        {
	        	ps.setString(3, job.getQueue().getName());
	        }
			else				
			{
				ps.setString(3, job.getQueue_name());	
			}
	        
	        // A linked User object takes precedence over the plain username field. The same rule
	        // is applied in update.
	        if(job.getUser() != null)
	        {
	        	ps.setString(4, job.getUser().getUsername());
	        }
			else				
			{
				ps.setString(4, job.getUsername());	
			}
	        
	        // Priority is written as a double but read back with getInt in parseElement. Any
	        // fractional part does not survive a round trip.
	        ps.setDouble(5, job.getPriority());
	        ps.setTimestamp(6, job.getSubmission_time());
	        ps.setTimestamp(7, job.getStart_time());
	        ps.setTimestamp(8, job.getEnd_time());
	        
	        // A job without a parallel environment stores NULL in pe_name. When the job is read
	        // back, find is then called with a null name.
	        if(job.getPe() != null)
			{
				ps.setString(9, job.getPe().getName());
			}
			else
			{
				ps.setString(9, null);
			}
	        
	        ps.setInt(10, job.getSlots());
	        ps.setInt(11, job.getExit_status());
	        
	        ps.setBoolean(12, job.isCompleted());
	        ps.setDouble(13, job.getUtime());
	        ps.setDouble(14, job.getStime());
	        ps.setDouble(15, job.getCputime());
	        
	        ps.executeUpdate();
	    	conn.commit();
	        conn.setAutoCommit(true);
	    } 
	    catch (SQLException e) 
	    {
	    	if (conn != null)
	    	{
	    		try
	    		{
	    			// A failure during rollback is ignored, so that the original insert error is
	    			// the one reported.
	    			conn.rollback();
	    		}
	    		catch(SQLException ex)
	    		{
	    			
	    		}
	    	}
	    	// Only the helper's duplicate-key error code maps to EntityExistsException. Any other
	    	// SQL error becomes a generic PersistenceException. The rollback above runs in both
	    	// cases.
	    	if(e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
	    		throw new EntityExistsException(e);
	    	else
	    		throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	        JDBCHelper.close(ps, conn);
	    }
	}
	
	/**
	 * Returns null when no row has this id. Only the first row is used if there are several.
	 */
	@Override
	public Job find(String id) throws RuntimeException,
			PersistenceException {
		
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		Job job = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_select");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	ps.setString(1, id);
     
	    	rs = ps.executeQuery();
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	job = readElementFromResultSet(rs);
        } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return job;		
	}
	
	@Override
	public List<Job> findAll() throws RuntimeException, PersistenceException
	{
		
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectAll");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
     
	    	rs = ps.executeQuery();
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	jobs = readListFromResultSet(rs);
        } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}
	

	/**
	 * Reads just the id column, with no lookups of related entities. An empty table gives an empty
	 * list.
	 */
	@Override
	public List<String> findAllIDs() throws RuntimeException,
			PersistenceException {
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<String> jobs = new ArrayList<String>();
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectJobIdAll");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
     
	    	rs = ps.executeQuery();
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	while(rs.next())
	    	{
	    		jobs.add(JDBCHelper.getString(rs, "jobId"));
	    	}
	    	return jobs;
        } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }

	}
	
	private List<Job> readListFromResultSet(ResultSet rs) throws SQLException  , RuntimeException,
			PersistenceException
	{
    	List<Job> jobs = new ArrayList<Job>();
    	
    	while(rs.next()){
    		Job job = parseElement(rs);
    		jobs.add(job);
    	}
    	
    	return jobs;
    	
	}
	
	/**
	 * Returns null when the result set has no rows. Any rows past the first are ignored.
	 */
	private Job readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
    	Job job = null;
    	
    	if(rs.next())
    	{
    		job = parseElement(rs);
    	}
    	
    	return job;
    }
	
	/**
	 * Builds a Job from the current row. It keeps both the resolved objects and the raw names, so
	 * a missing Queue or User still leaves the name readable.
	 */
	private Job parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
		Job job = new Job();
    	
    	job.setJobId(JDBCHelper.getString(rs, "jobId")); 
    	job.setJobname(JDBCHelper.getString(rs, "jobname"));
    	
    	String queue_name = JDBCHelper.getString(rs, "queue_name");
    	// This lookup runs through a separate DAO, outside this method's connection. Its result
    	// may be null if no queue with that name exists.
    	Queue queue = Factories.persistence.createQueueDAO().find(queue_name);

    	job.setQueue((queue));
    	job.setQueue_name(queue_name);
    	
    	String username = JDBCHelper.getString(rs, "user");
    	User user = Factories.persistence.createUserDAO().find(username);
    	

    	job.setUser((user));
    	job.setUsername(username);
    	
    	// Read as int even though it is written with setDouble.
    	job.setPriority(JDBCHelper.getInt(rs, "priority")); 
    	job.setSubmission_time(JDBCHelper.getTimestamp(rs,"submission_time"));
    	job.setStart_time(JDBCHelper.getTimestamp(rs,"start_time"));
    	job.setEnd_time(JDBCHelper.getTimestamp(rs,"end_time"));
    	
    	String pe_name = JDBCHelper.getString(rs, "pe_name");
    	ParallelEnvironment pe = Factories.persistence.createParallelEnvironmentDAO().find(pe_name);
    	
    	job.setPe((pe));
    	
    	job.setSlots(JDBCHelper.getInt(rs, "slots"));
    	job.setExit_status(JDBCHelper.getInt(rs, "exit_status"));
    	
    	job.setCompleted(JDBCHelper.getBoolean(rs, "completed"));
    	// The three time values are read as floats but stored with setDouble, so they may lose
    	// precision on a round trip.
    	job.setUtime(JDBCHelper.getFloat(rs, "utime"));
    	job.setStime(JDBCHelper.getFloat(rs, "stime"));
    	job.setCputime(JDBCHelper.getFloat(rs, "cputime"));
    
    	return job;
    }
	


	/**
	 * JOB_update takes the job fields first and the id last, as parameter 15. No row changes if
	 * the id is unknown, and no error is raised for that.
	 */
	@Override
	public void update(final Job job)
			throws RuntimeException, 
			PersistenceException {
		Connection conn = null;
	    PreparedStatement ps = null;
	    try 
	    {			
	        String createStatement = JDBCHelper.getSQLCode("JOB_update");
	        conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(createStatement);

	        ps.setString(1, job.getJobname());
	        
	        if (job.getQueue() != null)
	        {
	        	ps.setString(2, job.getQueue().getName());
	        }
			else				
			{
				ps.setString(2, job.getQueue_name());	
			}
	        
	        if(job.getUser() != null)
	        {
	        	ps.setString(3, job.getUser().getUsername());
	        }
			else				
			{
				ps.setString(3, job.getUsername());	
			}
	        
	        ps.setDouble(4, job.getPriority());
	        
	        ps.setTimestamp(5, job.getSubmission_time());
	        ps.setTimestamp(6, job.getStart_time());
	        ps.setTimestamp(7, job.getEnd_time());
	        
	        if(job.getPe() != null)
			{
				ps.setString(8, job.getPe().getName());
			}
			else
			{
				ps.setString(8, null);
			}
	        
	        ps.setInt(9, job.getSlots());
	        ps.setInt(10, job.getExit_status());
	        
	        ps.setBoolean(11, job.isCompleted());
	        ps.setDouble(12, job.getUtime());
	        ps.setDouble(13, job.getStime());
	        ps.setDouble(14, job.getCputime());
	        
	        // The id fills the WHERE clause and must stay the final parameter to match the SQL.
	        ps.setString(15, job.getJobId());
	        
	        ps.executeUpdate();
	    	conn.commit();
	        conn.setAutoCommit(true);
	    } 
	    catch (SQLException e) {
	    	if (conn != null)
	    	{
	    		try
	    		{
	    			conn.rollback();
	    		}
	    		catch(SQLException ex)
	    		{
	    			
	    		}
	    	}
	    	throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	        JDBCHelper.close(ps, conn);
	    }		
	}
	
	/**
	 * Deleting an unknown id changes no rows and raises no error.
	 */
	@Override
	public void delete(String id) throws RuntimeException,
			PersistenceException {
		Connection conn = null;
	    PreparedStatement ps = null;
	    try 
	    {			
	        String createStatement = JDBCHelper.getSQLCode("JOB_delete");
	        conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(createStatement);
	        ps.setString(1, id);
	    	
	        ps.executeUpdate();	        
	        
	        conn.commit();
	        conn.setAutoCommit(true);
		    } 
		    catch (SQLException e) 
		    {
		    	if (conn != null)
		    	{
		    		try
		    		{
		    			conn.rollback();
		    		}
		    		catch(SQLException ex)
		    		{
		    			
		    		}
		    	}
		    	throw new PersistenceException(e);
		    } 
		    catch (RuntimeException e) 
		    {
		        throw new RuntimeException(e);
		    }
		    finally 
		    {
		        JDBCHelper.close(ps, conn);
		    }
		}

	@Override
	public List<Job> findByUser(String user) throws RuntimeException,
			PersistenceException {
		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectByUser");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	ps.setString(1, user);
     
	    	rs = ps.executeQuery();
	    	
	    	conn.commit();
	    	conn.setAutoCommit(true);
        
	    	jobs = readListFromResultSet(rs);
        } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}


	
	@Override
	public List<Job> findByQueue(String queue_name) throws RuntimeException,
			PersistenceException {

		Connection conn = null; 
		PreparedStatement ps = null;
		ResultSet rs = null ;
		List<Job> jobs = null;
		
		try
		{   
			String selectStatement = JDBCHelper.getSQLCode("JOB_selectByQueue");
	    	
	    	conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(selectStatement);
	    	ps.setString(1, queue_name);
     
	    	rs = ps.executeQuery();
	    	
	    	conn.commit();
        	conn.setAutoCommit(true);
        
	    	jobs = readListFromResultSet(rs);
        } 
	    catch (SQLException e) {
	        throw new PersistenceException(e);
	    } 
	    catch (RuntimeException e) 
	    {
	        throw new RuntimeException(e);
	    }
	    finally 
	    {
	    	JDBCHelper.close(rs, ps, conn);
	    }	
		
		return jobs;		
	}

	/**
	 * Unlike insert, update and delete, this method does not roll back on failure. rs is never
	 * assigned and is only passed to close as null.
	 */
	@Override
	public void deleteAll() throws RuntimeException, PersistenceException {
		Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try 
	    {			
	        String createStatement = JDBCHelper.getSQLCode("JOB_deleteAll");
	        conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(createStatement);
	    	
	        ps.executeUpdate();	        
	        
	        conn.commit();
	        conn.setAutoCommit(true);
		    } 
		    catch (SQLException e) 
		    {
		    	throw new PersistenceException(e);
		    } 
		    catch (RuntimeException e) 
		    {
		        throw new RuntimeException(e);
		    }
		    finally 
		    {
            	JDBCHelper.close(rs, ps, conn);
		    }
		}

	/**
	 * Removes the jobs that JOB_deleteOverPeriod selects against the given time. That SQL decides
	 * which side of the bound is deleted. There is no rollback on failure.
	 */
	@Override
	public void deleteAllOverPeriod(Timestamp time) throws RuntimeException, PersistenceException {				
		Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try 
	    {			
	        String createStatement = JDBCHelper.getSQLCode("JOB_deleteOverPeriod");
	        conn = JDBCHelper.getConnection();
	    	conn.setAutoCommit(false);
	    	
	    	ps = conn.prepareStatement(createStatement);
	    	
	    	ps.setTimestamp(1, time);
	    	
	        ps.executeUpdate();	        
	        
	        conn.commit();
	        conn.setAutoCommit(true);
		    } 
		    catch (SQLException e) 
		    {
		    	throw new PersistenceException(e);
		    } 
		    catch (RuntimeException e) 
		    {
		        throw new RuntimeException(e);
		    }
		    finally 
		    {
		    	JDBCHelper.close(rs, ps, conn);
		    }
		}
}
