package com.evterio.model;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The Host class implements the Comparator interface in order to give a total ordering of the hosts, based on their {@code efficiency}.
 */
public class Host implements Comparator<Host> {
	
	///
	/// These codes define the status of a node. Precisely:
	///
	/// The POWERED_OFF value states that a node is offline, i.e. neither powered on, nor running.
	/// The booting state, identified by STARTING value, identifies a node in which the booting phase has been (already) started but not yet completed.
	/// The completion of the booting phase allows entering the running and idle status (RUNNING_IDLE).
	/// The EXECUTING_JOB value refers to a node currently executing one or more jobs.
	/// The SHUTTING_DOWN value refers to a node in the shutting down phase.
	/// The UNAVAILABLE value refers to a node in an unavailable state.
	/// 
	
	public final static int POWERED_OFF   = 0;
	public final static int STARTING      = 1;
	public final static int RUNNING_IDLE  = 2;
	public final static int EXECUTING_JOB = 3;
	public final static int SHUTTING_DOWN = 4;
	public final static int UNAVAILABLE = 5;
	
	///
	/// These codes are used to specify the resource (RMS) perspective status.
	/// 
	
	public final static int NONE          = 0;
	public final static int JOB_EXCLUSIVE = 1;
	public final static int JOB_SHARING   = 2;
	public final static int OFFLINE       = 3;
	public final static int RESERVE       = 4;
	public final static int TIME_SHARED   = 5;
	
	///
	/// These codes are used to specify a power management command.
	/// 
	
	public final static int NO_COMMAND         = 0;
	public final static int POWER_ON_COMMAND   = 1;
	public final static int SHUTDOWN_COMMAND   = 2;
	
	private String properties;
	private String ntype;
	private String name;
	private String MAC_address;
	
	/**
	 * Holds one of POWERED_OFF through UNAVAILABLE; both constructors start it at 0, POWERED_OFF.
	 */
	private int status;
	
	/**
	 * Holds one of the RMS codes NONE through TIME_SHARED. These reuse the values 0 to 5 of the
	 * node status codes, so a value alone can't tell which set it belongs to.
	 */
	private int rms_status;
	
	private NodeClass nodeClass;
	
	/**
	 * This field, nodeClass, PSUs_power_usage and the cpus, gpus, mics and queues lists are not
	 * set by either constructor and stay null until their setters run.
	 */
	private List<IPMICard> ipmi_cards;
	
	///
	/// @brief An array containing the power consumption (in Watt) of each Power Supply Unit (PSU) of a node.
	/// 
	
	private float[] PSUs_power_usage;
	
	///
	///@brief This field specifies if the value returned by an ad-hoc IPMI command reflects the consumption --- in terms of Watt --- of the PSUs serving the node.
	/// 
	
	private boolean PSU_ipmi_sync;
	
	private boolean power_on_off_ipmi;
	
	/**
	 * Only Host(String) defaults both interfaces to "eth0"; the dummy constructor leaves them
	 * null.
	 */
	private String masterNetworkEthernetInterface;
	private String hostEthernetInterface;

	private String architecture;
	private int n_cpus;
	private int n_sockets;
	private int n_cores;
	private List<CPU> cpus;
	private List<GPU> gpus;
	private List<MIC> mics;
	private double ram_gb;
	
	private double load;
	private String total_memory;
	private String used_memory;
	private String total_swap;
	private String used_swap;
	private String total_virtual_memory;
	
	///
	/// @brief Gather info about which queue is running on this Host.
	///
	/// @see QueueResourceUsage class.
	/// 

	private List<QueueResourceUsage> queues_resource_usages;
	
	/**
	 * Holds NO_COMMAND, POWER_ON_COMMAND or SHUTDOWN_COMMAND; starts at NO_COMMAND (0) with a null
	 * command_timestamp.
	 */
	private int issued_command;
	private Timestamp command_timestamp;
	/**
	 * Null means the host has never timed out. compareTo checks this before efficiency, so setting
	 * or clearing it moves the host in any ordering.
	 */
	private Timestamp  timedOut_timestamp;
	
	///
	/// Record the timestamp of the last successful remote execution session.
	/// 
	
	private Timestamp last_exec;
	
