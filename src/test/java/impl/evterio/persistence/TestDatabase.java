/*
 * Empties the whole schema: lists the tables, then truncates each with foreign key checks switched
 * off for the session and back on afterwards.
 */
package impl.evterio.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: empties every table of the schema through the DataSource the DAOs use.
 */
public class TestDatabase {

    public static void clear() throws Exception {
        try (Connection conn = JDBCHelper.getConnection(); Statement st = conn.createStatement()) {
            List<String> tables = new ArrayList<String>();
            // Names are collected first and the result set closed, because running another
            // statement on the same Statement would close it mid-loop.
            try (ResultSet rs = st.executeQuery("SHOW TABLES")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            // TRUNCATE refuses tables referenced by foreign keys; turning checks off makes the
            // table order irrelevant.
            st.execute("SET FOREIGN_KEY_CHECKS=0");
            for (String table : tables) {
                st.execute("TRUNCATE TABLE `" + table + "`");
            }
            st.execute("SET FOREIGN_KEY_CHECKS=1");
        }
    }
}
