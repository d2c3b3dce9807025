/*
 * Stores and loads queue user groups, each keyed by a group name plus a queue name and holding a
 * job limit, a waiting-time limit and a list of member usernames, using SQL text fetched from
 * JDBCHelper by key. Writes run on one connection with auto-commit off, so the group row and its
 * member rows commit or roll back together. Reads turn result rows into objects through
 * parseElement, which runs a second query per row on its own connection to fill in the members.
 * The remaining queries return single figures about waiting jobs for a queue and group. SQL errors
 * reach callers as PersistenceException, or as EntityExistsException for a duplicate key on
 * create.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.QueueUserGroup;
import com.evterio.persistence.dao.QueueUserGroupDAO;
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
 * Each public method opens its own connection from JDBCHelper and releases it in finally, so no
 * connection or statement is kept between calls.
 */
public class JDBCQueueUserGroupDAO implements QueueUserGroupDAO
{
    /**
     * Inserts the group row first and then one membership row per username, so a failure in either
     * step rolls back both; a null username list inserts only the group row, while an empty list
     * runs an empty batch.
     */
    @Override
    public void create(QueueUserGroup queueUserGroup) throws RuntimeException, EntityExistsException, 
        PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        
        try
        {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_insert");
            
            conn = JDBCHelper.getConnection();
            // With auto-commit off, the group insert and the member batch form one transaction
            // that ends at the commit below.
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(createStatement);    
            
            // Binding order is group name, queue name, job limit, waiting-time limit.
            ps.setString(1, queueUserGroup.getGroupname());
            ps.setString(2, queueUserGroup.getQueue_name());
            ps.setInt(3, queueUserGroup.getMax_enqueued_jobs());
            ps.setLong(4, queueUserGroup.getMax_waiting_time());
            
            ps.executeUpdate();
            // The first statement is closed here because ps is reassigned to the member insert
            // below.
            JDBCHelper.close(ps);
            
            if (queueUserGroup.getUsernames() != null)
            {
                List<String> usernames = queueUserGroup.getUsernames();
                
                // Each member row repeats the group key, so with usernames [u1, u2] the batch
                // holds two inserts sent in one executeBatch call.
                createStatement = JDBCHelper.getSQLCode("USER_GROUP_insert");
                ps = conn.prepareStatement(createStatement);
                
                for (int i=0; i<usernames.size(); i++)
                {
                    ps.setString(1, usernames.get(i));
                    ps.setString(2, queueUserGroup.getGroupname());
                    ps.setString(3, queueUserGroup.getQueue_name());
                    
                    ps.addBatch();
                }

                ps.executeBatch();
                JDBCHelper.close(ps);
            }
            
            conn.commit();
            // Auto-commit is restored only on success; on failure the connection is closed in
            // finally with it still off.
            conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            if (conn != null)
            {
                try
                {
                    // Rollback undoes the group row if the member batch fails, and an error from
                    // rollback itself is ignored so the original exception is the one reported.
                    conn.rollback();
                }
                catch (SQLException e1)
                {}
            }
            
            // The vendor error code is compared with JDBCHelper.DUPLICATED_KEY_CODE so that a
            // repeated group name and queue name reaches callers as EntityExistsException instead
            // of a generic PersistenceException.
            if(e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
                throw new EntityExistsException(e);
            
            throw new PersistenceException(e);
        }
        catch (RuntimeException e)
        {
            // Runtime failures are wrapped in a new RuntimeException that keeps the original as
            // its cause.
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCHelper.close(conn);
        }
    }

    /**
     * Looks up one group by group name and then queue name, and returns null when no row matches;
     * if several rows come back, only the first is used.
     */
    @Override
    public QueueUserGroup find(QueueUserGroup aux) throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        QueueUserGroup queueUserGroup = null;
        
        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_select");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, aux.getGroupname());
            ps.setString(2, aux.getQueue_name());
                        
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            // Parsing the row also loads its members, which opens a further connection while this
            // one is held until finally.
            queueUserGroup = readElementFromResultSet(rs); 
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
        
