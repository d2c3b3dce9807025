/*
 * Persists parallel environments through JDBC, using the same operations and transaction pattern
 * as the node class DAO: SQL fetched from JDBCHelper by key, auto-commit off, bind, execute,
 * commit, auto-commit back on, and JDBCHelper.close in finally. A parallel environment carries a
 * name plus slots, an allocation rule and a type code, and the name is the value matched by find,
 * update and delete. Reads go through readListFromResultSet or readElementFromResultSet, and both
 * hand each row to parseElement. Nothing is logged here: an SQL error becomes a
 * PersistenceException, or an EntityExistsException on a duplicate key in create, and rollback
 * failures are dropped.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.ParallelEnvironment;
import com.evterio.persistence.dao.ParallelEnvironmentDAO;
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
 * Holds no state; each call gets a connection from JDBCHelper and passes it back to
 * JDBCHelper.close.
 */
public class JDBCParallelEnvironmentDAO implements ParallelEnvironmentDAO
{

    /**
     * Binds name, slots, allocation rule and type to the four insert placeholders in that order,
     * so the SQL text must list its columns the same way.
     */
    @Override
    public void create(ParallelEnvironment pe) throws 
            RuntimeException, PersistenceException, EntityExistsException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
       
        try {
            String createStatement = JDBCHelper.getSQLCode("PE_insert");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, pe.getName());
            ps.setInt(2, pe.getSlots());
            ps.setString(3, pe.getAllocationRule());
            ps.setInt(4, pe.getType());

            ps.executeUpdate();
            conn.commit();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            // conn is null when getSQLCode or getConnection failed, so there is nothing to roll
            // back; an error during rollback is swallowed, so the original SQLException is the one
            // that gets wrapped.
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                }
            }
            // The vendor error code decides the outcome: a match with
            // JDBCHelper.DUPLICATED_KEY_CODE means the name is already stored.
            if(e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
                throw new EntityExistsException(e);
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }
    }

    /**
     * Returns the environment whose name equals id, or null when no row matches.
     */
    @Override
    public ParallelEnvironment find(String id) throws RuntimeException, PersistenceException 
    {
        Connection conn =  null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ParallelEnvironment pe = null;
        try {
            String selectStatement = JDBCHelper.getSQLCode("PE_select");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, id);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            // The cursor is read here because finally closes it, together with the statement and
            // connection, before the return below.
            pe  = readElementFromResultSet(rs);
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(rs, ps, conn);
        }
        return pe;
    }

    /**
     * Returns all stored environments; with no rows the helper yields an empty list rather than
     * null.
     */
    @Override
    public List<ParallelEnvironment> findAll() throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ParallelEnvironment> pe_list = null;
        try {
            String selectStatement = JDBCHelper.getSQLCode("PE_selectAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            pe_list = readListFromResultSet(rs);
            
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(rs, ps, conn);
        }
        return pe_list;
    }

    /**
     * Builds a list of names only, one entry per row of the names query.
     */
    @Override
    public List<String> findAllIDs() throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> pe_list = new ArrayList<>();
        try {
            String selectStatement = JDBCHelper.getSQLCode("PE_selectNamesAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            while(rs.next()) {
                pe_list.add(JDBCHelper.getString(rs, "name"));
            }

            // The list is fully built before finally runs, so closing the result set there does
            // not affect what is returned.
            return pe_list;
        } catch(SQLException e) {
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(rs, ps, conn);
        }
    }

    private List<ParallelEnvironment> readListFromResultSet(ResultSet rs) throws SQLException 
    {
        List<ParallelEnvironment> pe_list = new ArrayList<>();
        //reads all the records obtained from the query
        while (rs.next()) {
            ParallelEnvironment pe = parseElement(rs);
            pe_list.add(pe);
        }
        return pe_list;
    }

    /**
     * Parses only the first row; extra rows are ignored, and an empty result gives null.
     */
    private ParallelEnvironment readElementFromResultSet(ResultSet rs) throws SQLException 
    {
        ParallelEnvironment pe = null;
        if (rs.next()) {
            pe = parseElement(rs);
        }
        return pe;
    }

    /**
     * Creates the object from the name column and fills the other fields through setters; the
     * column labels here must match those produced by the select statements.
     */
    private ParallelEnvironment parseElement(ResultSet rs) throws SQLException 
    {
        ParallelEnvironment pe = new ParallelEnvironment(JDBCHelper.getString(rs, "name"));
        pe.setSlots(JDBCHelper.getInt(rs, "slots"));
        pe.setAllocationRule(JDBCHelper.getString(rs, "allocationRule"));
        pe.setType(JDBCHelper.getInt(rs, "type"));
        
        return pe;
    }

    /**
     * Rewrites slots, allocation rule and type for the stored environment. The name is not changed
     * and is bound last, so the three changed fields take placeholders 1 to 3 and the name takes
     * 4.
     */
    @Override
    public void update(ParallelEnvironment pe) throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("PE_update");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setInt(1, pe.getSlots());
            ps.setString(2, pe.getAllocationRule());
            ps.setInt(3, pe.getType());
            ps.setString(4, pe.getName());
            
            // The row count is ignored, so updating an unknown name completes without an
            // exception.
            ps.executeUpdate();
            conn.commit();
            conn.setAutoCommit(true);
            
        } catch (SQLException e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                }
            }
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(ps, conn);
        }
    }
    
    /**
     * Deletes the environment keyed by id; as with update, a missing row is not reported, and an
     * SQL error triggers a rollback attempt before it is wrapped.
     */
    @Override
    public void delete(String id) throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("PE_delete");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);
            ps.setString(1, id);

            ps.executeUpdate();
            conn.commit();
            conn.setAutoCommit(true);
           
        } catch (SQLException e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                }
            }
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(ps, conn);
        }
    }
}
