/*
 * Maps Job records between a relational table and Job objects through JDBC. Each public method
 * opens its own connection from JDBCHelper, runs one SQL statement looked up by key, and closes
 * the statement, result set and connection in a finally block. Statements run with auto-commit
 * switched off, followed by a commit and a return to auto-commit. Query methods hand their result
 * set to readListFromResultSet or readElementFromResultSet, which build each Job through
 * parseElement; parseElement resolves the queue, user and parallel environment through other DAOs
 * from Factories.persistence. SQL errors surface as PersistenceException (EntityExistsException
 * for a duplicate key on insert), and runtime errors are logged and rewrapped in a new
 * RuntimeException.
 */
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EvteRioAPI
 * JDBCJobDAO.java
 */
public class JDBCJobDAO implements JobDAO
{

	/**
	 * Shared by all methods. Most handlers log only the exception message at SEVERE, while
	 * findAllShort and the rollback handlers also pass the exception, so its stack trace is
	 * recorded.
	 */
	private static final Logger LOG = Logger.getLogger( JDBCJobDAO.class.getName() );

	/**
	 * Year and week are bound as plain strings, so their format must match whatever
	 * JOB_selectByQueueYearWeek compares them against. When no rows match, the result is an empty
	 * list, because readListFromResultSet always creates one.
	 */
	@Override
	public List<Job> findByQueueYearWeek(String queuename, String year, String week) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			// The SQL text is fetched by key rather than written inline, so the three placeholder
			// positions bound below must match that stored statement.
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectByQueueYearWeek" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, queuename );
			ps.setString( 2, year );
			ps.setString( 3, week );
			rs = ps.executeQuery();
			// Commits the read transaction opened by setAutoCommit(false) and restores auto-commit
			// before the connection reaches JDBCHelper.close.
			conn.commit();
			conn.setAutoCommit( true );

			// Rows become Job objects only here, and parseElement runs three further DAO lookups
			// for each row, so the cost grows with the number of rows returned.
			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			// The SQLException is logged without its stack trace and rethrown as the checked
			// PersistenceException from the throws clause.
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			// Runtime failures, including those raised inside the nested DAO lookups in
			// parseElement, are wrapped in a fresh RuntimeException, so callers find the original
			// as its cause.
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			// Runs on success and after either catch rethrows, so the resources are handed to
			// close on every path; any of the three may still be null if the failure came early.
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Same pattern as the year/week query, with the month bound as a string at position 3 of
	 * JOB_selectByQueueYearMonth.
	 */
	@Override
	public List<Job> findByQueueYearMonth(String queuename, String year, String month) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectByQueueYearMonth" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, queuename );
			ps.setString( 2, year );
			ps.setString( 3, month );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Unlike the year/week and year/month queries, which pass strings straight through, this
	 * method turns the year/month strings into timestamps before binding them.
	 */
	@Override
	public List<Job> findByQueueYearMonthInterval(String queuename, String startYear, String startMonth, String endYear, String endMonth)
	throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectByQueueYearMonthInterval" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, queuename );

			// Calendar months are zero-based, hence the minus one: startMonth "3" becomes Calendar
			// month 2 (March), with the day fixed at 1 and the time at midnight in the default
			// time zone. The calendar is lenient, so "13" rolls over to January of the following
			// year. A non-numeric string makes parseInt throw NumberFormatException, which the
			// RuntimeException handler wraps.
			Calendar calStart = new GregorianCalendar( Integer.parseInt( startYear ), Integer.parseInt( startMonth ) - 1, 1 );
			// The end bound is likewise the first instant of endMonth, not its last day, so how
			// much of that month is included depends on the comparison in the stored SQL.
			Calendar calEnd = new GregorianCalendar( Integer.parseInt( endYear ), Integer.parseInt( endMonth ) - 1, 1 );

			// getTimeInMillis gives the epoch milliseconds of that local midnight, and Timestamp
			// keeps that value as it is.
			Timestamp timeStart = new Timestamp( calStart.getTimeInMillis() );
			Timestamp timeEnd = new Timestamp( calEnd.getTimeInMillis() );

