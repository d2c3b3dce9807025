package com.evterio.model;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * status takes POWERED_OFF..UNAVAILABLE, rms_status takes NONE..TIME_SHARED, issued_command takes
 * the *_COMMAND values. The first two groups reuse the same ints, so 0 means POWERED_OFF in one
 * field and NONE in the other.
 */
public class Host implements Comparator<Host> {

    
    public static final int POWERED_OFF = 0;
    public static final int STARTING = 1;
    public static final int RUNNING_IDLE = 2;
    public static final int EXECUTING_JOB = 3;
    public static final int SHUTTING_DOWN = 4;
    public static final int UNAVAILABLE = 5;
    
    public static final int NONE = 0;
    public static final int JOB_EXCLUSIVE = 1;
    public static final int JOB_SHARING = 2;
    public static final int OFFLINE = 3;
    public static final int RESERVE = 4;
    public static final int TIME_SHARED = 5;
    
    public static final int NO_COMMAND = 0;
    public static final int POWER_ON_COMMAND = 1;
    public static final int SHUTDOWN_COMMAND = 2;

    private String properties;
    private String ntype;
    private String name;
    private String MAC_address;
    private int status;
    private int rms_status;
    private NodeClass nodeClass;
    private List<IPMICard> ipmi_cards;
    private float[] PSUs_power_usage;
    private boolean PSU_ipmi_sync;
    private boolean power_on_off_ipmi;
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
    private List<QueueResourceUsage> queues_resource_usages;
    private int issued_command;
    private Timestamp command_timestamp;
    private Timestamp timedOut_timestamp;
    private Timestamp last_exec;

    /**
     * Unlike the named constructor, this leaves both ethernet interface names null. last_exec
     * starts at construction time; ipmi_cards, PSUs_power_usage, nodeClass and the device lists
     * stay null.
     */
    public Host(){
        this.name = "?";
        this.status = POWERED_OFF;
        this.rms_status = NONE;
        this.power_on_off_ipmi = false;
        this.PSU_ipmi_sync = false;
        this.architecture = "?";
        this.MAC_address = "?";
        this.n_cores = 0;
        this.n_sockets = 0;
        this.n_cpus = 0;
        this.load = 0;
        this.ram_gb = 0;
        this.total_virtual_memory = "?";
        this.used_swap = "?";
        this.total_swap = "?";
        this.used_memory = "?";
        this.total_memory = "?";
        this.issued_command = NO_COMMAND;
        this.command_timestamp = null;
        this.timedOut_timestamp = null;
        this.ntype = "?";
        this.properties = "?";
        this.last_exec = new Timestamp(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Same defaults as the no-arg constructor, plus "eth0" for both interfaces.
     */
    public Host(String name){
        this.name = name;
        this.status = POWERED_OFF;
        this.rms_status = NONE;
        this.power_on_off_ipmi = false;
        this.PSU_ipmi_sync = false;
        this.architecture = "?";
        this.MAC_address = "?";
        this.n_cores = 0;
        this.n_sockets = 0;
        this.n_cpus = 0;
        this.load = 0;
        this.ram_gb = 0;
        this.total_virtual_memory = "?";
        this.used_swap = "?";
        this.total_swap = "?";
        this.used_memory = "?";
        this.total_memory = "?";
        this.issued_command = NO_COMMAND;
        this.command_timestamp = null;
        this.timedOut_timestamp = null;
        this.ntype = "?";
        this.properties = "?";
        this.last_exec = new Timestamp(Calendar.getInstance().getTimeInMillis());
        this.hostEthernetInterface = "eth0";
        this.masterNetworkEthernetInterface = "eth0";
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

	public void setMasterNetworkEthernetInterface(
			String masterNetworkEthernetInterface) {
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
        return "Host [properties=" + properties + ", ntype=" + ntype + ", name="
                + name + ", MAC_address=" + MAC_address + ", status=" + status
                + ", rms_status=" + rms_status + ", nodeClass=" + nodeClass
                + ", ipmi_cards=" + ipmi_cards + ", PSUs_power_usage="
                + Arrays.toString(PSUs_power_usage) + ", PSU_ipmi_sync="
                + PSU_ipmi_sync + ", power_on_off_ipmi=" + power_on_off_ipmi + ", masterNetworkEthernetInterface=" + masterNetworkEthernetInterface + ", hostEthernetInterface=" + hostEthernetInterface
                + ", architecture=" + architecture + ", n_cpus=" + n_cpus
                + ", n_sockets=" + n_sockets + ", n_cores=" + n_cores
                + ", cpus=" + cpus + ", gpus=" + gpus + ", mics=" + mics
                + ", ram_gb=" + ram_gb + ", load=" + load + ", total_memory="
                + total_memory + ", used_memory=" + used_memory
                + ", total_swap=" + total_swap + ", used_swap=" + used_swap
                + ", total_virtual_memory=" + total_virtual_memory
                + ", queues_resource_usages=" + queues_resource_usages
                + ", issued_command=" + issued_command
                + ", command_timestamp=" + command_timestamp
                + ", timedOut_timestamp=" + timedOut_timestamp + ", last_exec=" + last_exec + "]";
    }

    /**
     * Performance index per unit of power. With IPMI sync the PSU readings are summed, e.g. 120 +
     * 130 = 250 W and index 500 gives 2.0. Without sync it uses the midpoint of the node class low
     * and high consumption. Returns 0 when power is not positive or there is no node class.
     */
    public double getEfficiency(){
        double power = 0;
        double performance_index = 0;
        // Requires PSUs_power_usage to be non-null whenever PSU_ipmi_sync is true, or the loop
        // throws.
        if (PSU_ipmi_sync){
            for (int i=0; i < PSUs_power_usage.length; i++)
                power += PSUs_power_usage[i];
        } else {
            if (nodeClass != null)
                power = (nodeClass.getServerOperatingLowPowerConsumption() + nodeClass.getServerOperatingHighPowerConsumption()) / 2.0;
        }
        if (nodeClass != null)
            performance_index = nodeClass.getPerformance_index();
        if (power > 0)
            return performance_index / power;
        return 0;
    }

    /**
     * With neither host timed out, the more efficient one is greater. With both timed out, the one
     * that timed out earlier is greater. A host that timed out always ranks above one that did
     * not.
     */
    public int compareTo(Host host){
        double efficiency = getEfficiency();
        double other_host_efficiency = host.getEfficiency();

        if (this.timedOut_timestamp == null && host.timedOut_timestamp == null){
            if (efficiency > other_host_efficiency)
                return 1;
            else if (efficiency < other_host_efficiency)
                return -1;
            return 0;
        } else if (this.timedOut_timestamp != null && host.timedOut_timestamp != null){
            if (this.timedOut_timestamp.before(host.timedOut_timestamp))
                return 1;
            else if (this.timedOut_timestamp.after(host.timedOut_timestamp))
                return -1;
            return 0;
        } else if (this.timedOut_timestamp != null && host.timedOut_timestamp == null)
            return 1;
        return -1;
        
    }

    /**
     * Lets a Host instance act as a Comparator; the instance's own state is ignored.
     */
    @Override
    public int compare(Host host1, Host host2) {
        return host1.compareTo(host2);
    }

}
