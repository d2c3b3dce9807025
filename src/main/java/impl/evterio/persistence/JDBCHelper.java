package impl.evterio.persistence;

import com.evterio.infrastructure.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Provides a set of useful static methods for JDBC persistence layer.
 */
public class JDBCHelper {

	/** The registered data source */
    private static DataSource dataSource;
    private static final String CONFIG_FILE = "/jdbc_config.properties";
    private static final String QUERIES_FILE = "/jdbc_queries.properties";
    
    /** The code of the error in the database if a UNIQUE field is repeated */
    public static int DUPLICATED_KEY_CODE = Integer.parseInt(Helper.loadPropertyFromFile(CONFIG_FILE, "DUPLICATED_KEY"));
    /** Logger */
    private static final Logger LOG = Logger.getLogger(JDBCHelper.class.getName());

    static {
        // Failures to read the configuration or look up the resource are only logged, leaving the
        // data source null.
        try {
            // Creates the data source. Connections are obtained from it
        	// on demand
            String jdbc_resource = Helper.loadPropertyFromFile(CONFIG_FILE, "JDBCResource");
            // The data source is looked up through JNDI by the name configured in the properties
            // file, so it must be registered in the container.
            InitialContext ctx = new InitialContext();
            dataSource = (DataSource) ctx.lookup(jdbc_resource);
            
        } catch(RuntimeException e){
        	LOG.log(Level.SEVERE, e.getMessage());
        } catch (NamingException e) {
            LOG.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Gets the DB connection
     *
     * @return The JDBC connection to DB
     * @throws java.sql.SQLException 
     */

    public static Connection getConnection() throws SQLException {
        // If the static lookup failed, dataSource is null and this throws NullPointerException
        // rather than SQLException.
        return dataSource.getConnection();
    }
    
    /**
     * Reads a SQL query from the properties file
     *
     * @param query_name The name of the property in the file
     * @return The SQL code text
     */
    public static String getSQLCode(String query_name) {
        // Every call goes through the property loader, so query text is read by name each time it
        // is needed.
        return Helper.loadPropertyFromFile(QUERIES_FILE, query_name);
    }

    /**
     * Closes the given resultset, prepared statement and connection
     *
     * @param rs The resultset
     * @param ps The prepared statement
     * @param conn The connection
     */
    public static void close(ResultSet rs, PreparedStatement ps, Connection conn) {
        // Resources close from innermost to outermost; each close swallows its own failure so the
        // later ones still run.
        close(rs);
        close(ps);
        close(conn);
    }

    /**
     * Closes the given prepared statement and connection
     *
     * @param ps The prepared statement
     * @param conn The connection
     */
    public static void close(PreparedStatement ps, Connection conn) {
        close(ps);
        close(conn);
    }

    /**
     * Closes the given resultset
     *
     * @param rs The resultset
     */
    public static void close(ResultSet rs) {
        // Null is allowed so callers can pass resources that were never opened.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            	// Close failures are logged as warnings and never rethrown, so cleanup cannot mask
            	// an earlier exception.
            	LOG.log(Level.WARNING, null, e);
            }
        }
    }

    /**
     * Closes the given prepared statement
     *
     * @param ps The prepared statement
     */
    public static void close(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
            	LOG.log(Level.WARNING, null, e);
            }
        }
    }

    /**
     * Closes the given connection
     *
     * @param conn The connection
     */
    public static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
            	LOG.log(Level.WARNING, null, e);
            }
        }
    }

    /**
     * Gets an int calling resultset.getInt(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static int getInt(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	int res = rs.getInt(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_INTEGER_VALUE;
    	else
    		return res;
    }
    
    /**
     * Gets an float calling resultset.getFloat(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static float getFloat(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	float res = rs.getFloat(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_FLOAT_VALUE;
    	else
    		return res;
    }
    
    /**
     * Gets an double calling resultset.getDouble(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static double getDouble(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	double res = rs.getDouble(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_DOUBLE_VALUE;
    	else
    		return res;
    }
    
    /**
     * Gets an long calling resultset.getLong(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static long getLong(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	long res = rs.getLong(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_LONG_VALUE;
    	else
    		return res;
    }
    
    
    /**
     * Gets an String calling resultset.getString(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static String getString(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	String res = rs.getString(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_STRING_VALUE;
    	else
    		return res;
    }
    
    /**
     * Gets an boolean calling resultset.getBoolean(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static boolean getBoolean(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	boolean res = rs.getBoolean(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_BOOLEAN_VALUE;
    	else
    		return res;
    }
    
    /**
     * Gets an timestamp calling resultset.getTimestamp(columnLabel) but asking always if it is null
     * @param rs The resultset
     * @param columnLabel The column of the data to retrieve
     * @return The data obtained
     * @throws SQLException 
     */
    public static Timestamp getTimestamp(ResultSet rs, String columnLabel) throws SQLException{
    	// Get value
    	Timestamp res = rs.getTimestamp(columnLabel);
    	// If it is null return default value
    	if (rs.wasNull())
    		return Helper.NULL_TIMESTAMP_VALUE;
    	else
    		return res;
    }
}
