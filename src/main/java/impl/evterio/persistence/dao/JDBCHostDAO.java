/*
 * Stores and loads Host records through JDBC, spreading each host over a main host row plus child
 * rows for CPUs, GPUs, MICs, PSU power readings and queue resource usages, all keyed by the host
 * name. SQL text is fetched by key from JDBCHelper.getSQLCode, and each public method opens its
 * own connection, turns auto-commit off, runs its statements, commits and closes the connection.
 * Writes that touch several tables share one connection, so the host row and its children commit
 * or roll back together. Reads go through parseElement, which fills the scalar fields from the
 * current row. It then issues separate queries for each child collection and asks other DAOs for
 * the node class, the queues and the IPMI cards.
 */
package impl.evterio.persistence.dao;

import com.evterio.infrastructure.Factories;
import com.evterio.model.CPU;
import com.evterio.model.GPU;
import com.evterio.model.Host;
import com.evterio.model.MIC;
import com.evterio.model.NodeClass;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.persistence.dao.HostDAO;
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
 * HostDAO implementation with no fields, so instances keep nothing between calls; all state lives
 * in the database and in the Host objects passed in.
 */
public class JDBCHostDAO implements HostDAO {

	/**
	 * Inserts a new host and every non-null child collection in one transaction. Before
	 * rethrowing, SQL errors roll back. A vendor error code equal to
	 * JDBCHelper.DUPLICATED_KEY_CODE becomes EntityExistsException, and any other SQL error
	 * becomes PersistenceException.
	 */
	@Override
	public void create(Host host) throws RuntimeException, EntityExistsException,
			PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
			String createStatement = JDBCHelper.getSQLCode("HOST_insert");
			conn = JDBCHelper.getConnection();
			// Auto-commit is off so the host insert and every child batch below become visible
			// together at the commit; a failure in any batch lets the catch block roll all of them
			// back.
			conn.setAutoCommit(false);
			
			// The 23 parameters must follow HOST_insert's placeholder order: name first, then MAC
			// address, and last_exec last.
			ps = conn.prepareStatement(createStatement);
			ps.setString(1, host.getName());
			ps.setString(2, host.getMAC_address());
			ps.setInt(3, host.getStatus());
			ps.setInt(4, host.getRms_status());
			// A host without a node class writes SQL NULL into that column; parseElement later
			// passes that null name straight to the node class lookup.
			if(host.getNodeClass() != null)
				ps.setString(5, host.getNodeClass().getName());
			else
				ps.setString(5, null);
			ps.setBoolean(6, host.isPSU_ipmi_sync());
			ps.setBoolean(7, host.isPower_on_off_ipmi());
			ps.setString(8, host.getMasterNetworkEthernetInterface());
			ps.setString(9, host.getHostEthernetInterface());
			ps.setString(10, host.getArchitecture());
			ps.setInt(11, host.getN_cpus());
			ps.setInt(12, host.getN_sockets());
			ps.setInt(13, host.getN_cores());
			ps.setDouble(14, host.getRam_gb());
			ps.setDouble(15, host.getLoad());
			// Memory and swap figures are bound as strings exactly as the host holds them; nothing
			// here parses or checks their format.
			ps.setString(16, host.getTotal_memory());
			ps.setString(17, host.getUsed_memory());
			ps.setString(18, host.getTotal_swap());
			ps.setString(19, host.getUsed_swap());
			ps.setString(20, host.getTotal_virtual_memory());
			ps.setString(21, host.getNtype());
			ps.setString(22, host.getProperties());
			ps.setTimestamp(23, host.getLast_exec());
			// The statement is closed before ps is reassigned for the next table, so only one
			// statement is open on this connection at a time.
			ps.executeUpdate();
			JDBCHelper.close(ps);
			
			// CPU Insert
			if(host.getCpus() != null) {
				// A null CPU list skips the table entirely, while an empty list prepares the
				// statement and runs an empty batch that inserts nothing. Each CPU row binds the
				// host name as its first parameter.
				createStatement = JDBCHelper.getSQLCode("CPU_insert");
				ps = conn.prepareStatement(createStatement);
				List<CPU> cpus = host.getCpus();
				// Each CPU adds one parameter set with addBatch, and all of them are sent by a
				// single executeBatch call; three CPUs give three queued rows.
				for (int i = 0; i < cpus.size(); i++) {
					CPU cpu = cpus.get(i);
					ps.setString(1, host.getName());
					ps.setString(2, cpu.getModel_name());
					ps.setLong(3, cpu.getMhz());
					ps.setString(4, cpu.getCache());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);				
			}
			
