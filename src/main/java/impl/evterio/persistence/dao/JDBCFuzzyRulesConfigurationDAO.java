/*
 * Stores and loads fuzzy-rule queue configurations through JDBC, with SQL text looked up by key
 * from JDBCHelper. Each public method opens its own connection, turns auto-commit off, runs its
 * statements, commits, restores auto-commit, and releases resources through JDBCHelper in a
 * finally block. Writes store the consequents of the first five rules as separate weight columns.
 * Reads rebuild the fuzzy system from those weights through parseElement and getRules. When an
 * enabled configuration is created or updated, a second statement keyed on queue and name runs in
 * the same transaction, so both statements commit or roll back together.
 */
package impl.evterio.persistence.dao;

import com.evterio.model.fuzzy.FuzzyRulesUtilityFunction;
import com.evterio.model.fuzzy.FuzzySet;
import com.evterio.model.fuzzy.FuzzySystem;
import com.evterio.model.fuzzy.Rule;
import com.evterio.model.fuzzy.RulesFuzzyConfiguration;
import com.evterio.persistence.dao.FuzzyRulesConfigurationDAO;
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

public class JDBCFuzzyRulesConfigurationDAO implements FuzzyRulesConfigurationDAO {

    /**
     * Shared by every method; failures are logged at SEVERE with the message only, except rollback
     * failures, which also log the stack trace.
     */
    private static final Logger LOG = Logger.getLogger(JDBCFuzzyRulesConfigurationDAO.class
            .getName());

    /**
     * Binds fourteen values in the placeholder order the insert text expects: name, queue,
     * enabled, type, five limits, then five rule weights. A configuration whose fuzzy system has
     * fewer than five rules fails with ArrayIndexOutOfBoundsException, which is caught and
     * rethrown by the RuntimeException branch below.
     */
    @Override
    public void create(RulesFuzzyConfiguration  rulesFuzzySet)
            throws RuntimeException, EntityExistsException, PersistenceException
    {
       Connection conn = null;
       PreparedStatement ps = null;

       try
       {
            String createStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_insert");
            String disableAllQueueConfigs = JDBCHelper.getSQLCode("RULES_CONFIGURATION_disableAllQueueConfigs");

            conn = JDBCHelper.getConnection();
            // With auto-commit off, the insert and the follow-up statement commit as one unit at
            // the commit below.
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            ps.setString(1, rulesFuzzySet.getConfname());
            ps.setString(2, rulesFuzzySet.getQueuename());
            ps.setBoolean(3, rulesFuzzySet.isEnabled());
            ps.setString(4, rulesFuzzySet.getType());
            
        System.out.println("TIPO: " + rulesFuzzySet.getType());
            
            ps.setLong(5, rulesFuzzySet.getMax_avg_waiting_time());
            ps.setLong(6, rulesFuzzySet.getMin_avg_waiting_time());
            ps.setLong(7, rulesFuzzySet.getMax_queued_jobs());
            ps.setLong(8, rulesFuzzySet.getMin_queued_jobs());
            ps.setLong(9, rulesFuzzySet.getMax_idle_time());

            // Rules 0 through 4 fill placeholders 10 through 14. Any rules beyond the fifth are
            // not stored, so a reload through parseElement yields exactly five.
            Rule[] rules = rulesFuzzySet.getUtilityFunction().getFuzzySystem().getRules();

            ps.setDouble(10, rules[0].getConsequent());
            ps.setDouble(11, rules[1].getConsequent());
            ps.setDouble(12, rules[2].getConsequent());
            ps.setDouble(13, rules[3].getConsequent());
            ps.setDouble(14, rules[4].getConsequent());

            ps.executeUpdate();

            if (rulesFuzzySet.isEnabled())
            {
                // The first statement is closed before the variable is reused, because the finally
                // block can only close whichever statement the variable holds last.
                ps.close();
                ps = conn.prepareStatement(disableAllQueueConfigs);
                ps.setString(1, rulesFuzzySet.getQueuename());
                // The configuration's own name is the second parameter, next to its queue.
                ps.setString(2, rulesFuzzySet.getConfname());
                ps.executeUpdate();
            }

            conn.commit();
            conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            // conn is still null when getSQLCode or getConnection failed, and then there is
            // nothing to roll back.
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e2) {
                    LOG.log(Level.SEVERE,e2.getMessage(),e2);
                }
            }

