/*
 * Stores and loads node class records through JDBC, with one method per operation: create, find by
 * id, list all, list ids, update and delete. Every public method follows the same sequence: fetch
 * the SQL text from JDBCHelper by key, get a connection, turn auto-commit off, bind parameters,
 * execute, commit, restore auto-commit, and in finally pass the statement, result set and
 * connection to JDBCHelper.close. The read methods share three private helpers:
 * readListFromResultSet and readElementFromResultSet walk the cursor and hand each row to
 * parseElement, which maps the columns to a NodeClass. An SQLException becomes a
 * PersistenceException, or an EntityExistsException on a duplicate key in create, and any other
 * runtime failure is logged and rethrown wrapped.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.NodeClass;
import com.evterio.persistence.dao.NodeClassDAO;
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

// Original documentation (spanish):
// Clase DAO para la base de datos, utilizada para la gestión de
// las clases de nodos de un cluster. Se utiliza la interfaz de Java JDBC
// para interactuar con la base de datos subyacente.
public class JDBCNodeClass implements NodeClassDAO
{

    /**
     * Shared by all methods; failures are logged at SEVERE with only the message, except rollback
     * failures, which also log the stack trace.
     */
    private static final Logger LOG = Logger.getLogger(JDBCNodeClass.class.getName());

    /**
     * Inserts one node class in its own transaction. The 22 placeholders of the insert statement
     * are bound by position, so the order here must match the column order in the SQL text and the
     * argument order used in parseElement: the name is at index 1 and the operating CO2 cost per
     * kilowatt at 22.
     */
    @Override
    public void create(NodeClass nodeClass) throws 
            RuntimeException, EntityExistsException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        // obtenemos la sentencia SQL
        try {
            String createStatement = JDBCHelper.getSQLCode("NODECLASS_insert");
            conn = JDBCHelper.getConnection();
            // With auto-commit off, the insert only takes effect at the explicit commit below, and
            // the catch block can still undo it with rollback.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, nodeClass.getName());
            ps.setString(2, nodeClass.getDescription());
            ps.setDouble(3, nodeClass.getPerformance_index());
            ps.setString(4, nodeClass.getPic());
            ps.setDouble(5, nodeClass.getUseful_life_percentage());
            ps.setDouble(6, nodeClass.getServerBaseAFR());
            ps.setDouble(7, nodeClass.getAvg_CPU_temp_before());
            ps.setDouble(8, nodeClass.getAvg_CPU_temp_after());
            ps.setDouble(9, nodeClass.getPeak_CPU_temp());
            ps.setDouble(10, nodeClass.getHddBaseAFR());
            ps.setDouble(11, nodeClass.getHddBaseStartStopFreq());
            // The hard drive count is the only integer field; every other numeric field is bound
            // as a double.
            ps.setInt(12, nodeClass.getNumber_hdd());
            ps.setDouble(13, nodeClass.getServerManufacturingCostEnergy_kWh());
            ps.setDouble(14, nodeClass.getServerManufacturingCostKgCO2());
            ps.setDouble(15, nodeClass.getServerManufacturingCostEuros());
            ps.setDouble(16, nodeClass.getHddManufacturingCostEnergy_kWh());
            ps.setDouble(17, nodeClass.getHddManufacturingCostKgCO2());
            ps.setDouble(18, nodeClass.getHddManufacturingCostEuros());
            ps.setDouble(19, nodeClass.getServerOperatingHighPowerConsumption());
            ps.setDouble(20, nodeClass.getServerOperatingLowPowerConsumption());
            ps.setDouble(21, nodeClass.getServerOperatingKWattCostEuros());
            ps.setDouble(22, nodeClass.getServerOperatingKWattCostKgCO2());
            
            ps.executeUpdate();
            conn.commit();
            conn.setAutoCommit(true);
        } catch(SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            // The connection is still null if getSQLCode or getConnection threw, so there is
            // nothing to roll back; a rollback failure is only logged, so the original
            // SQLException is the one that gets wrapped.
            if(conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e2) {
                    LOG.log(Level.SEVERE, e2.getMessage(), e2);
                }
            }
            
            // a duplicated key means the node class already exists
            if(e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE)
                throw new EntityExistsException(e);
            // Every SQL error whose vendor code differs from JDBCHelper.DUPLICATED_KEY_CODE ends
            // here; exceptions thrown from this catch block are not caught by the sibling
            // RuntimeException handler below.
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            // Runtime failures from the helper or the getters are logged and rethrown wrapped, so
            // callers find the original exception as the cause.
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            
             // Runs on every path, including after the exceptions above are thrown, so the
             // statement and connection are handed to JDBCHelper.close even when create fails.
             JDBCHelper.close(ps, conn);
        }
    }

    /**
     * Returns the node class whose key equals id, or null when the query yields no row; unlike the
     * write methods, the SQLException path here attempts no rollback.
     */
    @Override
    public NodeClass find(String id) throws RuntimeException, PersistenceException 
    {
        Connection conn =  null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        NodeClass nodeClass = null;
        try {
            String selectStatement = JDBCHelper.getSQLCode("NODECLASS_select");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, id);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            // The cursor has to be read here, because finally closes the result set before the
            // return below; only the first row is used.
            nodeClass  = readElementFromResultSet(rs);

        } catch(SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(rs, ps, conn);
        }
        return nodeClass;
    }

    /**
     * Returns every node class from the select-all query in the order the query delivers them; an
     * empty table gives an empty list rather than null, because readListFromResultSet always
     * creates one.
     */
    @Override
    public List<NodeClass> findAll() throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<NodeClass> nodeClasses = null;
        try {
            String selectStatement = JDBCHelper.getSQLCode("NODECLASS_selectAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            nodeClasses = readListFromResultSet(rs);
            
        } catch(SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(rs, ps, conn);
        }
        return nodeClasses;
    }

    /**
     * Collects only the name column of each row from the names query; the list is created before
     * the try, so a successful call never returns null.
     */
    @Override
    public List<String> findAllIDs() throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> nodeClasses = new ArrayList<>();
        try {
            String selectStatement = JDBCHelper.getSQLCode("NODECLASS_selectNamesAll");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);
            while(rs.next()) {
                nodeClasses.add(JDBCHelper.getString(rs, "name"));
            }
            // Returning inside try still runs finally, which closes the result set only after the
            // list has been fully built.
            return nodeClasses;
        } catch(SQLException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        } catch(RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(rs, ps, conn);
        }
    }

    /**
     * Advances the cursor from before the first row to past the last, adding one NodeClass per
     * row; a query with no rows yields an empty list.
     */
    private List<NodeClass> readListFromResultSet(ResultSet rs) throws SQLException 
    {
        List<NodeClass> nodeClasses = new ArrayList<>();

        //reads all the records obtained from the query
        while (rs.next()) {
            NodeClass nodeClass = parseElement(rs);
            nodeClasses.add(nodeClass);
        }
        return nodeClasses;
    }

    /**
     * Reads at most one row: if there is a first row it is parsed, any further rows are ignored,
     * and with no rows the result stays null.
     */
    private NodeClass readElementFromResultSet(ResultSet rs) throws SQLException 
    {
        NodeClass nodeClass = null;
        if (rs.next()) {
            nodeClass = parseElement(rs);
        }
        return nodeClass;
    }

    /**
     * Maps one row by column label into the NodeClass constructor, whose argument order matches
     * the insert binding order in create; adding a field means changing this call, both bind lists
     * and the SQL texts together.
     */
    private NodeClass parseElement(ResultSet rs) throws SQLException 
    {
        NodeClass nodeClass = new NodeClass( 
             JDBCHelper.getString(rs, "name"),
             JDBCHelper.getString(rs, "description"),
             JDBCHelper.getDouble(rs, "performance_index"),
             JDBCHelper.getString(rs, "pic"),
             JDBCHelper.getDouble(rs, "useful_life_percentage"),                 
             JDBCHelper.getDouble(rs, "serverBaseAFR"),
             JDBCHelper.getDouble(rs, "avg_CPU_temp_before"),
             JDBCHelper.getDouble(rs, "avg_CPU_temp_after"),
             JDBCHelper.getDouble(rs, "peak_CPU_temp"),
             JDBCHelper.getDouble(rs, "hddBaseAFR"),
             JDBCHelper.getDouble(rs, "hddBaseStartStopFreq"),
             JDBCHelper.getInt(rs, "number_hdd"),
             JDBCHelper.getDouble(rs, "serverManufacturingCostEnergy_kWh"),
             JDBCHelper.getDouble(rs, "serverManufacturingCostKgCO2"),
             JDBCHelper.getDouble(rs, "serverManufacturingCostEuros"),
             JDBCHelper.getDouble(rs, "hddManufacturingCostEnergy_kWh"),
             JDBCHelper.getDouble(rs, "hddManufacturingCostKgCO2"),
             JDBCHelper.getDouble(rs, "hddManufacturingCostEuros"),
             JDBCHelper.getDouble(rs, "serverOperatingHighPowerConsumption"),
             JDBCHelper.getDouble(rs, "serverOperatingLowPowerConsumption"),
             JDBCHelper.getDouble(rs, "serverOperatingKWattCostEuros"),
             JDBCHelper.getDouble(rs, "serverOperatingKWattCostKgCO2")
        );
        return nodeClass;
    }

    /**
     * Overwrites the stored fields of the node class with the same name in one transaction.
     * Compared with create, each value moves down one index because the name is no longer first:
     * description is at 1, the last cost at 21, and the name, which is not among the changed
     * values, is bound last at 22.
     */
    @Override
    public void update(NodeClass nodeClass) throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("NODECLASS_update");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, nodeClass.getDescription());
            ps.setDouble(2, nodeClass.getPerformance_index());
            ps.setString(3, nodeClass.getPic());
            ps.setDouble(4, nodeClass.getUseful_life_percentage());
            ps.setDouble(5, nodeClass.getServerBaseAFR());
            ps.setDouble(6, nodeClass.getAvg_CPU_temp_before());
            ps.setDouble(7, nodeClass.getAvg_CPU_temp_after());
            ps.setDouble(8, nodeClass.getPeak_CPU_temp());
            ps.setDouble(9, nodeClass.getHddBaseAFR());
            ps.setDouble(10, nodeClass.getHddBaseStartStopFreq());
            ps.setInt(11, nodeClass.getNumber_hdd());
            ps.setDouble(12, nodeClass.getServerManufacturingCostEnergy_kWh());
            ps.setDouble(13, nodeClass.getServerManufacturingCostKgCO2());
            ps.setDouble(14, nodeClass.getServerManufacturingCostEuros());
            ps.setDouble(15, nodeClass.getHddManufacturingCostEnergy_kWh());
            ps.setDouble(16, nodeClass.getHddManufacturingCostKgCO2());
            ps.setDouble(17, nodeClass.getHddManufacturingCostEuros());
            ps.setDouble(18, nodeClass.getServerOperatingHighPowerConsumption());
            ps.setDouble(19, nodeClass.getServerOperatingLowPowerConsumption());
            ps.setDouble(20, nodeClass.getServerOperatingKWattCostEuros());
            ps.setDouble(21, nodeClass.getServerOperatingKWattCostKgCO2());
            ps.setString(22, nodeClass.getName());
            
            // The affected-row count is ignored, so a name with no stored row completes without an
            // exception from this method.
            ps.executeUpdate();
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
            // Unlike create, there is no duplicate-key check; every SQL error becomes a
            // PersistenceException after the rollback attempt.
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        } finally {
             JDBCHelper.close(ps, conn);
        }
    }

    /**
     * Removes the node class keyed by id in one transaction, with the same rollback-and-wrap error
     * handling as update.
     */
    @Override
    public void delete(String id) throws RuntimeException, PersistenceException 
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("NODECLASS_delete");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, id);

            // As in update, the returned row count is not checked, so deleting an absent id
            // returns normally.
            ps.executeUpdate();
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
}