			// GPU Insert
			if(host.getGpus() != null) {
				createStatement = JDBCHelper.getSQLCode("GPU_insert");
				ps = conn.prepareStatement(createStatement);
				List<GPU> gpus = host.getGpus();
				for (int i = 0; i < gpus.size(); i++) {
					GPU gpu = gpus.get(i);
					// Unlike the CPU insert, the device id binds first and the host name second,
					// matching GPU_insert's placeholder order; every GPU metric is bound as a
					// string.
					ps.setString(1, gpu.getId());
					ps.setString(2, host.getName());
					ps.setString(3, gpu.getModel_name());
					ps.setString(4, gpu.getFan_speed());
					ps.setString(5, gpu.getGpu_util());
					ps.setString(6, gpu.getMemory_util());
					ps.setString(7, gpu.getGpu_temp());
					ps.setString(8, gpu.getPower_draw());
					ps.setString(9, gpu.getGraphics_clock());
					ps.setString(10, gpu.getSm_clock());
					ps.setString(11, gpu.getMem_clock());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}

			// MIC Insert
			if(host.getMics() != null) {
				createStatement = JDBCHelper.getSQLCode("MIC_insert");
				ps = conn.prepareStatement(createStatement);
				List<MIC> mics = host.getMics();
				for (int i = 0; i < mics.size(); i++) {
					MIC mic = mics.get(i);
					// MIC rows follow the GPU layout: device id first, host name second, and
					// active_cores as the only integer parameter.
					ps.setString(1, mic.getId());
					ps.setString(2, host.getName());
					ps.setString(3, mic.getModel_name());
					ps.setInt(4, mic.getActive_cores());
					ps.setString(5, mic.getFrequency());
					ps.setString(6, mic.getMemory());
					ps.setString(7, mic.getTemp());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// PSU_POWER_USAGE Insert
			if(host.getPSUs_power_usage() != null) {
				createStatement = JDBCHelper.getSQLCode("PSU_POWER_USAGE_insert");
				ps = conn.prepareStatement(createStatement);
				// Each float reading is widened to double by setDouble and stored as its own row;
				// a host reporting 120.5 and 118.0 gets two rows that both carry its name.
				float[] psu_consumption = host.getPSUs_power_usage();
				for(int i = 0; i < psu_consumption.length; i++) {
					ps.setString(1, host.getName());
					ps.setDouble(2, psu_consumption[i]);
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// QUEUE_RESOURCE_USAGE Insert
			if(host.getQueues_resource_usages() != null) {
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_insert");
				ps = conn.prepareStatement(createStatement);
				List<QueueResourceUsage> queue_resource_usages = host.getQueues_resource_usages();
				for(int i = 0; i < queue_resource_usages.size(); i++) {
					// The queue name comes from the attached Queue object when present, and
					// otherwise from the bare queue_name string. This lets a usage be stored even
					// when no Queue object was loaded for it.
					if(queue_resource_usages.get(i).getQueue() != null)
						ps.setString(1, queue_resource_usages.get(i).getQueue().getName());
					else
						ps.setString(1, queue_resource_usages.get(i).getQueue_name());
					ps.setString(2, host.getName());
					ps.setInt(3, queue_resource_usages.get(i).getSlots());
					ps.setInt(4, queue_resource_usages.get(i).getSlots_used());
					ps.setInt(5, queue_resource_usages.get(i).getSlots_reserved());
					ps.setString(6, queue_resource_usages.get(i).getState());					
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// Committing here publishes the host row and all child batches at once; auto-commit is
			// restored before the connection reaches JDBCHelper.close.
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					// A failure during rollback is swallowed, so the caller sees the original
					// SQLException rather than the rollback error.
					conn.rollback();
				} catch (SQLException e1) {
				}
			// Only the vendor error code is checked, so a duplicate key in any of the child tables
			// also maps to EntityExistsException, not just one in the host row.
			if(e.getErrorCode() == JDBCHelper.DUPLICATED_KEY_CODE )
				throw new EntityExistsException(e);
			else
				throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			// Runtime failures, such as a null element in a child list, are rewrapped in a new
			// RuntimeException that keeps the original as its cause.
			throw new RuntimeException(e);
		}
		finally {
			// Runs on success and on failure, so the connection is always handed back to
			// JDBCHelper.
			JDBCHelper.close(conn);
		}		
	}

	/**
	 * Loads one host by name, or returns null when no row matches; only the first row of
	 * HOST_select is used.
	 */
	@Override
	public Host find(String id) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Host host = null;
		
		try {					
			String selectStatement = JDBCHelper.getSQLCode("HOST_select");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, id);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			// Parsing runs while this connection is still open, and each child reader opens a
			// further connection, so a single find briefly holds several connections at once.
			host = readElementFromResultSet(rs);				
		}
		catch(SQLException e) {
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return host;
	}

	/**
	 * Loads every host with its children. The cost grows with the number of hosts, because each
	 * host triggers five child queries plus node class, per-queue and IPMI card lookups.
	 */
	@Override
	public List<Host> findAll() throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Host> hosts = null;
		
		try {					
			String selectStatement = JDBCHelper.getSQLCode("HOST_selectAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			hosts = readListFromResultSet(rs);	
		}
		catch(SQLException e) {
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return hosts;
	}

	/**
	 * Returns only the name column of each row and skips all child loading, which makes it the
	 * cheap way to enumerate hosts; an empty table yields an empty list, never null.
	 */
	@Override
	public List<String> findAllIDs() throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> hosts = new ArrayList<String>();
		
		try {					
			String selectStatement = JDBCHelper.getSQLCode("HOST_selectNamesAll");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			while(rs.next()) {
				hosts.add(JDBCHelper.getString(rs, "name"));
			}
			// Returning inside the try still runs the finally block, so the result set, statement
			// and connection are closed after the list is built.
			return hosts;
		}
		catch(SQLException e) {
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(rs, ps, conn);
		}
	}

	/**
	 * Parses every remaining row in cursor order; an empty result gives an empty list, not null.
	 */
	private List<Host> readListFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
		List<Host> hosts = new ArrayList<Host>();
		while(rs.next()) {
			Host host = parseElement(rs);
			hosts.add(host);
		}
		return hosts;
	}
	
	/**
	 * Parses at most one row and ignores any that follow; returns null when the result set is
	 * empty, which find passes on unchanged.
	 */
	private Host readElementFromResultSet(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
		Host host = null;
		if(rs.next()) {
			host = parseElement(rs);	
		}
		return host;
	}
	
	/**
	 * Builds a Host from the current row without moving the cursor, then loads its collections by
	 * name through separate queries. Column labels here must match the select statements; for
	 * example, the load field reads column load_avg. The issued_command, command_timestamp and
	 * timedOut_timestamp columns are read here, but create and update do not bind them;
	 * updateCommand is their writer in this class.
	 */
	private Host parseElement(ResultSet rs) throws SQLException, RuntimeException, PersistenceException {
		Host host = new Host(JDBCHelper.getString(rs, "name"));
		host.setMAC_address(JDBCHelper.getString(rs, "MAC_address"));
		host.setStatus(JDBCHelper.getInt(rs, "status"));
		host.setRms_status(JDBCHelper.getInt(rs, "rms_status"));
		String nodeClassName = JDBCHelper.getString(rs, "nodeClass");
		// The node class is resolved through the node class DAO from the stored name, which may be
		// null when the host was saved without one.
		NodeClass nodeClass = Factories.persistence.createNodeClassDAO().find(nodeClassName);
		host.setNodeClass(nodeClass);
		host.setPSU_ipmi_sync(JDBCHelper.getBoolean(rs, "PSU_ipmi_sync"));
		host.setPower_on_off_ipmi(JDBCHelper.getBoolean(rs, "power_on_off_ipmi"));
		host.setMasterNetworkEthernetInterface(JDBCHelper.getString(rs, "masterNetworkEthernetInterface"));
		host.setHostEthernetInterface(JDBCHelper.getString(rs, "hostEthernetInterface"));
		host.setArchitecture(JDBCHelper.getString(rs, "architecture"));
		host.setN_cpus(JDBCHelper.getInt(rs, "n_cpus"));
		host.setN_sockets(JDBCHelper.getInt(rs, "n_sockets"));
		host.setN_cores(JDBCHelper.getInt(rs, "n_cores"));
		host.setRam_gb(JDBCHelper.getDouble(rs, "ram_gb"));
		host.setLoad(JDBCHelper.getDouble(rs, "load_avg"));
		host.setTotal_memory(JDBCHelper.getString(rs, "total_memory"));
		host.setUsed_memory(JDBCHelper.getString(rs, "used_memory"));
		host.setTotal_swap(JDBCHelper.getString(rs, "total_swap"));
		host.setUsed_swap(JDBCHelper.getString(rs, "used_swap"));
		host.setTotal_virtual_memory(JDBCHelper.getString(rs, "total_virtual_memory"));
		host.setIssued_command(JDBCHelper.getInt(rs, "issued_command"));
		host.setCommand_timestamp(JDBCHelper.getTimestamp(rs, "command_timestamp"));
		host.setTimedOut_timestamp(JDBCHelper.getTimestamp(rs, "timedOut_timestamp"));
		host.setNtype(JDBCHelper.getString(rs, "ntype"));
		host.setProperties(JDBCHelper.getString(rs, "properties"));
		host.setLast_exec(JDBCHelper.getTimestamp(rs, "last_exec"));
		// Each child reader below opens its own connection and queries by the host name already
		// read from this row.
		host.setCpus(readCPUs(host.getName()));
		host.setGpus(readGPUs(host.getName()));
		host.setMics(readMICs(host.getName()));
		host.setPSUs_power_usage(readPSUPowerConsumptions(host.getName()));
		host.setQueues_resource_usages(readQueueResourceUsages(host.getName()));
		// IPMI cards are only read here; no method in this class writes them.
		host.setIpmi_cards(Factories.persistence.createIPMICardDAO().findByHost(host.getName()));
		return host;
	}

	/**
	 * Returns an empty list when the host has no CPU rows. SQLExceptions propagate through
	 * parseElement to the public method that started the read, which translates them.
	 */
	private List<CPU> readCPUs(String name) throws SQLException {
		List<CPU> cpus = new ArrayList<CPU>();
		// The connection is taken before the try so the finally block can close it even when
		// preparing or running the query fails.
		Connection conn = JDBCHelper.getConnection();
		try {
		String selectStatement = JDBCHelper.getSQLCode("CPU_select");
		conn.setAutoCommit(false);
		PreparedStatement ps = conn.prepareStatement(selectStatement);
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		conn.commit();
		conn.setAutoCommit(true);
		while(rs.next()) {
			CPU cpu = new CPU();
			cpu.setModel_name(JDBCHelper.getString(rs, "model_name"));
			cpu.setMhz(JDBCHelper.getLong(rs, "mhz"));
			cpu.setCache(JDBCHelper.getString(rs, "cache"));
			cpus.add(cpu);
		}
		JDBCHelper.close(rs, ps, conn);
		} finally {
			JDBCHelper.close(conn);
		}
		return cpus;
	}

	/**
	 * Follows the readCPUs pattern for the GPU table; every GPU field, including the id, is read
	 * as a string.
	 */
	private List<GPU> readGPUs(String name) throws SQLException {
		List<GPU> gpus = new ArrayList<GPU>();
		Connection conn = JDBCHelper.getConnection();
		try {
		String selectStatement = JDBCHelper.getSQLCode("GPU_select");
		conn.setAutoCommit(false);
		PreparedStatement ps = conn.prepareStatement(selectStatement);
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		conn.commit();
		conn.setAutoCommit(true);
		while(rs.next()) {
			GPU gpu = new GPU();
			gpu.setId(JDBCHelper.getString(rs, "id"));
			gpu.setModel_name(JDBCHelper.getString(rs, "model_name"));
			gpu.setFan_speed(JDBCHelper.getString(rs, "fan_speed"));
			gpu.setGpu_temp(JDBCHelper.getString(rs, "gpu_temp"));
			gpu.setGpu_util(JDBCHelper.getString(rs, "gpu_util"));
			gpu.setGraphics_clock(JDBCHelper.getString(rs, "graphics_clock"));
			gpu.setMem_clock(JDBCHelper.getString(rs, "mem_clock"));
			gpu.setMemory_util(JDBCHelper.getString(rs, "memory_util"));
			gpu.setPower_draw(JDBCHelper.getString(rs, "power_draw"));
			gpu.setSm_clock(JDBCHelper.getString(rs, "sm_clock"));
			gpus.add(gpu);
		}
		JDBCHelper.close(rs, ps, conn);
		} finally {
			JDBCHelper.close(conn);
		}
		return gpus;
	}

	/**
	 * Follows the readCPUs pattern for MIC rows; active_cores is the only integer column read.
	 */
	private List<MIC> readMICs(String name) throws SQLException {
		List<MIC> mics = new ArrayList<MIC>();
		Connection conn = JDBCHelper.getConnection();
		try {
		String selectStatement = JDBCHelper.getSQLCode("MIC_select");
		conn.setAutoCommit(false);
		PreparedStatement ps = conn.prepareStatement(selectStatement);
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		conn.commit();
		conn.setAutoCommit(true);
		while(rs.next()) {
			MIC mic = new MIC();
			mic.setId(JDBCHelper.getString(rs, "id"));
			mic.setModel_name(JDBCHelper.getString(rs, "model_name"));
			mic.setActive_cores(JDBCHelper.getInt(rs, "active_cores"));
			mic.setFrequency(JDBCHelper.getString(rs, "frequency"));
			mic.setMemory(JDBCHelper.getString(rs, "memory"));
			mic.setTemp(JDBCHelper.getString(rs, "temp"));
			mics.add(mic);
		}
		JDBCHelper.close(rs, ps, conn);
		} finally {
			JDBCHelper.close(conn);
		}
		return mics;
	}	
	
	/**
	 * Collects readings into a boxed list because the row count is unknown until the cursor ends,
	 * then copies them into a primitive array. No rows give a zero-length array rather than null,
	 * so a loaded host always has a non-null PSU array.
	 */
	private float[] readPSUPowerConsumptions(String name) throws SQLException {
		List<Float> psuPowerConsumptions = new ArrayList<Float>();
		Connection conn = JDBCHelper.getConnection();
		try {
		String selectStatement = JDBCHelper.getSQLCode("PSU_POWER_USAGE_select");
		conn.setAutoCommit(false);
		PreparedStatement ps = conn.prepareStatement(selectStatement);
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		conn.commit();
		conn.setAutoCommit(true);
		while(rs.next()) {
			float psuConsumption = JDBCHelper.getFloat(rs, "consumption");
			psuPowerConsumptions.add(psuConsumption);
		}
		JDBCHelper.close(rs, ps, conn);
		} finally {
			JDBCHelper.close(conn);
		}
		// Values keep query order: rows 100.0, 101.5 and 99.0 become a float array of length 3
		// holding those values in that order.
		float[] res = new float[psuPowerConsumptions.size()];
		for(int i = 0; i < res.length; i++)
			res[i] = psuPowerConsumptions.get(i);
		return res;
	}	

	/**
	 * For each usage row, looks up the Queue through the queue DAO and also keeps the raw
	 * queue_name. The name therefore survives even when the lookup finds nothing, and create and
	 * update fall back to it when the Queue is null.
	 */
	private List<QueueResourceUsage> readQueueResourceUsages(String name) throws SQLException, RuntimeException, PersistenceException {
		List<QueueResourceUsage> queueResourceUsages = new ArrayList<QueueResourceUsage>();
		Connection conn = JDBCHelper.getConnection();
		try {
		String selectStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_select");
		conn.setAutoCommit(false);
		PreparedStatement ps = conn.prepareStatement(selectStatement);
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		conn.commit();
		conn.setAutoCommit(true);
		while(rs.next()) {
			QueueResourceUsage queueResourceUsage = new QueueResourceUsage();
			String queue_name = JDBCHelper.getString(rs, "queue_name");
			// One queue DAO call is made per usage row while this reader's connection is still
			// open.
			Queue queue = Factories.persistence.createQueueDAO().find(queue_name);
			queueResourceUsage.setQueue(queue);
			queueResourceUsage.setQueue_name(queue_name);
			queueResourceUsage.setSlots(JDBCHelper.getInt(rs, "slots"));
			queueResourceUsage.setSlots_reserved(JDBCHelper.getInt(rs, "slots_reserved"));
			queueResourceUsage.setSlots_used(JDBCHelper.getInt(rs, "slots_used"));
			queueResourceUsage.setState(JDBCHelper.getString(rs, "state"));
			queueResourceUsages.add(queueResourceUsage);
		}
		JDBCHelper.close(rs, ps, conn);
		} finally {
			JDBCHelper.close(conn);
		}
		return queueResourceUsages;
	}
	
	/**
	 * Rewrites a host's main row, then handles each non-null child collection by deleting its rows
	 * and reinserting the current ones, all in one transaction. A null collection leaves that
	 * table untouched. Queue resource usages are the exception: a null list deletes all of the
	 * host's rows.
	 */
	@Override
	public void update(Host host) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		String createStatement;
		
		try {
			// Update Host table
			if(host.getMAC_address().equals("?")) {
				createStatement = JDBCHelper.getSQLCode("HOST_update_no_MAC");
				// Both branches open the connection and turn auto-commit off, so the child-table
				// code below can rely on conn being set.
				conn = JDBCHelper.getConnection();
				conn.setAutoCommit(false);	
				ps = conn.prepareStatement(createStatement);					
				ps.setInt(1, host.getStatus());
				ps.setInt(2, host.getRms_status());
				if(host.getNodeClass() != null)
					ps.setString(3, host.getNodeClass().getName());
				else
					ps.setString(3, null);
				ps.setBoolean(4, host.isPSU_ipmi_sync());
				ps.setBoolean(5, host.isPower_on_off_ipmi());
				ps.setString(6, host.getMasterNetworkEthernetInterface());
				ps.setString(7, host.getHostEthernetInterface());				
				ps.setString(8, host.getArchitecture());
				ps.setInt(9, host.getN_cpus());
				ps.setInt(10, host.getN_sockets());
				ps.setInt(11, host.getN_cores());
				ps.setDouble(12, host.getRam_gb());
				ps.setDouble(13, host.getLoad());
				ps.setString(14, host.getTotal_memory());
				ps.setString(15, host.getUsed_memory());
				ps.setString(16, host.getTotal_swap());
				ps.setString(17, host.getUsed_swap());
				ps.setString(18, host.getTotal_virtual_memory());
				ps.setString(19, host.getNtype());
				ps.setString(20, host.getProperties());
				ps.setTimestamp(21, host.getLast_exec());				
				// The host name binds last, after all the values, as the key of the row being
				// changed; update never binds a new name.
				ps.setString(22, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);		
			}
			else {
				createStatement = JDBCHelper.getSQLCode("HOST_update_all");
				conn = JDBCHelper.getConnection();
				conn.setAutoCommit(false);	
				ps = conn.prepareStatement(createStatement);	
				// In this branch the MAC is parameter 1, so status sits at index 2 instead of 1,
				// and every index up to the name shifts accordingly.
				ps.setString(1, host.getMAC_address());
				ps.setInt(2, host.getStatus());
				ps.setInt(3, host.getRms_status());
				if(host.getNodeClass() != null)
					ps.setString(4, host.getNodeClass().getName());
				else
					ps.setString(4, null);
				ps.setBoolean(5, host.isPSU_ipmi_sync());
				ps.setBoolean(6, host.isPower_on_off_ipmi());
				ps.setString(7, host.getMasterNetworkEthernetInterface());
				ps.setString(8, host.getHostEthernetInterface());
				ps.setString(9, host.getArchitecture());
				ps.setInt(10, host.getN_cpus());
				ps.setInt(11, host.getN_sockets());
				ps.setInt(12, host.getN_cores());
				ps.setDouble(13, host.getRam_gb());
				ps.setDouble(14, host.getLoad());
				ps.setString(15, host.getTotal_memory());
				ps.setString(16, host.getUsed_memory());
				ps.setString(17, host.getTotal_swap());
				ps.setString(18, host.getUsed_swap());
				ps.setString(19, host.getTotal_virtual_memory());
				ps.setString(20, host.getNtype());
				ps.setString(21, host.getProperties());
				ps.setTimestamp(22, host.getLast_exec());	
				ps.setString(23, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);		
			}
			
			// Replace CPUs with CPU table
			if(host.getCpus() != null) {
				// Delete CPUs
				createStatement = JDBCHelper.getSQLCode("CPU_delete");
				// Rows are replaced wholesale rather than compared: with three stored CPUs and two
				// in the host, the delete removes three rows and the batch inserts two. An empty
				// list just clears the table for this host.
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// CPU Re-Insert
				createStatement = JDBCHelper.getSQLCode("CPU_insert");
				ps = conn.prepareStatement(createStatement);
				List<CPU> cpus = host.getCpus();
				for (int i = 0; i < cpus.size(); i++) {
					CPU cpu = cpus.get(i);
					ps.setString(1, host.getName());
					ps.setString(2, cpu.getModel_name());
					ps.setLong(3, cpu.getMhz());
					ps.setString(4, cpu.getCache());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);				
			}
			
			// Replace GPUs with GPU table
			if(host.getGpus() != null) {
				// Delete GPUs
				createStatement = JDBCHelper.getSQLCode("GPU_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// GPU Re-Insert
				createStatement = JDBCHelper.getSQLCode("GPU_insert");
				// Parameter order repeats the one in create; both copies must change together if
				// GPU_insert's placeholders change.
				ps = conn.prepareStatement(createStatement);
				List<GPU> gpus = host.getGpus();
				for (int i = 0; i < gpus.size(); i++) {
					GPU gpu = gpus.get(i);
					ps.setString(1, gpu.getId());
					ps.setString(2, host.getName());
					ps.setString(3, gpu.getModel_name());
					ps.setString(4, gpu.getFan_speed());
					ps.setString(5, gpu.getGpu_util());
					ps.setString(6, gpu.getMemory_util());
					ps.setString(7, gpu.getGpu_temp());
					ps.setString(8, gpu.getPower_draw());
					ps.setString(9, gpu.getGraphics_clock());
					ps.setString(10, gpu.getSm_clock());
					ps.setString(11, gpu.getMem_clock());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// Replace MICs with MIC table
			if(host.getMics() != null) {
				// Delete MICs
				createStatement = JDBCHelper.getSQLCode("MIC_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// MIC Re-Insert
				createStatement = JDBCHelper.getSQLCode("MIC_insert");
				ps = conn.prepareStatement(createStatement);
				List<MIC> mics = host.getMics();
				for (int i = 0; i < mics.size(); i++) {
					MIC mic = mics.get(i);
					ps.setString(1, mic.getId());
					ps.setString(2, host.getName());
					ps.setString(3, mic.getModel_name());
					ps.setInt(4, mic.getActive_cores());
					ps.setString(5, mic.getFrequency());
					ps.setString(6, mic.getMemory());
					ps.setString(7, mic.getTemp());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}

			// Replace PSU_POWER_USAGE with PSU_POWER_USAGE table
			if(host.getPSUs_power_usage() != null) {
				// Delete PSU_POWER_USAGE
				createStatement = JDBCHelper.getSQLCode("PSU_POWER_USAGE_delete");
				// Stored readings are replaced in full, so an array of length zero clears every
				// reading for the host.
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// PSU_POWER_USAGE Re-Insert
				createStatement = JDBCHelper.getSQLCode("PSU_POWER_USAGE_insert");
				ps = conn.prepareStatement(createStatement);
				float[] psu_consumption = host.getPSUs_power_usage();
				for(int i = 0; i < psu_consumption.length; i++) {
					ps.setString(1, host.getName());
					ps.setDouble(2, psu_consumption[i]);
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// Replace QUEUE_RESOURCE_USAGE with QUEUE_RESOURCE_USAGE table
			if(host.getQueues_resource_usages() != null) {
				// Delete QUEUE_RESOURCE_USAGE
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_delete");
				// Usage rows are removed before reinsertion, so a queue missing from the new list
				// loses its row for this host.
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// QUEUE_RESOURCE_USAGE Re-Insert
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_insert");
				ps = conn.prepareStatement(createStatement);
				List<QueueResourceUsage> queue_resource_usages = host.getQueues_resource_usages();
				for(int i = 0; i < queue_resource_usages.size(); i++) {
					if(queue_resource_usages.get(i).getQueue() != null)
						ps.setString(1, queue_resource_usages.get(i).getQueue().getName());
					else
						ps.setString(1, queue_resource_usages.get(i).getQueue_name());
					ps.setString(2, host.getName());
					ps.setInt(3, queue_resource_usages.get(i).getSlots());
					ps.setInt(4, queue_resource_usages.get(i).getSlots_used());
					ps.setInt(5, queue_resource_usages.get(i).getSlots_reserved());
					ps.setString(6, queue_resource_usages.get(i).getState());					
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			else {
				// Delete QUEUE_RESOURCE_USAGE
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_delete");
				// With no usage list, every queue usage row for the host is removed rather than
				// kept, unlike the other child tables, where null means leave as is.
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);				
			}
			
			// The commit makes the host row and all replaced child tables visible together; a
			// failure at any earlier step rolls back the deletes as well.
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			// Unlike create, duplicate-key errors are not singled out here; every SQL error
			// becomes PersistenceException after the rollback attempt.
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(conn);
		}
	}
	
	/**
	 * Follows the update flow, but the host row statements bind no values for the node class, the
	 * two IPMI flags or the two Ethernet interface fields, so those are not written from the host.
	 * Status, hardware figures and the child tables are refreshed.
	 */
	@Override
	public void updateStatus(Host host) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		String createStatement;
		
		try {
			// Update Host table
			if(host.getMAC_address().equals("?")) {
				// As in update, "?" selects the statement without a MAC value, which takes 17
				// parameters against 18 for HOST_updateStatus_all.
				createStatement = JDBCHelper.getSQLCode("HOST_updateStatus_no_MAC");
				conn = JDBCHelper.getConnection();
				conn.setAutoCommit(false);	
				ps = conn.prepareStatement(createStatement);					
				ps.setInt(1, host.getStatus());
				ps.setInt(2, host.getRms_status());
				// Architecture follows rms_status directly, because the node class and
				// configuration fields are not part of this statement.
				ps.setString(3, host.getArchitecture());
				ps.setInt(4, host.getN_cpus());
				ps.setInt(5, host.getN_sockets());
				ps.setInt(6, host.getN_cores());
				ps.setDouble(7, host.getRam_gb());
				ps.setDouble(8, host.getLoad());
				ps.setString(9, host.getTotal_memory());
				ps.setString(10, host.getUsed_memory());
				ps.setString(11, host.getTotal_swap());
				ps.setString(12, host.getUsed_swap());
				ps.setString(13, host.getTotal_virtual_memory());
				ps.setString(14, host.getNtype());
				ps.setString(15, host.getProperties());
				ps.setTimestamp(16, host.getLast_exec());	
				ps.setString(17, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);		
			}
			else {
				createStatement = JDBCHelper.getSQLCode("HOST_updateStatus_all");
				conn = JDBCHelper.getConnection();
				conn.setAutoCommit(false);	
				ps = conn.prepareStatement(createStatement);	
				ps.setString(1, host.getMAC_address());
				ps.setInt(2, host.getStatus());
				ps.setInt(3, host.getRms_status());
				ps.setString(4, host.getArchitecture());
				ps.setInt(5, host.getN_cpus());
				ps.setInt(6, host.getN_sockets());
				ps.setInt(7, host.getN_cores());
				ps.setDouble(8, host.getRam_gb());
				ps.setDouble(9, host.getLoad());
				ps.setString(10, host.getTotal_memory());
				ps.setString(11, host.getUsed_memory());
				ps.setString(12, host.getTotal_swap());
				ps.setString(13, host.getUsed_swap());
				ps.setString(14, host.getTotal_virtual_memory());
				ps.setString(15, host.getNtype());
				ps.setString(16, host.getProperties());
				ps.setTimestamp(17, host.getLast_exec());	
				ps.setString(18, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);		
			}

			// Replace CPUs with CPU table
			if(host.getCpus() != null) {
				// Delete CPUs
				createStatement = JDBCHelper.getSQLCode("CPU_delete");
				// Child handling from here on matches update, including the delete-only branch
				// taken when the queue usage list is null.
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// CPU Re-Insert
				createStatement = JDBCHelper.getSQLCode("CPU_insert");
				ps = conn.prepareStatement(createStatement);
				List<CPU> cpus = host.getCpus();
				for (int i = 0; i < cpus.size(); i++) {
					CPU cpu = cpus.get(i);
					ps.setString(1, host.getName());
					ps.setString(2, cpu.getModel_name());
					ps.setLong(3, cpu.getMhz());
					ps.setString(4, cpu.getCache());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);
			}

			// Replace GPUs with GPU table
			if(host.getGpus() != null) {
				// Delete GPUs
				createStatement = JDBCHelper.getSQLCode("GPU_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// GPU Re-Insert
				createStatement = JDBCHelper.getSQLCode("GPU_insert");
				ps = conn.prepareStatement(createStatement);
				List<GPU> gpus = host.getGpus();
				for (int i = 0; i < gpus.size(); i++) {
					GPU gpu = gpus.get(i);
					ps.setString(1, gpu.getId());
					ps.setString(2, host.getName());
					ps.setString(3, gpu.getModel_name());
					ps.setString(4, gpu.getFan_speed());
					ps.setString(5, gpu.getGpu_util());
					ps.setString(6, gpu.getMemory_util());
					ps.setString(7, gpu.getGpu_temp());
					ps.setString(8, gpu.getPower_draw());
					ps.setString(9, gpu.getGraphics_clock());
					ps.setString(10, gpu.getSm_clock());
					ps.setString(11, gpu.getMem_clock());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}

			// Replace MICs with MIC table
			if(host.getMics() != null) {
				// Delete MICs
				createStatement = JDBCHelper.getSQLCode("MIC_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// MIC Re-Insert
				createStatement = JDBCHelper.getSQLCode("MIC_insert");
				ps = conn.prepareStatement(createStatement);
				List<MIC> mics = host.getMics();
				for (int i = 0; i < mics.size(); i++) {
					MIC mic = mics.get(i);
					ps.setString(1, mic.getId());
					ps.setString(2, host.getName());
					ps.setString(3, mic.getModel_name());
					ps.setInt(4, mic.getActive_cores());
					ps.setString(5, mic.getFrequency());
					ps.setString(6, mic.getMemory());
					ps.setString(7, mic.getTemp());
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// Replace PSU_POWER_USAGE with PSU_POWER_USAGE table
			if(host.getPSUs_power_usage() != null) {
				// Delete PSU_POWER_USAGE
				createStatement = JDBCHelper.getSQLCode("PSU_POWER_USAGE_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// PSU_POWER_USAGE Re-Insert
				createStatement = JDBCHelper.getSQLCode("PSU_POWER_USAGE_insert");
				ps = conn.prepareStatement(createStatement);
				float[] psu_consumption = host.getPSUs_power_usage();
				for(int i = 0; i < psu_consumption.length; i++) {
					ps.setString(1, host.getName());
					ps.setDouble(2, psu_consumption[i]);
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			
			// Replace QUEUE_RESOURCE_USAGE with QUEUE_RESOURCE_USAGE table
			if(host.getQueues_resource_usages() != null) {
				// Delete QUEUE_RESOURCE_USAGE
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);
				
				// QUEUE_RESOURCE_USAGE Re-Insert
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_insert");
				ps = conn.prepareStatement(createStatement);
				List<QueueResourceUsage> queue_resource_usages = host.getQueues_resource_usages();
				for(int i = 0; i < queue_resource_usages.size(); i++) {
					if(queue_resource_usages.get(i).getQueue() != null)
						ps.setString(1, queue_resource_usages.get(i).getQueue().getName());
					else
						ps.setString(1, queue_resource_usages.get(i).getQueue_name());
					ps.setString(2, host.getName());
					ps.setInt(3, queue_resource_usages.get(i).getSlots());
					ps.setInt(4, queue_resource_usages.get(i).getSlots_used());
					ps.setInt(5, queue_resource_usages.get(i).getSlots_reserved());
					ps.setString(6, queue_resource_usages.get(i).getState());					
					ps.addBatch();
				}
				ps.executeBatch();
				JDBCHelper.close(ps);					
			}
			else {
				// Delete QUEUE_RESOURCE_USAGE
				createStatement = JDBCHelper.getSQLCode("QUEUE_RESOURCE_USAGE_delete");
				ps = conn.prepareStatement(createStatement);
				ps.setString(1, host.getName());
				ps.executeUpdate();
				JDBCHelper.close(ps);				
			}			
			
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(conn);
		}
	}
	
	/**
	 * Writes only the two IPMI flags and the two Ethernet interface fields, keyed by host name, in
	 * a one-statement transaction that rolls back on failure.
	 */
	@Override
	public void updateConfig(Host host) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
			// Update Host Config
			String createStatement = JDBCHelper.getSQLCode("HOST_update_config");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);			
			ps = conn.prepareStatement(createStatement);
			ps.setBoolean(1, host.isPSU_ipmi_sync());
			ps.setBoolean(2, host.isPower_on_off_ipmi());
			ps.setString(3, host.getMasterNetworkEthernetInterface());
			ps.setString(4, host.getHostEthernetInterface());
			ps.setString(5, host.getName());
			ps.executeUpdate();
			// The statement is closed before the commit; the connection itself is closed in the
			// finally block.
			JDBCHelper.close(ps);
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(conn);
		}			
	}	
	
	/**
	 * Writes status, the issued command and the command and timed-out timestamps, which
	 * parseElement reads back. A null timestamp is bound as SQL NULL by setTimestamp.
	 */
	@Override
	public void updateCommand(Host host) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
			// Update Host Command
			String createStatement = JDBCHelper.getSQLCode("HOST_update_command");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);			
			ps = conn.prepareStatement(createStatement);
			ps.setInt(1, host.getStatus());
			ps.setInt(2, host.getIssued_command());
			ps.setTimestamp(3, host.getCommand_timestamp());
			ps.setTimestamp(4, host.getTimedOut_timestamp());
			ps.setString(5, host.getName());
			ps.executeUpdate();
			JDBCHelper.close(ps);
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(conn);
		}			
	}
	
	/**
	 * Changes only the node class column of one host; a host whose node class is null has that
	 * column set to SQL NULL.
	 */
	@Override
	public void updateNodeClass(Host host) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
			// Update Host Node Class
			String createStatement = JDBCHelper.getSQLCode("HOST_update_nodeClass");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);			
			ps = conn.prepareStatement(createStatement);
			if(host.getNodeClass() != null)
				ps.setString(1, host.getNodeClass().getName());
			else
				ps.setString(1, null);
			ps.setString(2, host.getName());
			ps.executeUpdate();
			JDBCHelper.close(ps);
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(conn);
		}			
	}
		
	/**
	 * Runs the single HOST_delete statement keyed by the given name; no child-table statement is
	 * issued here. The update count is ignored, so a name with no row raises no error.
	 */
	@Override
	public void delete(String id) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {		
			String createStatement = JDBCHelper.getSQLCode("HOST_delete");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);			
			ps = conn.prepareStatement(createStatement);
			ps.setString(1, id);
			ps.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		}
		catch(SQLException e) {
			if(conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			// Closes both the statement and the connection, since this method keeps the statement
			// open until the end.
			JDBCHelper.close(ps, conn);
		}		
	}

	/**
	 * Loads full hosts for one node class through HOST_selectByNodeClass, with the same per-host
	 * child loading as findAll.
	 */
	@Override
	public List<Host> findByNodeClass(String nodeClassName) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Host> hosts = null;
		
		try {					
			String selectStatement = JDBCHelper.getSQLCode("HOST_selectByNodeClass");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, nodeClassName);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			hosts = readListFromResultSet(rs);	
		}
		catch(SQLException e) {
			// Here SQL errors and runtime errors are both rethrown as a RuntimeException carrying
			// only the message, with no cause attached, so this method never surfaces a
			// PersistenceException.
			throw new RuntimeException(e.getMessage());
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e.getMessage());
		}
		finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return hosts;
	}
	
	/**
	 * Loads full hosts that match a queue name through HOST_selectByQueue; an unknown queue yields
	 * an empty list, not null.
	 */
	@Override
	public List<Host> findByQueue(String queue_name) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Host> hosts = null;
		
		try {					
			String selectStatement = JDBCHelper.getSQLCode("HOST_selectByQueue");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, queue_name);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			hosts = readListFromResultSet(rs);	
		}
		catch(SQLException e) {
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(rs, ps, conn);
		}
		return hosts;
	}
	
	/**
	 * Name-only counterpart of findByNodeClass, with no child loading. Unlike that method, SQL
	 * errors surface here as PersistenceException, and an unknown class yields an empty list.
	 */
	@Override
	public List<String> findNamesByNodeClass(String nodeClassName) throws RuntimeException, PersistenceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> hosts = new ArrayList<String>();
		
		try {					
			String selectStatement = JDBCHelper.getSQLCode("HOST_selectNamesByNodeClass");
			conn = JDBCHelper.getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(selectStatement);
			ps.setString(1, nodeClassName);
			rs = ps.executeQuery();
			conn.commit();
			conn.setAutoCommit(true);
			while(rs.next()) {
				hosts.add(JDBCHelper.getString(rs, "name"));
			}
			return hosts;
		}
		catch(SQLException e) {
			throw new PersistenceException(e);
		}
		catch(RuntimeException e) {		
			throw new RuntimeException(e);
		}
		finally {
			JDBCHelper.close(rs, ps, conn);
		}
	}	
}