            // Only the duplicate-key error code becomes EntityExistsException; every other SQL
            // error becomes PersistenceException. Either way, the rollback above has already run.
            if (e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE) {
                throw new EntityExistsException(e);
            } else {
                throw new PersistenceException(e);
            }
        }
        catch (RuntimeException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            // ps or conn may still be null here if the failure came early.
            JDBCHelper.close(ps,conn);
        }
    }

    /**
     * Returns null when no row matches id and queue. If several rows match, only the first is
     * parsed.
     */
    @Override
    public RulesFuzzyConfiguration find(String id, String queuename)
            throws RuntimeException, PersistenceException {
       Connection conn = null;
       PreparedStatement ps = null;
       ResultSet rs = null;
       RulesFuzzyConfiguration rulesFuzzySet = null;

       try
       {
                String selectStatement =
                        JDBCHelper.getSQLCode("RULES_CONFIGURATION_select");

                conn = JDBCHelper.getConnection();
                conn.setAutoCommit(false);

                ps = conn.prepareStatement(selectStatement);
                ps.setString(1, id);
                ps.setString(2, queuename);
                rs = ps.executeQuery();

                conn.commit();
                conn.setAutoCommit(true);

                // The result set is still open after the commit; it is parsed here and closed in
                // the finally block.
                rulesFuzzySet = readElementFromResultSet(rs);
        } catch (SQLException e) {
                LOG.log(Level.SEVERE,e.getMessage());
                throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
	} finally {
            // Closes the result set, then the statement, then the connection.
            JDBCHelper.close(rs,ps,conn);
	}

        return rulesFuzzySet;
    }

    /**
     * On success the list is never null: no matching rows yields an empty list. Entries keep the
     * order in which the query returns them.
     */
    @Override
    public List<RulesFuzzyConfiguration> findAllByQueue(String queuename)
            throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<RulesFuzzyConfiguration> rulesFuzzySets = null;

        try
        {
            String selectStatement =
                    JDBCHelper.getSQLCode("RULES_CONFIGURATION_selectAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queuename);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            // Every row goes through parseElement, so each entry gets its own five-rule fuzzy
            // system.
            rulesFuzzySets = readListFromResultSet(rs);
        }
        catch (SQLException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new PersistenceException(e);
        }
        catch (RuntimeException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCHelper.close(rs,ps,conn);
        }
        return rulesFuzzySets;
    }

    /**
     * Reads only the conf_name column. The list is created before the query, so a queue with no
     * configurations returns an empty list.
     */
    @Override
    public List<String> findAllIDsByQueue(String queuename)
            throws RuntimeException, PersistenceException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> rulesFuzzySets = new ArrayList<>();

        try
        {
            String selectStatement =
                    JDBCHelper.getSQLCode("RULES_CONFIGURATION_selectNamesAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(selectStatement);
            ps.setString(1, queuename);
            rs = ps.executeQuery();

            conn.commit();
            conn.setAutoCommit(true);

            while (rs.next())
                rulesFuzzySets.add(JDBCHelper.getString(rs,"conf_name"));
        }
        catch (SQLException e)
        {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new PersistenceException(e);
        }
        catch (RuntimeException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCHelper.close(rs,ps,conn);
        }
        return rulesFuzzySets;
    }

    /**
     * Same shape as create, but the update text takes the twelve written values first and the
     * queue and name as its last two parameters. Unlike create, every SQLException, duplicate key
     * included, becomes PersistenceException.
     */
    @Override
    public void update(RulesFuzzyConfiguration rfs)
            throws RuntimeException, PersistenceException
    {
       Connection conn = null;
       PreparedStatement ps = null;

       try
       {
            String createStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_update");
            String disableAllQueueConfigs = JDBCHelper.getSQLCode("RULES_CONFIGURATION_disableAllQueueConfigs");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            ps.setBoolean(1, rfs.isEnabled()); 
            ps.setString(2, rfs.getType());
            ps.setLong(3, rfs.getMax_avg_waiting_time());
            ps.setLong(4, rfs.getMin_avg_waiting_time());
            ps.setLong(5, rfs.getMax_queued_jobs());
            ps.setLong(6, rfs.getMin_queued_jobs());
            ps.setLong(7, rfs.getMax_idle_time());

            // As in create, fewer than five rules throws ArrayIndexOutOfBoundsException before
            // anything executes.
            Rule[] rules = rfs.getUtilityFunction().getFuzzySystem().getRules();

            ps.setDouble(8, rules[0].getConsequent());
            ps.setDouble(9, rules[1].getConsequent());
            ps.setDouble(10, rules[2].getConsequent());
            ps.setDouble(11, rules[3].getConsequent());
            ps.setDouble(12, rules[4].getConsequent());
            
            // Queue and name are bound after the values, so placeholders 13 and 14 identify the
            // row to change.
            ps.setString(13, rfs.getQueuename());
            ps.setString(14, rfs.getConfname());
            ps.executeUpdate();

            // The second statement runs only for an enabled configuration, inside the same
            // uncommitted transaction as the update.
            if (rfs.isEnabled())
            {
                ps.close();
                ps = conn.prepareStatement(disableAllQueueConfigs);
                ps.setString(1, rfs.getQueuename());
                ps.setString(2, rfs.getConfname());
                ps.executeUpdate();
            }

            conn.commit();
            conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            LOG.log(Level.SEVERE, e.getMessage());
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e2) {
                    LOG.log(Level.SEVERE,e2.getMessage(),e2);
                }
            }
            throw new PersistenceException(e);
        }
        catch (RuntimeException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCHelper.close(ps,conn);
        }
    }

    /**
     * Removes the configuration matching id and queue. Whether any row matched is not checked,
     * because the executeUpdate count is ignored.
     */
    @Override
    public void delete(String id, String queuename)
            throws RuntimeException, PersistenceException
    {
       Connection conn = null;
       PreparedStatement ps = null;

       try
       {
            String createStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_delete");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(createStatement);
            ps.setString(1, id);
            ps.setString(2, queuename);
            ps.executeUpdate();

            conn.commit();
            conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e2) {
                    LOG.log(Level.SEVERE,e2.getMessage(),e2);
                }
            }
            // Unlike the other write methods, a SQL failure here reaches the caller as
            // RuntimeException rather than PersistenceException, after the rollback.
            throw new RuntimeException(e);
        }
        catch (RuntimeException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCHelper.close(ps,conn);
        }
    }

    /**
     * Takes a queue name and returns the first row the findEnabledQueue text yields, or null when
     * there is none.
     */
    @Override
    public RulesFuzzyConfiguration findActiveConfigurationQueue(String name)
            throws PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        RulesFuzzyConfiguration rulesFuzzySet = null;

        try
        {
                String selectStatement =
                        JDBCHelper.getSQLCode("RULES_CONFIGURATION_findEnabledQueue");

                conn = JDBCHelper.getConnection();
                conn.setAutoCommit(false);

                ps = conn.prepareStatement(selectStatement);
                ps.setString(1, name);
                rs = ps.executeQuery();

                conn.commit();
                conn.setAutoCommit(true);

                rulesFuzzySet = readElementFromResultSet(rs);
        } catch (SQLException e) {
                LOG.log(Level.SEVERE,e.getMessage());
                throw new PersistenceException(e);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE,e.getMessage());
            throw new RuntimeException(e);
	} finally {
            JDBCHelper.close(rs,ps,conn);
	}

        return rulesFuzzySet;
    }

    /**
     * Advances the cursor to the end, so the result set cannot be read again afterwards.
     */
    private List<RulesFuzzyConfiguration> readListFromResultSet(ResultSet rs)
            throws SQLException
    {
        List<RulesFuzzyConfiguration> rulesFuzzySets = new ArrayList<>();
        while (rs.next()) {
            RulesFuzzyConfiguration rulesFuzzySet = parseElement(rs);
            rulesFuzzySets.add(rulesFuzzySet);
        }
        return rulesFuzzySets;
    }

    /**
     * Reads at most one row. An empty result set gives null and is not an error.
     */
    private RulesFuzzyConfiguration readElementFromResultSet(ResultSet rs)
            throws SQLException
    {
        RulesFuzzyConfiguration rulesFuzzySet = null;
        if (rs.next())
            rulesFuzzySet = parseElement(rs);
        return rulesFuzzySet;
    }

    /**
     * Column names must match those the select texts return. A missing column surfaces as
     * SQLException from JDBCHelper and becomes PersistenceException in the callers.
     */
    private RulesFuzzyConfiguration parseElement(ResultSet rs)
            throws SQLException
    {
        RulesFuzzyConfiguration rulesFuzzySet = new RulesFuzzyConfiguration();
        rulesFuzzySet.setConfname(JDBCHelper.getString(rs,"conf_name"));
        rulesFuzzySet.setQueuename(JDBCHelper.getString(rs,"queue"));
        rulesFuzzySet.setEnabled(JDBCHelper.getBoolean(rs,"enabled"));
        rulesFuzzySet.setType(JDBCHelper.getString(rs,"type"));
        rulesFuzzySet.setMax_avg_waiting_time(JDBCHelper.getLong(rs,"max_avg_waiting_time"));
        rulesFuzzySet.setMin_avg_waiting_time(JDBCHelper.getLong(rs,"min_avg_waiting_time"));
        rulesFuzzySet.setMax_queued_jobs(JDBCHelper.getLong(rs,"max_queued_jobs"));
        rulesFuzzySet.setMin_queued_jobs(JDBCHelper.getLong(rs,"min_queued_jobs"));
        rulesFuzzySet.setMax_idle_time(JDBCHelper.getLong(rs,"max_idle_time"));
        double w1 = JDBCHelper.getDouble(rs,"w1");
        double w2 = JDBCHelper.getDouble(rs,"w2");
        double w3 = JDBCHelper.getDouble(rs,"w3");
        double w4 = JDBCHelper.getDouble(rs,"w4");
        double w5 = JDBCHelper.getDouble(rs,"w5");
        // The fuzzy-set arguments are fixed constants, not read from the row, so every parsed
        // configuration shares the same single input set and differs only in its weights.
        FuzzySet idle_time = new FuzzySet(5, 0.0, 1.0368E07);
        FuzzySet[] fuzzySets = { idle_time };
        // Weights w1 through w5 become rules 0 through 4, matching the indices create and update
        // write to the weight columns.
        Rule[] rules = getRules(new double[]{w1, w2, w3, w4, w5});
        FuzzySystem fuzzySystem = new FuzzySystem(fuzzySets, rules);
        rulesFuzzySet.setUtilityFunction(new FuzzyRulesUtilityFunction(fuzzySystem));
        return rulesFuzzySet;
    }

    /**
     * Builds one rule per weight, where rule i takes index i as its only antecedent and y[i] as
     * its consequent. For example, {0.2, 0.8} gives Rule({0}, 0.2) and Rule({1}, 0.8). An empty
     * array gives an empty rule array.
     */
    public static Rule[] getRules(double[] y) {
        Rule[] rules = new Rule[y.length];
        for (int i = 0; i < y.length; i++) {
            rules[i] = new Rule(new int[] {i}, y[i]);
        }
        return rules;
    }

}
