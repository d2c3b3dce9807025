/*
 * Stores and loads rule configurations for named queues through JDBC, taking each statement's SQL
 * text from JDBCHelper by key. Every public method opens its own connection, turns auto-commit
 * off, runs its statement (two in create and update when the configuration is enabled), commits
 * and closes its resources in finally. Writes flatten the configuration's fuzzy utility function
 * into five rule consequents. Reads go through readElementFromResultSet or readListFromResultSet
 * into parseElement, which rebuilds a one-set fuzzy system from five weight columns. When a saved
 * configuration is enabled, a second statement keyed by its queue and name runs in the same
 * transaction.
 */
package impl.evterio.persistence.dao;

import com.evterio.core.RulesConfiguration;
import com.evterio.persistence.dao.RulesConfigurationDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.core.controller.utilityFunction.FuzzyRulesUtilityFunction;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySet;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySystem;
import impl.evterio.core.controller.utilityFunction.fuzzy.Rule;
import impl.evterio.persistence.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCRulesConfigurationDAO implements RulesConfigurationDAO {

    /**
     * Inserts a configuration: parameters 1 and 2 are the configuration and queue names, 3 to 9
     * the enabled flag, type and five limits, and 10 to 14 the consequents of rules 0 to 4. A SQL
     * error is rolled back and becomes EntityExistsException when its vendor code equals
     * JDBCHelper.DUPLICATED_KEY_CODE, otherwise PersistenceException; runtime failures come back
     * wrapped in a new RuntimeException.
     */
    @Override
    public void create(RulesConfiguration rulesSet) throws RuntimeException, EntityExistsException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_insert");
            String disableAllQueueConfigs = JDBCHelper.getSQLCode("RULES_CONFIGURATION_disableAllQueueConfigs");
            conn = JDBCHelper.getConnection();
            // With auto-commit off, the insert and the follow-up statement for an enabled
            // configuration commit together or are undone together by the rollback in the catch.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, rulesSet.getConfname());
            ps.setString(2, rulesSet.getQueuename());
            ps.setBoolean(3, rulesSet.isEnabled());
            ps.setString(4, rulesSet.getType());
            ps.setLong(5, rulesSet.getMax_avg_waiting_time());
            ps.setLong(6, rulesSet.getMin_avg_waiting_time());
            ps.setLong(7, rulesSet.getMax_queued_jobs());
            ps.setLong(8, rulesSet.getMin_queued_jobs());
            ps.setLong(9, rulesSet.getMax_idle_time());
            // Indexes 0 to 4 are read directly, so the fuzzy system needs at least five rules;
            // with four, rules[4] throws ArrayIndexOutOfBoundsException, which the
            // RuntimeException catch rewraps. Rules past the fifth are not stored.
            Rule[] rules = rulesSet.getUtilityFunction().getFuzzySystem().getRules();
            ps.setDouble(10, rules[0].getConsequent());
            ps.setDouble(11, rules[1].getConsequent());
            ps.setDouble(12, rules[2].getConsequent());
            ps.setDouble(13, rules[3].getConsequent());
            ps.setDouble(14, rules[4].getConsequent());

            ps.executeUpdate();

            if (rulesSet.isEnabled()) {
                //just 1 queuecontroller enabled
                ps.close();
                // The insert statement is closed before ps is reassigned, because the finally
                // block closes only the statement ps holds at the end.
                ps = conn.prepareStatement(disableAllQueueConfigs);
                // Binds the queue and this configuration's own name; it runs before commit, so it
                // shares the insert's transaction.
                ps.setString(1, rulesSet.getQueuename());
                ps.setString(2, rulesSet.getConfname());
                ps.executeUpdate();
            }
            conn.commit();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            if (conn != null) {
                try {
                    // A failure of the rollback itself is swallowed so the original SQLException
                    // is the one reported.
                    conn.rollback();
                } catch (SQLException e1) {
                }
            }
            // Only a vendor error code equal to JDBCHelper.DUPLICATED_KEY_CODE counts as a
            // duplicate; every other SQL failure becomes PersistenceException.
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
     * Looks up one configuration by name and queue; null when no row matches, and only the first
     * row is used otherwise.
     */
    @Override
    public RulesConfiguration find(String id, String queuename) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        RulesConfiguration rulesSet = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_select");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            ps.setString(1, id);
            ps.setString(2, queuename);

            rs = ps.executeQuery();
            // The commit comes right after the query, and rows are read from rs afterwards; rs
            // stays open until the finally block closes it.
            conn.commit();
            conn.setAutoCommit(true);

            rulesSet = readElementFromResultSet(rs);

        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return rulesSet;
    }

    /**
     * Returns every configuration for a queue; readListFromResultSet always builds a list, so no
     * match yields an empty list, and a failure throws instead of returning the initial null.
     */
    @Override
    public List<RulesConfiguration> findAllByQueue(String queuename) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<RulesConfiguration> rulesSets = null;
        try {
            String selectStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_selectAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            ps.setString(1, queuename);

            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);

            rulesSets = readListFromResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return rulesSets;
    }

    /**
     * Returns only the conf_name value of each row for the queue, in result order; the list exists
     * before the query, so no match gives an empty list.
     */
    @Override
    public List<String> findAllIDsByQueue(String queuename) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> rulesSets = new ArrayList();

        try {
            String selectStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_selectNamesAll");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            ps.setString(1, queuename);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);

            while (rs.next()) {
                rulesSets.add(JDBCHelper.getString(rs, "conf_name"));
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return rulesSets;
    }

    /**
     * Updates the configuration identified by queue and name, bound last as parameters 13 and 14
     * after the enabled flag, type, five limits and five rule consequents. Like create it needs at
     * least five rules and runs the same second statement for an enabled configuration; unlike
     * create, every SQL error becomes PersistenceException.
     */
    @Override
    public void update(RulesConfiguration rulesSet) throws RuntimeException, PersistenceException {
       Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_update");
            String disableAllQueueConfigs = JDBCHelper.getSQLCode("RULES_CONFIGURATION_disableAllQueueConfigs");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setBoolean(1, rulesSet.isEnabled());
            ps.setString(2, rulesSet.getType());
            ps.setLong(3, rulesSet.getMax_avg_waiting_time());
            ps.setLong(4, rulesSet.getMin_avg_waiting_time());
            ps.setLong(5, rulesSet.getMax_queued_jobs());
            ps.setLong(6, rulesSet.getMin_queued_jobs());
            ps.setLong(7, rulesSet.getMax_idle_time());
            Rule[] rules = rulesSet.getUtilityFunction().getFuzzySystem().getRules();
            ps.setDouble(8, rules[0].getConsequent());
            ps.setDouble(9, rules[1].getConsequent());
            ps.setDouble(10, rules[2].getConsequent());
            ps.setDouble(11, rules[3].getConsequent());
            ps.setDouble(12, rules[4].getConsequent());
            
            ps.setString(13, rulesSet.getQueuename());
            ps.setString(14, rulesSet.getConfname());

            ps.executeUpdate();

            if (rulesSet.isEnabled()) {
                //just 1 configuration enabled by queue controller
                ps.close();
                ps = conn.prepareStatement(disableAllQueueConfigs);
                ps.setString(1, rulesSet.getQueuename());
                ps.setString(2, rulesSet.getConfname());
                ps.executeUpdate();
            }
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
     * Deletes by name and queue; a SQL failure is rolled back and rethrown as a RuntimeException
     * wrapping the SQLException.
     */
    @Override
    public void delete(String id, String queuename) throws RuntimeException, PersistenceException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String createStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_delete");

            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(createStatement);

            ps.setString(1, id);
            ps.setString(2, queuename);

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

    /**
     * Returns the first row the findEnabledQueue statement gives for this queue name, or null when
     * it gives none.
     */
    @Override
    public RulesConfiguration findActiveConfigurationQueue(String name) throws PersistenceException {
         Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        RulesConfiguration rulesSet = null;

        try {
            String selectStatement = JDBCHelper.getSQLCode("RULES_CONFIGURATION_findEnabledQueue");
            conn = JDBCHelper.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(selectStatement);

            ps.setString(1, name);
            rs = ps.executeQuery();
            conn.commit();
            conn.setAutoCommit(true);

            rulesSet = readElementFromResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.close(rs, ps, conn);
        }
        return rulesSet;
    }

    /**
     * Parses every remaining row in cursor order; an empty result set gives an empty list, not
     * null.
     */
    private List<RulesConfiguration> readListFromResultSet(ResultSet rs) throws SQLException {
        List<RulesConfiguration> rulesSets = new ArrayList();
        while (rs.next()) {
            RulesConfiguration rulesSet = parseElement(rs);
            rulesSets.add(rulesSet);
        }
        return rulesSets;
    }

    /**
     * Advances the cursor once: null when there are no rows, otherwise the first row, with any
     * further rows ignored.
     */
    private RulesConfiguration readElementFromResultSet(ResultSet rs) throws SQLException {
        RulesConfiguration rulesSet = null;

        if (rs.next()) {
            rulesSet = parseElement(rs);
        }
        return rulesSet;
    }

     /**
      * Copies the name, queue, flag, type and limit columns onto a new RulesConfiguration, then
      * rebuilds its utility function from the weight columns w1 to w5.
      */
     private RulesConfiguration parseElement(ResultSet rs) throws SQLException {
        RulesConfiguration rulesSet = new RulesConfiguration();

        rulesSet.setConfname(JDBCHelper.getString(rs, "conf_name"));
        rulesSet.setQueuename(JDBCHelper.getString(rs, "queue"));
        rulesSet.setEnabled(JDBCHelper.getBoolean(rs, "enabled"));
        rulesSet.setType(JDBCHelper.getString(rs, "type"));
        rulesSet.setMax_avg_waiting_time(JDBCHelper.getLong(rs, "max_avg_waiting_time"));
        rulesSet.setMin_avg_waiting_time(JDBCHelper.getLong(rs, "min_avg_waiting_time"));
        rulesSet.setMax_queued_jobs(JDBCHelper.getLong(rs, "max_queued_jobs"));
        rulesSet.setMin_queued_jobs(JDBCHelper.getLong(rs, "min_queued_jobs"));
        rulesSet.setMax_idle_time(JDBCHelper.getLong(rs, "max_idle_time"));
        double w1 = JDBCHelper.getDouble(rs, "w1");
        double w2 = JDBCHelper.getDouble(rs, "w2");
        double w3 = JDBCHelper.getDouble(rs, "w3");
        double w4 = JDBCHelper.getDouble(rs, "w4");
        double w5 = JDBCHelper.getDouble(rs, "w5");

        // One fuzzy set with first argument 5, the same as the number of weights, over 0.0 to
        // 10,368,000.0 (2.0 × 60 × 24 × 60 × 60); this range is fixed here, not read from the row.
        FuzzySet idle_time = new FuzzySet(5, 0.0, 2.0 * 60 * 24 * 60 * 60);
        FuzzySet[] fuzzySets = {idle_time};
        // w1 becomes rule 0's consequent and w5 rule 4's, the same rule positions create and
        // update take consequents from.
        Rule[] rules = getRules(new double[]{w1, w2, w3, w4, w5});
        FuzzySystem fuzzySystem = new FuzzySystem(fuzzySets, rules);
        
        
        rulesSet.setUtilityFunction(new FuzzyRulesUtilityFunction(fuzzySystem));

        return rulesSet;
    }

    /**
     * Builds one rule per weight: rule i has antecedent {i} and consequent weights[i], so weights
     * {0.2, 0.5} give Rule({0}, 0.2) and Rule({1}, 0.5). An empty array gives an empty rule array.
     */
    public static Rule[] getRules(double[] weights) {
        Rule[] rules = new Rule[weights.length];
        for (int i = 0; i < weights.length; i++) {
            rules[i] = new Rule(new int[]{i}, weights[i]);

        }
        return rules;
    }
}
