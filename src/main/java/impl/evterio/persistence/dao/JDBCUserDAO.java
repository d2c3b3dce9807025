/*
 * Stores and loads user records through JDBC: a username, a full name and six numeric figures
 * (wallclock, utime, stime, cputime, memory, io), using SQL texts looked up in JDBCHelper by key.
 * Each method opens its own connection with auto-commit off, runs one statement, commits, restores
 * auto-commit and closes resources in finally. Reads go through readElementFromResultSet or
 * readListFromResultSet into parseElement, which maps one row's columns onto a new User.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.User;
import com.evterio.persistence.dao.UserDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCUserDAO implements UserDAO {

    /**
     * Inserts a user with username and full name first and the six figures bound as doubles in
     * parameters 3 to 8. SQL failures are rolled back, with any rollback error swallowed, then
     * reported as EntityExistsException for the vendor code JDBCHelper.DUPLICATED_KEY_CODE and
     * PersistenceException otherwise.
     */
    @Override
    public void create(User user) throws RuntimeException, EntityExistsException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("USER_insert");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, user.getUsername());
            ps.setString(2, user.getFullname());
            ps.setDouble(3, user.getWallclock());
            ps.setDouble(4, user.getUtime());
            ps.setDouble(5, user.getStime());
            ps.setDouble(6, user.getCputime());
            ps.setDouble(7, user.getMemory());
            ps.setDouble(8, user.getIo());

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
            if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
                throw new EntityExistsException(e);
            } else {
                throw new PersistenceException(e);
            }
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }
    }

    /**
     * Returns the user for the given username, or null when no row matches; any extra rows are
     * ignored.
     */
    @Override
    public User find(String id) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        User user = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("USER_select");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, id);
            rs = ps.executeQuery();
            // The commit runs after the query but before the rows are read from rs, which stays
            // open until the finally block.
            conn.commit();
            conn.setAutoCommit(true);

            user=readElementFromResultSet(rs);

        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return user;
    }

    /**
     * Returns every user; the list comes from readListFromResultSet, so no rows yields an empty
     * list rather than the initial null.
     */
    @Override
    public List<User> findAll() throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
         List<User> users = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("USER_selectAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);

            users=readListFromResultSet(rs);

        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return users;
    }
    /**
     * Reads only the username column of each row; the list is created up front, so an empty result
     * gives an empty list.
     */
    @Override
    public List<String> findAllIDs() throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> users= new ArrayList();

        try {
            String selectStatement = JDBCHelper.getSQLCode("USER_selectNamesAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);

            while (rs.next()) {
                users.add(JDBCHelper.getString(rs, "username"));
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return users;
    }

    /**
     * Consumes all remaining rows in cursor order, building one User per row.
     */
    private List<User> readListFromResultSet(ResultSet rs) throws SQLException {
        List<User> users = new ArrayList();
        while (rs.next()) {
            User user=parseElement(rs);
            users.add(user);
        }
        return users;
    }

    /**
     * Moves the cursor once: the first row becomes a User, no row gives null.
     */
    private User readElementFromResultSet(ResultSet rs) throws SQLException {
        User user=null;
        if (rs.next()) {
            user=parseElement(rs);
        }
        return user;
    }

    /**
     * Column names must match what the select statements return; the numeric columns are read as
     * doubles, the same type create and update bind them as.
     */
    private User parseElement(ResultSet rs) throws SQLException {
        User user = new User();
        user.setUsername(JDBCHelper.getString(rs, "username"));
        user.setFullname(JDBCHelper.getString(rs, "fullname"));
        user.setWallclock(JDBCHelper.getDouble(rs, "wallclock"));
        user.setUtime(JDBCHelper.getDouble(rs, "utime"));
        user.setStime(JDBCHelper.getDouble(rs, "stime"));
        user.setCputime(JDBCHelper.getDouble(rs, "cputime"));
        user.setMemory(JDBCHelper.getDouble(rs, "memory"));
        user.setIo(JDBCHelper.getDouble(rs, "io"));

        return user;
    }

    /**
     * Updates by username, bound last as parameter 8 after the full name and the six figures;
     * every SQL failure becomes PersistenceException after rollback.
     */
    @Override
    public void update(User user) throws RuntimeException, PersistenceException {
       Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("USER_update");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, user.getFullname());
            ps.setDouble(2, user.getWallclock());
            ps.setDouble(3, user.getUtime());
            ps.setDouble(4, user.getStime());
            ps.setDouble(5, user.getCputime());
            ps.setDouble(6, user.getMemory());
            ps.setDouble(7, user.getIo());
            ps.setString(8, user.getUsername());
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
    
    /**
     * Deletes by username; unlike the other writes, a SQL failure is rolled back and rethrown as a
     * RuntimeException wrapping the SQLException.
     */
    @Override
    public void delete(String id) throws RuntimeException {
       Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("USER_delete");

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
                } catch (SQLException e1) {
                }
            }
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(ps, conn);
        }
    }
    
}