	/**
	 * Class constructor.
	 * 
	 * @param name the hostname.
	 * 
	 **/
	public Host(String name) {
		this.name   = name;
		status      = POWERED_OFF;
		rms_status  = NONE;
		power_on_off_ipmi = false;
		PSU_ipmi_sync     = false;
		architecture = "?";
		MAC_address  = "?";
		n_cores   = 0;
		n_sockets = 0;
		n_cpus    = 0;
		load = 0;
		ram_gb = 0;
		total_virtual_memory = "?";
		used_swap   = "?";
		total_swap  = "?";
		used_memory = "?";
		total_memory = "?";
		issued_command = NO_COMMAND;
		command_timestamp = null;
		timedOut_timestamp = null;
		ntype = "?";
		properties = "?";
		// last_exec starts at construction time instead of null, so it holds a time even before
		// any remote session has run.
		last_exec = new Timestamp(java.util.Calendar.getInstance().getTimeInMillis());
		hostEthernetInterface      = "eth0";
		masterNetworkEthernetInterface = "eth0";
	}
	
	/**
	 * Dummy constructor.
	 * 
	 **/
	public Host() {
		// Unlike Host(String), this leaves hostEthernetInterface and
		// masterNetworkEthernetInterface null.
		name   = "?";
		status = POWERED_OFF;
		rms_status = NONE;
		power_on_off_ipmi = false;
		PSU_ipmi_sync     = false;
		architecture = "?";
		MAC_address = "?";
		n_cores   = 0;
		n_sockets = 0;
		n_cpus    = 0;
		load = 0;
		ram_gb = 0;
		total_virtual_memory = "?";
		used_swap = "?";
		total_swap = "?";
		used_memory = "?";
		total_memory = "?";
		issued_command = NO_COMMAND;
		command_timestamp = null;
		timedOut_timestamp = null;
		ntype = "?";
		properties = "?";
		last_exec = new Timestamp(java.util.Calendar.getInstance().getTimeInMillis());
	}
	
	
	public String getProperties() {
		return properties;
	}
	
	public void setProperties(String properties) {
		this.properties = properties;
	}
	
	public String getNtype() {
		return ntype;
	}
	