			ps.setTimestamp( 2, timeStart );
			ps.setTimestamp( 3, timeEnd );

			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Takes ready-made timestamps, so no calendar conversion happens here; both bounds go to
	 * JOB_selectByQueueInterval exactly as given.
	 */
	@Override
	public List<Job> findByQueueInterval(String queuename, Timestamp start, Timestamp end) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectByQueueInterval" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, queuename );
			ps.setTimestamp( 2, start );
			ps.setTimestamp( 3, end );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Inserts one job as a single-statement transaction. The 15 parameter positions follow the
	 * order expected by JOB_insert, with jobId first and cputime last.
	 */
	@Override
	public void create(Job job) throws RuntimeException, EntityExistsException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;

		try
		{
			String createStatement = JDBCHelper.getSQLCode( "JOB_insert" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( createStatement );
			
			
			ps.setString( 1, job.getJobId() );

			ps.setString( 2, job.getJobname() );
			
			// A linked Queue object takes precedence over the plain queue_name field, so a Job
			// that carries only the name, as findAllShort builds them, can still be stored.
			if( job.getQueue() != null )
			{
				ps.setString( 3, job.getQueue().getName() );
			}
			else
			{
				ps.setString( 3, job.getQueue_name() );
			}

			// The user follows the same precedence: the User object's username wins over the
			// username string.
			if( job.getUser() != null )
			{
				ps.setString( 4, job.getUser().getUsername() );
			}
			else
			{
				ps.setString( 4, job.getUsername() );
			}

			ps.setDouble( 5, job.getPriority() );
			ps.setTimestamp( 6, job.getSubmission_time() );
			ps.setTimestamp( 7, job.getStart_time() );
			ps.setTimestamp( 8, job.getEnd_time() );
			
			
			// A job without a ParallelEnvironment object is bound with null in this column.
			if( job.getPe() != null )
			{
				ps.setString( 9, job.getPe().getName() );
			}
			else
			{
				ps.setString( 9, null );
			}

			ps.setInt( 10, job.getSlots() );
			ps.setInt( 11, job.getExit_status() );
			ps.setBoolean( 12, job.isCompleted() );

			ps.setDouble( 13, job.getUtime() );
			ps.setDouble( 14, job.getStime() );
			ps.setDouble( 15, job.getCputime() );

			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit( true );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			// conn is still null if getSQLCode or getConnection failed, so a rollback is attempted
			// only once a connection exists. A failing rollback is logged and does not replace the
			// original error.
			if( conn != null )
			{
				try
				{
					conn.rollback();
				}
				catch( SQLException e2 )
				{
					LOG.log( Level.SEVERE, e2.getMessage(), e2 );
				}
			}
			// A vendor error code equal to JDBCHelper.DUPLICATED_KEY_CODE is reported as
			// EntityExistsException, so callers can tell a duplicate row from other failures;
			// every other SQL error becomes PersistenceException.
			if( e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE )
			{
				throw new EntityExistsException( e );
			}
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			// An insert opens no result set, so only the statement and connection are passed to
			// close.
			JDBCHelper.close( ps, conn );
		}
	}

