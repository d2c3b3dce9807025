/*
 * Loads every named statement from jdbc_queries.properties and has the database server PREPARE
 * each one, so a syntax error or unknown column fails with the statement's name.
 */
package impl.evterio.persistence;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

public class JDBCQueriesTest {

    /** The server prepares each named statement, so a typo or an unknown column fails here. */
    @Test
    public void everyNamedStatementPreparesAgainstTheSchema() throws Exception {
        Properties queries = new Properties();
        queries.load(getClass().getResourceAsStream("/jdbc_queries.properties"));
        // The count is pinned, so adding or removing a statement means updating 162 here.
        assertEquals(162, queries.size());
        try (Connection conn = JDBCHelper.getConnection();
                PreparedStatement set = conn.prepareStatement("SET @q = ?");
                Statement st = conn.createStatement()) {
            for (String name : queries.stringPropertyNames()) {
                // The SQL goes into a user variable because PREPARE accepts a literal or
                // @variable; binding it avoids quoting the SQL text.
                set.setString(1, JDBCHelper.getSQLCode(name));
                set.execute();
                try {
                    st.execute("PREPARE s FROM @q");
                } catch (Exception e) {
                    // Rethrown with the property name so the failing statement is identified.
                    throw new AssertionError(name + ": " + e.getMessage(), e);
                }
            }
        }
    }
}