	public void setNtype(String ntype) {
		this.ntype = ntype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getMAC_address() {
		return MAC_address;
	}
	public void setMAC_address(String mAC_address) {
		MAC_address = mAC_address;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRms_status() {
		return rms_status;
	}
	
	public void setRms_status(int rms_status) {
		this.rms_status = rms_status;
	}
	
	public NodeClass getNodeClass() {
		return nodeClass;
	}
	
	public void setNodeClass(NodeClass nodeClass) {
		this.nodeClass = nodeClass;
	}
	
	public List<IPMICard> getIpmi_cards() {
		return ipmi_cards;
	}
	public void setIpmi_cards(List<IPMICard> ipmi_cards) {
		this.ipmi_cards = ipmi_cards;
	}
	
	public float[] getPSUs_power_usage() {
		return PSUs_power_usage;
	}
	
	public void setPSUs_power_usage(float[] pSUs_power_usage) {
		PSUs_power_usage = pSUs_power_usage;
	}

	public boolean isPSU_ipmi_sync() {
		return PSU_ipmi_sync;
	}
	
	public void setPSU_ipmi_sync(boolean pSU_ipmi_sync) {
		PSU_ipmi_sync = pSU_ipmi_sync;
	}

	public boolean isPower_on_off_ipmi() {
		return power_on_off_ipmi;
	}

	public void setPower_on_off_ipmi(boolean power_on_off_ipmi) {
		this.power_on_off_ipmi = power_on_off_ipmi;
	}
	
	public String getMasterNetworkEthernetInterface() {
		return masterNetworkEthernetInterface;
	}
	
	public void setMasterNetworkEthernetInterface(String masterNetworkEthernetInterface) {
		this.masterNetworkEthernetInterface = masterNetworkEthernetInterface;
	}
	
	public String getHostEthernetInterface() {
		return hostEthernetInterface;
	}
	
	public void setHostEthernetInterface(String hostEthernetInterface) {
		this.hostEthernetInterface = hostEthernetInterface;
	}
	
	public String getArchitecture() {
		return architecture;
	}
	
	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public int getN_cpus() {
		return n_cpus;
	}
	
	public void setN_cpus(int n_cpus) {
		this.n_cpus = n_cpus;
	}

	public int getN_sockets() {
		return n_sockets;
	}
	
	public void setN_sockets(int n_sockets) {
		this.n_sockets = n_sockets;
	}

	public int getN_cores() {
		return n_cores;
	}
	
	public void setN_cores(int n_cores) {
		this.n_cores = n_cores;
	}

	public List<CPU> getCpus() {
		return cpus;
	}
	
	public void setCpus(List<CPU> cpus) {
		this.cpus = cpus;
	}
	
	public List<GPU> getGpus() {
		return gpus;
	}
	public void setGpus(List<GPU> gpus) {
		this.gpus = gpus;
	}
	
	public List<MIC> getMics() {
		return mics;
	}
	public void setMics(List<MIC> mics) {
		this.mics = mics;
	}
	
	public double getRam_gb() {
		return ram_gb;
	}

	public void setRam_gb(double ram_gb) {
		this.ram_gb = ram_gb;
	}
	
	public double getLoad() {
		return load;
	}
	
	public void setLoad(double load) {
		this.load = load;
	}

	public String getTotal_memory() {
		return total_memory;
	}

	public void setTotal_memory(String total_memory) {
		this.total_memory = total_memory;
	}

	public String getUsed_memory() {
		return used_memory;
	}

	public void setUsed_memory(String used_memory) {
		this.used_memory = used_memory;
	}

	public String getTotal_swap() {
		return total_swap;
	}

	public void setTotal_swap(String total_swap) {
		this.total_swap = total_swap;
	}

	public String getUsed_swap() {
		return used_swap;
	}

	public void setUsed_swap(String used_swap) {
		this.used_swap = used_swap;
	}

	public String getTotal_virtual_memory() {
		return total_virtual_memory;
	}

	public void setTotal_virtual_memory(String total_virtual_memory) {
		this.total_virtual_memory = total_virtual_memory;
	}

	public List<QueueResourceUsage> getQueues_resource_usages() {
		return queues_resource_usages;
	}
	
	public void setQueues_resource_usages(List<QueueResourceUsage> queues_resource_usages) {
		this.queues_resource_usages = queues_resource_usages;
	}
	
	public int getIssued_command() {
		return issued_command;
	}
	
	public void setIssued_command(int issued_command) {
		this.issued_command = issued_command;
	}

	public Timestamp getCommand_timestamp() {
		return command_timestamp;
	}
	public void setCommand_timestamp(Timestamp command_timestamp) {
		this.command_timestamp = command_timestamp;
	}

	public Timestamp getTimedOut_timestamp() {
		return timedOut_timestamp;
	}
	public void setTimedOut_timestamp(Timestamp timedOut_timestamp) {
		this.timedOut_timestamp = timedOut_timestamp;
	}

	public Timestamp getLast_exec() {
		return last_exec;
	}
	public void setLast_exec(Timestamp last_exec) {
		this.last_exec = last_exec;
	}
	
	@Override
	public String toString() {
		return "Host [properties=" + properties + ", ntype=" + ntype + ", name=" + name + ", MAC_address=" + MAC_address
				+ ", status=" + status + ", rms_status=" + rms_status + ", nodeClass=" + nodeClass + ", ipmi_cards="
				+ ipmi_cards + ", PSUs_power_usage=" + Arrays.toString(PSUs_power_usage) + ", PSU_ipmi_sync="
				+ PSU_ipmi_sync + ", power_on_off_ipmi=" + power_on_off_ipmi + ", masterNetworkEthernetInterface="
				+ masterNetworkEthernetInterface + ", hostEthernetInterface=" + hostEthernetInterface
				+ ", architecture=" + architecture + ", n_cpus=" + n_cpus + ", n_sockets=" + n_sockets + ", n_cores="
				+ n_cores + ", cpus=" + cpus + ", gpus=" + gpus + ", mics=" + mics + ", ram_gb=" + ram_gb + ", load="
				+ load + ", total_memory=" + total_memory + ", used_memory="
				+ used_memory + ", total_swap=" + total_swap + ", used_swap=" + used_swap + ", total_virtual_memory="
				+ total_virtual_memory + ", queues_resource_usages=" + queues_resource_usages + ", issued_command="
				+ issued_command + ", command_timestamp=" + command_timestamp + ", timedOut_timestamp="
				+ timedOut_timestamp + ", last_exec=" + last_exec + "]";
	}
	
	/**
	 * Returns the efficiency of this node, computed as the ratio between its performance index and its power consumption,
	 * i.e. the sum of the power usage of the node's PSUs if they are read via IPMI, otherwise the average of the low and high operating power consumption of the node's class.
	 *
	 * @return the efficiency of the node.
	 * 
	 **/
	public double getEfficiency() {
		
		// Example: with sync on and PSU readings {150, 170}, power is 320 W; with performance
		// index 640, efficiency is 2.0. With sync off and class low/high of 200 and 300, power is
		// 250.
		double power = 0, performance_index = 0;
		
		if (PSU_ipmi_sync) {
			
			// With sync on, PSUs_power_usage must already be set. An empty array sums to 0 and so
			// yields efficiency 0.
			for (int i = 0; i < PSUs_power_usage.length; i++) {
				
				power += PSUs_power_usage[i];
			}
		}
		else
		
			if (nodeClass != null)
				
				// Low power consumption and high power consumption are obtained from the host's class.
					
				power = (nodeClass.getServerOperatingLowPowerConsumption() + nodeClass.getServerOperatingHighPowerConsumption()) / 2.0;
		
		// Without a node class the index stays 0, so efficiency is 0 even when PSU power is known.
		if (nodeClass != null) 
			
				performance_index = nodeClass.getPerformance_index();
		
		// Zero or negative power returns 0.0, so the result is never Infinity or NaN from this
		// division.
		if (power > 0)
			
			return performance_index / power;
		
		else
			
			return 0.0;
	}
	
	/**
	 * Performs the natural ordering of hosts. It works as follows:
	 * 
	 * 1 If the timeout timestamp of both <tt>this</tt> and <tt>host</tt> is null (i.e. they have never timed out), they are sorted based on their efficiency;
	 * 
	 * 2 If the timeout timestamp of both <tt>this</tt> and <tt>host</tt> is not null, they are sorted according to it (the older timestamp is the greater);
	 * 
	 * 3 If the timeout timestamp of one out of the two is null, it comes first. 
	 * 
	 * @param host an object of class Host with which <tt>this</tt> may be compared;
	 * 
	 * @return a negative integer, zero, or a positive integer as this object is "less than", "equal to", or "greater than" the <tt>host</tt> argument.
	 * 
	 **/
	public int compareTo(Host host) {
	
		// Both efficiencies are recomputed on every call from mutable fields. Changing PSU
		// readings, sync or node class while a sorted collection holds the host leaves it out of
		// order.
		double efficiency = this.getEfficiency(), other_host_efficiency = host.getEfficiency();
		
		if (timedOut_timestamp == null && host.timedOut_timestamp == null) {
			
			// Ascending by efficiency; equal values return 0, so a stable sort such as List.sort
			// keeps ties in input order.
			if (efficiency > other_host_efficiency)
				
				return 1;
			else
				
				if (efficiency < other_host_efficiency)
				
					return -1;
				else
					
					return 0;
		} else {
			
			if (timedOut_timestamp != null && host.timedOut_timestamp != null) {
		
				// Inverted on purpose: an earlier timeout compares greater. Ascending order
				// therefore places the most recently timed-out hosts first.
				if (timedOut_timestamp.before(host.timedOut_timestamp))
					
					return 1;
				else
				
					if (timedOut_timestamp.after(host.timedOut_timestamp))
									 
						return -1;
					else
						
						return 0;
				} else {
					
					// Only this host has timed out, so it sorts after the one that never did. The
					// else branch is the mirror case.
					if (timedOut_timestamp != null && host.timedOut_timestamp == null)
					
						return 1;
					else
						return -1;
			     }
		}
	}
	
	/**
	 * Compares its two arguments for order.
	 * 
	 * The comparison is essentially done in the same way of {@code compareTo(Host host)} method.
	 * 
	 * @param host1 the first Host to be compared;
	 * 
	 * @param host2 the second Host to be compared.
	 * 
	 * @return a negative integer, zero, or a positive integer as the first Host is "less than", "equal to", or "greater than" the second Host.
	 * 
	 **/
	@Override
	public int compare(Host host1, Host host2) {
		
		// The receiving Host's own fields are ignored, so any instance, including one from the
		// dummy constructor, can serve as the comparator.
		return host1.compareTo(host2);
	}
	
	/**
	 * Hosts that cannot be powered on by their configured method (IPMI without cards, or otherwise
	 * no MAC address) compare as -1 against anything. The check looks only at o1, so the result is
	 * not symmetric and sort order among such hosts is not stable.
	 */
	public static class EfficiencyOrdering implements Comparator<Host> {

		@Override
		public int compare(Host o1, Host o2) {
			// IPMI power control needs at least one card; otherwise wake-up relies on the MAC
			// address.
			if (o1.isPower_on_off_ipmi()){
				if (o1.getIpmi_cards() != null && o1.getIpmi_cards().size() > 0)
					return o1.compareTo(o2);
				return -1;
			} else {
				if (o1.getMAC_address() != null && !o1.getMAC_address().equals(""))
					return o1.compareTo(o2);
				return -1;
			}
		}
	}

	/**
	 * Mirror of EfficiencyOrdering with the comparison negated, but unusable hosts still return
	 * -1, so they stay on the same side in both orderings.
	 */
	public static class UnefficiencyOrdering implements Comparator<Host> {

		@Override
		public int compare(Host o1, Host o2) {
			if (o1.isPower_on_off_ipmi()){
				if (o1.getIpmi_cards() != null && o1.getIpmi_cards().size() > 0)
					return -o1.compareTo(o2);
				return -1;
			} else {
				if (o1.getMAC_address() != null && !o1.getMAC_address().equals(""))
					return -o1.compareTo(o2);
				return -1;
			}
		}
	}
}