	/**
	 * Returns the job with the given id, or null when the query yields no row; only the first row
	 * is ever read.
	 */
	@Override
	public Job find(String id) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		Job job = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_select" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, id );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			job = readElementFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return job;
	}

	/**
	 * Every row is fully resolved through parseElement, so each job costs three more DAO lookups;
	 * findAllShort runs the same query without those per-row lookups.
	 */
	@Override
	public List<Job> findAll() throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectAll" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Reads only the jobId column and skips parseElement and its lookups. The list is created
	 * before the query, so an empty table gives an empty list.
	 */
	@Override
	public List<String> findAllIDs() throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<String> jobs = new ArrayList<String>();
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectJobIdAll" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			while(rs.next()) {
			  jobs.add(JDBCHelper.getString(rs, "jobId"));
		    }
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Walks the cursor from its current position to the end, so it must receive a result set that
	 * has not been advanced yet. An empty set yields an empty list.
	 */
	private List<Job> readListFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException
	{
		List<Job> jobs = new ArrayList<Job>();
		while( rs.next() )
		{
			Job job = parseElement( rs );
			jobs.add( job );
		}
		return jobs;
	}

	/**
	 * Advances at most one row: it returns null for an empty set and ignores any rows after the
	 * first.
	 */
	private Job readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException
	{
		Job job = null;
		if( rs.next() )
		{
			job = parseElement( rs );
		}
		return job;
	}

	/**
	 * Builds one Job from the current row without moving the cursor. Column labels such as "user"
	 * and "pe_name" must be present in every SELECT that feeds this method.
	 */
	private Job parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException
	{
		Job job = new Job();
		
		job.setJobId( JDBCHelper.getString( rs, "jobId" ) );
		job.setJobname( JDBCHelper.getString( rs, "jobname" ) );

		String queue_name = JDBCHelper.getString( rs, "queue_name" );
		// Resolves the queue by name through the queue DAO for each row. The raw name is stored as
		// well, so the Job carries it whatever the lookup returns.
		Queue queue = Factories.persistence.createQueueDAO().find( queue_name );
		job.setQueue( queue );
		job.setQueue_name( queue_name );

		String username = JDBCHelper.getString( rs, "user" );
		// The user is resolved by username in the same way, and the raw username is kept beside
		// the object.
		User user = Factories.persistence.createUserDAO().find( username );
		job.setUser( user );
		job.setUsername( username );

		job.setPriority( JDBCHelper.getDouble( rs, "priority" ) );
		job.setSubmission_time( JDBCHelper.getTimestamp( rs, "submission_time" ) );
		job.setStart_time( JDBCHelper.getTimestamp( rs, "start_time" ) );
		job.setEnd_time( JDBCHelper.getTimestamp( rs, "end_time" ) );

		String pe_name = JDBCHelper.getString( rs, "pe_name" );
		// The parallel environment is looked up by name through its own DAO and set on the job.
		ParallelEnvironment pe = Factories.persistence.createParallelEnvironmentDAO().find( pe_name );
		job.setPe( pe );
		job.setSlots( JDBCHelper.getInt( rs, "slots" ) );

		job.setExit_status( JDBCHelper.getInt( rs, "exit_status" ) );

		job.setCompleted(  JDBCHelper.getBoolean( rs, "completed" ) );

		job.setUtime(  JDBCHelper.getDouble( rs, "utime" ) );
		job.setStime( JDBCHelper.getDouble( rs, "stime" ) );
		job.setCputime( JDBCHelper.getDouble( rs, "cputime" ) );

		return job;
	}

	/**
	 * Rewrites the stored columns of the job identified by jobId. Queue and user follow the same
	 * object-before-name precedence as in create.
	 */
	@Override
	public void update(Job job) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;

		try
		{
			String createStatement = JDBCHelper.getSQLCode( "JOB_update" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( createStatement );
			

			ps.setString( 1, job.getJobname() );

			if( job.getQueue() != null )
			{
				ps.setString( 2, job.getQueue().getName() );
			}
			else
			{
				ps.setString( 2, job.getQueue_name() );
			}

			if( job.getUser() != null )
			{
				ps.setString( 3, job.getUser().getUsername() );
			}
			else
			{
				ps.setString( 3, job.getUsername() );
			}

			ps.setDouble( 4, job.getPriority() );
			ps.setTimestamp( 5, job.getSubmission_time() );
			ps.setTimestamp( 6, job.getStart_time() );
			ps.setTimestamp( 7, job.getEnd_time() );
			
			if( job.getPe() != null )
			{
				ps.setString( 8, job.getPe().getName() );
			}
			else
			{
				ps.setString( 8, null);
			}
			ps.setInt( 9, job.getSlots() );
			ps.setInt( 10, job.getExit_status() );
			ps.setBoolean( 11, job.isCompleted() );

			ps.setDouble( 12, job.getUtime() );
			ps.setDouble( 13, job.getStime() );
			ps.setDouble( 14, job.getCputime() );
			// jobId is bound last, at position 15, after the 14 column values, so JOB_update must
			// put its key placeholder in the final position.
			ps.setString( 15, job.getJobId() );

			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit( true );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			// Rollback follows the same rules as in create. No duplicate-key check is made here,
			// so every SQL error becomes PersistenceException.
			if( conn != null )
			{
				try
				{
					conn.rollback();
				}
				catch( SQLException e2 )
				{
					LOG.log( Level.SEVERE, e2.getMessage(), e2 );
				}
			}
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( ps, conn );
		}
	}

	/**
	 * Deletes by id in its own transaction and rolls back on SQL failure. The update count from
	 * executeUpdate is ignored, so an id with no matching row is not reported.
	 */
	@Override
	public void delete(String id) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;

		try
		{
			String createStatement = JDBCHelper.getSQLCode( "JOB_delete" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( createStatement );
			ps.setString( 1, id );
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit( true );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			if( conn != null )
			{
				try
				{
					conn.rollback();
				}
				catch( SQLException e2 )
				{
					LOG.log( Level.SEVERE, e2.getMessage(), e2 );
				}
			}
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( ps, conn );
		}
	}

	/**
	 * The username string is bound as it is, and the matching jobs come back fully resolved
	 * through parseElement.
	 */
	@Override
	public List<Job> findByUser(String user) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectByUser" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, user );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Same flow as findByUser, filtering on the queue name through JOB_selectByQueue.
	 */
	@Override
	public List<Job> findByQueue(String queue_name) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectByQueue" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			ps.setString( 1, queue_name );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = readListFromResultSet( rs );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Uses the same JOB_selectAll query as findAll but builds lighter jobs: queue and user stay as
	 * plain names with no DAO lookups, and parallel environments are matched against one list
	 * loaded up front. The list is created before the loop, so an empty table gives an empty list.
	 */
	@Override
	public List<Job> findAllShort() throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<Job> jobs = null;
		try
		{
			String selectStatement = JDBCHelper.getSQLCode( "JOB_selectAll" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( selectStatement );
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit( true );

			jobs = new ArrayList<Job>();
			
			// Load all parallel environments once instead of querying per job
			List<ParallelEnvironment> pe_list = Factories.persistence.createParallelEnvironmentDAO().findAll();
			
			while( rs.next() )
			{
				Job job = new Job();
				
				job.setJobId( JDBCHelper.getString( rs, "jobId" ) );
				job.setJobname( JDBCHelper.getString( rs, "jobname" ) );
				job.setQueue_name( JDBCHelper.getString( rs, "queue_name" ) );
				job.setUsername( JDBCHelper.getString( rs, "user" ) );
				job.setPriority( JDBCHelper.getDouble( rs, "priority" ) );
				job.setSubmission_time( JDBCHelper.getTimestamp( rs, "submission_time" ) );
				job.setStart_time( JDBCHelper.getTimestamp( rs, "start_time" ) );
				job.setEnd_time( JDBCHelper.getTimestamp( rs, "end_time" ) );

				// pe_name is stored here so that the loop below can match it against the preloaded
				// environments.
				job.setPe_name( JDBCHelper.getString( rs, "pe_name" ) );
				job.setSlots( JDBCHelper.getInt( rs, "slots" ) );

				job.setExit_status( JDBCHelper.getInt( rs, "exit_status" ) );

				job.setCompleted(  JDBCHelper.getBoolean( rs, "completed" ) );

				job.setUtime(  JDBCHelper.getDouble( rs, "utime" ) );
				job.setStime( JDBCHelper.getDouble( rs, "stime" ) );
				job.setCputime( JDBCHelper.getDouble( rs, "cputime" ) );
				
				// Linear search by name, where the first match wins; if pe_name is null or matches
				// nothing, setPe is not called for this job. For n jobs and m environments this
				// costs up to n·m string comparisons, but only one extra query.
				for (ParallelEnvironment parallelEnvironment : pe_list) {
					if (parallelEnvironment.getName().equals(job.getPe_name())) {
						job.setPe(parallelEnvironment);
						break;
					}
				}
				
				jobs.add( job );
			}
		}
		catch( SQLException e )
		{
			// Here the exception itself is passed to the logger, so its stack trace is kept along
			// with the message.
			LOG.log( Level.SEVERE, e.getMessage(), e );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage(), e );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

		return jobs;
	}

	/**
	 * Removes every row through JOB_deleteAll in one committed statement; SQL errors are logged
	 * and rethrown as PersistenceException.
	 */
	@Override
	public void deleteAll() throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			String createStatement = JDBCHelper.getSQLCode( "JOB_deleteAll" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( createStatement );
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit( true );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}

	}

	/**
	 * Deletes the rows selected by JOB_deleteOverPeriod, using the single timestamp bound at
	 * position 1. Which side of that instant is removed is decided by the stored SQL.
	 */
	@Override
	public void deleteAllOverPeriod(Timestamp time) throws RuntimeException, PersistenceException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			String createStatement = JDBCHelper.getSQLCode( "JOB_deleteOverPeriod" );
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit( false );
			ps = conn.prepareStatement( createStatement );
			ps.setTimestamp(1, time);
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit( true );
		}
		catch( SQLException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new PersistenceException( e );
		}
		catch( RuntimeException e )
		{
			LOG.log( Level.SEVERE, e.getMessage() );
			throw new RuntimeException( e );
		}
		finally
		{
			JDBCHelper.close( rs, ps, conn );
		}
		
	}

}