        return queueUserGroup;
    }

    /**
     * Returns every group with its members filled in; an empty table gives an empty list rather
     * than null, because readListFromResultSet always builds a list.
     */
    @Override
    public List<QueueUserGroup> findAll() throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<QueueUserGroup> queueUserGroups = null;
        
        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_selectAll");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(selectStatement);
                        
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            queueUserGroups = readListFromResultSet(rs); 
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
        
        return queueUserGroups;
    }
    
    /**
     * Returns only the values of the name column, without building objects or loading members, so
     * it costs a single query; no rows give an empty list.
     */
    @Override
    public List<String> findAllIDs() throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> queueUserGroups = new ArrayList<String>();
        
        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_selectNamesAll");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(selectStatement);
                        
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            while (rs.next())
            {
                queueUserGroups.add(JDBCHelper.getString(rs, "name"));
            }
            
            // Returning from inside try still runs finally, which closes the result set, statement
            // and connection after the list is filled.
            return queueUserGroups;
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
     * Walks the cursor to its end with one parsed object per row, so a result of n groups triggers
     * n extra member queries.
     */
    private List<QueueUserGroup> readListFromResultSet(ResultSet rs)
        throws SQLException, RuntimeException, PersistenceException
    {
        List<QueueUserGroup> queueUserGroups = new ArrayList<QueueUserGroup>();
        
        while (rs.next()) 
        {   
            QueueUserGroup queueUserGroup = parseElement(rs);
            queueUserGroups.add(queueUserGroup);
        }

        return queueUserGroups;
    }

    /**
     * Advances the cursor once; a null result means the query matched nothing.
     */
    private QueueUserGroup readElementFromResultSet(ResultSet rs)
        throws SQLException, RuntimeException, PersistenceException
    {
        QueueUserGroup queueUserGroup = null;
        
        if (rs.next())
        {   
            queueUserGroup = parseElement(rs);
        }

        return queueUserGroup;
    }

    /**
     * Reads the key columns and limits from the current row, then fetches members by that key; the
     * member query runs on its own statement and connection, so it does not move this cursor.
     */
    private QueueUserGroup parseElement(ResultSet rs)
        throws SQLException, RuntimeException, PersistenceException
    {
        QueueUserGroup queueUserGroup = new QueueUserGroup(JDBCHelper.getString(rs, "groupname"),
                                                           JDBCHelper.getString(rs, "queue_name"));
                                                             
        queueUserGroup.setMax_enqueued_jobs(JDBCHelper.getInt(rs, "max_enqueued_jobs"));
        queueUserGroup.setMax_waiting_time(JDBCHelper.getLong(rs, "max_waiting_time"));
         
        queueUserGroup.setUsernames(readQueueUserGroup_usernames(queueUserGroup.getGroupname(), 
                                                                 queueUserGroup.getQueue_name()));
        
        return queueUserGroup;
    }
    
    /**
     * Returns an empty list when the group has no members.
     */
    private List<String> readQueueUserGroup_usernames(String groupname, String queuename) 
        throws SQLException, RuntimeException, PersistenceException
    {
        // The list starts empty so a group with no member rows still gets a non-null list.
        List<String> usernames = new ArrayList<String>();
        
        // Uses a separate connection of its own.
        Connection conn = JDBCHelper.getConnection();
        try {
        String selectStatement = JDBCHelper.getSQLCode("USER_GROUP_select");
        
        conn.setAutoCommit(false);
            
        PreparedStatement ps = conn.prepareStatement(selectStatement);
        // Binding order is group name, then queue name.
        ps.setString(1, groupname);
        ps.setString(2, queuename);
            
        ResultSet rs = ps.executeQuery();
            
        conn.commit();
        conn.setAutoCommit(true);
            
        // Usernames are added in the order the query returns them, and repeated rows are kept as
        // they appear.
        while (rs.next())
        {
            usernames.add(JDBCHelper.getString(rs, "username"));
        }
        
        JDBCHelper.close(rs, ps, conn);
        } finally {
            JDBCHelper.close(conn);
        }
        
        return usernames;
    }
    
    /**
     * Rewrites the limits and then replaces the whole membership: every existing member row for
     * the key is deleted and the given usernames are inserted again. For example, members [u1, u2]
     * updated with [u2, u3] end as [u2, u3], and both a null list and an empty list leave the
     * group with no members.
     */
    @Override
    public void update(QueueUserGroup queueUserGroup) throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        
        try
        {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_update");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(createStatement);
                            
            // The limits come first and the key last here, the reverse of the insert's binding
            // order.
            ps.setInt(1, queueUserGroup.getMax_enqueued_jobs());
            ps.setLong(2, queueUserGroup.getMax_waiting_time());
            ps.setString(3, queueUserGroup.getGroupname());
            ps.setString(4, queueUserGroup.getQueue_name());
            
            ps.executeUpdate();
            JDBCHelper.close(ps);
            
            if (queueUserGroup.getUsernames() != null)
            {
                List<String> usernames = queueUserGroup.getUsernames();
                
                // Without this delete, names kept across the update would be inserted a second
                // time.
                createStatement = JDBCHelper.getSQLCode("USER_GROUP_delete");
                ps = conn.prepareStatement(createStatement);
                
                ps.setString(1, queueUserGroup.getGroupname());
                ps.setString(2, queueUserGroup.getQueue_name());
                
                ps.executeUpdate();
                JDBCHelper.close(ps); 
                
                createStatement = JDBCHelper.getSQLCode("USER_GROUP_insert");
                ps = conn.prepareStatement(createStatement);
                
                // An empty list reaches executeBatch with nothing added, so the group ends up with
                // no members, as in the null branch.
                for (int i=0; i<usernames.size(); i++)
                {
                    ps.setString(1, usernames.get(i));
                    ps.setString(2, queueUserGroup.getGroupname());
                    ps.setString(3, queueUserGroup.getQueue_name());
                    
                    ps.addBatch();
                }
                
                ps.executeBatch();
                JDBCHelper.close(ps);
            }
            else
            {
                // A null list still clears the membership, so null here means no members rather
                // than leaving the members unchanged.
                createStatement = JDBCHelper.getSQLCode("USER_GROUP_delete");
                ps = conn.prepareStatement(createStatement);
                
                ps.setString(1, queueUserGroup.getGroupname());
                ps.setString(2, queueUserGroup.getQueue_name());
                
                ps.executeUpdate();
                JDBCHelper.close(ps);
            }
            
            conn.commit();
            conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            if (conn != null)
            {
                try
                {
                    // Rollback restores the old limits and members if any of the statements fails;
                    // unlike create, no duplicate-key mapping is done here.
                    conn.rollback();
                }
                catch (SQLException e1)
                {}
            }
            
            throw new PersistenceException(e);
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCHelper.close(conn);
        }
    }

    /**
     * Runs only the group delete for the key and commits it on its own; this method issues no
     * statement against the member rows.
     */
    @Override
    public void delete(QueueUserGroup queueUserGroup) throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        
        try
        {
            String createStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_delete");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(createStatement);
            ps.setString(1, queueUserGroup.getGroupname());
            ps.setString(2, queueUserGroup.getQueue_name());
            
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
                catch (SQLException e1)
                {}
            }
        
            throw new PersistenceException(e);
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // Closing ps here matters because, unlike create and update, this method does not
            // close its statement inside try.
            JDBCHelper.close(ps, conn);
        }
    }
    
    /**
     * Returns all groups bound to one queue, each with its members loaded; no match gives an empty
     * list.
     */
    @Override
    public List<QueueUserGroup> findByQueue(String queuename) throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<QueueUserGroup> queueUserGroups = null;
        
        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_selectByQueue");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queuename);
                        
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            queueUserGroups = readListFromResultSet(rs); 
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
        
        return queueUserGroups;
    }

    /**
     * Returns the count column of the first result row, or 0 when the query gives no row.
     */
    @Override
    public int currentWaitingJobs(QueueUserGroup queueUserGroup) throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int count = 0;

        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_currentWaitingJobs");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);
            // The queue name is bound first and the group name second, the reverse of the order
            // used in find, update and delete.
            ps.setString(1, queueUserGroup.getQueue_name());
            ps.setString(2, queueUserGroup.getGroupname());
            
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            if (rs.next())
            {
                count = JDBCHelper.getInt(rs, "count");
            }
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

        return count;
    }

    /**
     * Reads average_wait from the first row and defaults to 0.0 when there is none.
     */
    @Override
    public double averageWaitingTime(QueueUserGroup queueUserGroup, int minuteInterval)
        throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        double average = 0.0;
        
        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_averageWaitingTime");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queueUserGroup.getQueue_name());
            ps.setString(2, queueUserGroup.getGroupname());
            // minuteInterval is passed to the query unchanged as the third parameter.
            ps.setInt(3, minuteInterval);
            
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            if (rs.next())
            {
                average = JDBCHelper.getDouble(rs, "average_wait");
            }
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

        return average;
    }

    /**
     * Works like averageWaitingTime but without the interval parameter, binding only the queue
     * name and group name, and returns 0.0 when no row comes back.
     */
    @Override
    public double averageWaitingTimeCurrentJobs(QueueUserGroup queueUserGroup) throws RuntimeException,
            PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        double average = 0.0;
        
        try
        {
            String selectStatement = JDBCHelper.getSQLCode("QUEUE_USER_GROUP_averageWaitingTimeCurrentJobs");
            
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queueUserGroup.getQueue_name());
            ps.setString(2, queueUserGroup.getGroupname());
            
            rs = ps.executeQuery();
            
            conn.commit();
            conn.setAutoCommit(true);
            
            if (rs.next())
            {
                // Only the first row is read, so any further rows the query returns are ignored.
                average = JDBCHelper.getDouble(rs, "average_wait");
            }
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

        return average;
}

}
