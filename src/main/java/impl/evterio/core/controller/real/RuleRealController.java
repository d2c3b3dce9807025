/*
 * Runs one autoscaling pass over the cluster: for each queue with an active rules configuration it
 * builds a ClusterQueueStatus from the queue's hosts, lets the basic or fuzzy rule set choose at
 * most one Decision, and then turns hosts on or off to carry it out. issueControlCommands picks
 * hosts in comparator order and hands them to powerOn or shutdown, which use IPMI or the Ethernet
 * interface and write an ActionLog entry for each action taken. Hosts named in the excluded hosts
 * file are never selected. Errors are printed rather than passed to the caller.
 */
package impl.evterio.core.controller.real;

import com.evterio.core.RealController;
import com.evterio.core.RulesConfiguration;
import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Helper;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.model.ActionLog;
import com.evterio.model.Host;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.persistence.dao.ActionLogDAO;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.dao.RulesConfigurationDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.core.controller.utilityFunction.FuzzyRulesUtilityFunction;
import impl.evterio.core.model.RealObserver;
import impl.evterio.core.model.RealSystemModel;
import impl.evterio.integration.powerManagement.EthernetPowerInterface;
import impl.evterio.integration.powerManagement.IPMIPowerInterface;
import impl.evterio.integration.powerManagement.PowerFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RuleRealController implements RealController {

	/**
	 * Source of the system model read at the start of each pass; setObserver can replace it.
	 */
	private RealObserver observer = new RealObserver();

	/**
	 * File containing the excluded host names.
	 * Those hosts will not be turned off/on even if the controller would order it
	 */
	private static String EXCLUDED_HOSTS_FILE = "/conf/excluded_hosts.properties";

	/**
	 * Interface with IPMI power actuators
	 */
	private IPMIPowerInterface ipmiPower = PowerFactory.createIpmiPowerInterface();

	/**
	 * Interface with ethernet-powered hosts
	 */
	private EthernetPowerInterface etherPower = PowerFactory.createEthernetPowerInterface();

	private ActionLogDAO actionLogDao = Factories.persistence.createActionLogDAO();

	private RulesConfigurationDAO fuzzyRulesConfigurationDao = Factories.persistence.createRulesConfigurationDAO();
	
	/**
	 * autoScaleCluster declares a local of the same name that shadows this field; in the shown
	 * code only the getter and setter touch it.
	 */
	RulesConfiguration configuration;
	
	/**
	 * Performs Auto Scale Cluster for each queue in the cluster.
	 *
	 * For every queue with an active rules configuration, the current queue status is evaluated
	 *  by the configured rule set (basic or HGFS) and the resulting decision, if any, is applied.
	 */
	@Override
	public void autoScaleCluster() {
		try{
			
			// The model is fetched once, so every queue in this pass is judged against the same
			// model object.
			RealSystemModel systemModel = observer.getSystemModel();

			HostDAO hostDao = Factories.persistence.createHostDAO();
			//For each queue in the cluster
			for (Queue q : systemModel.getQueues()) {
				
				RulesConfiguration configuration = fuzzyRulesConfigurationDao.findActiveConfigurationQueue(q.getName());
				
				if (configuration != null)
				{
					List<Host> hosts = hostDao.findByQueue(q.getName());
					ClusterQueueStatus status = new ClusterQueueStatus(q, hosts, systemModel);
					Decision decision=null;
					// The type is matched case-insensitively; an unknown type only prints errors
					// and leaves decision null, so nothing is done for that queue.
					if (configuration.getType().compareToIgnoreCase(RulesConfiguration.BASIC_TYPE)==0)
						decision=runBasicKBS(status,q,configuration);
					else if (configuration.getType().compareToIgnoreCase(RulesConfiguration.HGFS_TYPE)==0)
						decision=runFuzzyKBS(status,q,configuration);
					else
					{
						System.err.println("Rules type \"" + configuration.getType() + "\" not defined");
						System.out.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "Rules type \"" + configuration.getType() + "\" not defined");
						System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "Rules type \"" + configuration.getType() + "\" not defined");
					}
					
					if (decision!=null)
					{
						// This inner catch stops one failed command from ending the pass; an
						// exception elsewhere in the loop reaches the outer catch and skips all
						// later queues.
						try {
							issueControlCommands(decision, hosts);
							System.out.println("[INFO][" + new Timestamp(new Date().getTime()) + "] " + "Reconfiguration decision: " + decision);
						} catch (Exception e) {
							System.out.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "issueControlCommands error: " + e.getMessage());
							System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "issueControlCommands error: " + e.getMessage());
							e.printStackTrace();
						}
					}				
				}				
			}				
		}catch (Exception e) {
			System.out.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] RuleController autoScaleCluster error: " + e.getMessage());
			System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] RuleController autoScaleCluster error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Applies the first matching rule in order: an oversized waiting job, too many queued jobs,
	 * too long an average wait, then idle hosts; once a rule matches, later ones are not checked
	 * even if it yields null. Example: total 16, running 4, starting 0 and a largest fitting
	 * request of 8 give 8 > 4, so the Decision adds 8 - 4 = 4 slots.
	 */
	private Decision runBasicKBS(ClusterQueueStatus status, Queue queue, RulesConfiguration ruleConfig)
	{
		Decision decision;
		int availableSlots=status.getTotalSlots()-(status.getRunningSlots()+status.getStartingSlots());
		/*Condition if a job requests more slots than those available (waiting list)*/
		if ((status.getMaxRequestedSlots()>(status.getRunningSlots()+status.getStartingSlots())) 
				&& status.getMaxRequestedSlots()<=status.getTotalSlots())
		{	
			decision = new Decision(1,queue.getName(),status.getMaxRequestedSlots()-(status.getRunningSlots()+status.getStartingSlots()),"Insufficient resources to run a job");
		}
		/*Condition if queued jobs exceed threshold*/
		else if (status.getQueuedJobs()>ruleConfig.getMax_queued_jobs() && availableSlots>=1)
		{
			// One more host is asked for only when no slots are starting; otherwise the result is
			// null and the later rules are skipped.
			if(status.getStartingSlots()==0)
				decision = new Decision(1,queue.getName(),1,"exceeded max queued jobs");
			else
				decision = null;
		}
		/*Condition if average waiting time exceeds threshold*/
		else if (status.getAvg_waiting_time()>ruleConfig.getMax_avg_waiting_time() && availableSlots>=1)
		{
			if(status.getStartingSlots()==0)
				decision = new Decision(1,queue.getName(),1,"exceeded max average waiting time");
			else
				decision = null;
		}
		else if (ruleConfig.getMax_idle_time()>0) //condition to turn off resources
		{
			// Counts hosts idle beyond the limit and subtracts the shutting-down slot count: idle
			// times 700, 300 and 900 s with a limit of 600 give 2, and with 1 slot shutting down
			// the Decision removes 1.
			int value = 0;
			for(Long time : status.getIdleHostTime())
			{
				value += time>ruleConfig.getMax_idle_time() ? 1 : 0;
			}
			if(value>0)
			{
				if(value-status.getShuttingDown()>0)
					decision = new Decision(2,queue.getName(),value-status.getShuttingDown(),"Idle timeout exceeded");
				else
					decision = null;
			}
			else
				decision = null;
		}
		else
			decision = null;
		
		return decision;
	}
	/**
	 * Shares the first three rules with runBasicKBS, then adds two scale-down rules, for too few
	 * queued jobs or too short an average wait. Each removes 1 slot, and only when nothing is
	 * shutting down and at least one slot is running. The utility function judges idle hosts only
	 * when none of these match.
	 */
	private Decision runFuzzyKBS(ClusterQueueStatus status, Queue queue, RulesConfiguration ruleConfig)
	{
		Decision decision;
		int availableSlots=status.getTotalSlots()-(status.getRunningSlots()+status.getStartingSlots());
		/*Condition if a job requests more slots than those available (waiting list)*/
		if ((status.getMaxRequestedSlots()>(status.getRunningSlots()+status.getStartingSlots())) 
				&& status.getMaxRequestedSlots()<=status.getTotalSlots())
		{	
			decision = new Decision(1,queue.getName(),status.getMaxRequestedSlots()-(status.getRunningSlots()+status.getStartingSlots()),"Insufficient resources to run a job");
		}
		/*Condition if queued jobs exceed threshold*/
		else if (status.getQueuedJobs()>ruleConfig.getMax_queued_jobs() && availableSlots>=1)
		{
			if(status.getStartingSlots()==0)
				decision = new Decision(1,queue.getName(),1,"exceeded max queued jobs");
			else
				decision = null;
		}
		/*Condition if average waiting time exceeds threshold*/
		else if (status.getAvg_waiting_time()>ruleConfig.getMax_avg_waiting_time() && availableSlots>=1)
		{
			if(status.getStartingSlots()==0)
				decision = new Decision(1,queue.getName(),1,"exceeded max average waiting time");
			else
				decision = null;
		}
		else if (status.getQueuedJobs()<ruleConfig.getMin_queued_jobs() && status.getRunningSlots()>=1)
		{
			if (status.getShuttingDown()==0)
				decision = new Decision(2,queue.getName(),1,"exceeded min queued jobs");
			else
				decision = null;
		}
		else if (status.getAvg_waiting_time()<ruleConfig.getMin_avg_waiting_time() && status.getRunningSlots()>=1)
		{
			if (status.getShuttingDown()==0)
				decision = new Decision(2,queue.getName(),1,"exceeded min average waiting time");
			else
				decision = null;
		}
		else
		{
			// Each idle time is mapped by the configured utility function and the sum is floored:
			// values 0.6 and 0.7 sum to 1.3, so value is 1, from which the shutting-down slot
			// count is then subtracted.
			double aux_value = 0;
			FuzzyRulesUtilityFunction fuzzyModel = ruleConfig.getUtilityFunction();
			for(Long time : status.getIdleHostTime())
			{
				aux_value += fuzzyModel.getValue(time);
			}
			int value = (int)Math.floor(aux_value);
			if(value>0)
			{
				if(value-status.getShuttingDown()>0)
					decision = new Decision(2,queue.getName(),value-status.getShuttingDown(),"Idle timeout exceeded");
				else
					decision = null;
			}
			else
				decision = null;
		}
		return decision;
	}

	/**
	 * One action chosen by a rule set: the queue, how many of its slots to add or remove, and a
	 * reason that is copied into each ActionLog entry; nothing changes it after construction.
	 */
	private class Decision{

		//1 = add host
		//2 = remove host
		private int command;
		private String queuename;
		private int slots;
		private String reason;

		public Decision(int command, String queuename, int slots, String reason) {
			super();
			this.command = command;
			this.queuename = queuename;
			this.slots = slots;
			this.reason = reason;
		}

		@Override
		public String toString(){
			return "Decision ["
					+ "command=" + command + ", "
					+ "queuename=" + queuename + ", "
					+ "slots=" + slots + ", "
					+ "reason=" + reason
					+ "]";
		}
	}

	
	/**
	 * Sorts the given list in place, walks it picking eligible hosts until their slots for the
	 * decision's queue cover decision.slots, and only then acts on every pick. Example: 3 slots
	 * wanted and powered-off hosts offering 2 and then 2 slots take aux to 1, then to -1, so both
	 * are selected. A picked host with no usage entry for the queue lowers aux by nothing.
	 */
	private void issueControlCommands(Decision decision, List<Host> hosts) throws RuntimeException, EntityExistsException, PersistenceException, CommandExecutionException{
		
		Timestamp now = new Timestamp (Calendar.getInstance().getTimeInMillis());
		List<Host> selected = new ArrayList<Host>();

		int aux=decision.slots;
		
		switch (decision.command){
		// 1- turn on a host
		case 1:
			// The comparator sets which powered-off hosts are woken first; the shutdown branch
			// sorts with UnefficiencyOrdering instead.
			Collections.sort(hosts, new Host.EfficiencyOrdering());
			for (int i = 0; i < hosts.size(); i++)
			{
				Host h = hosts.get(i);
				
				if (hosts.get(i).getStatus() == Host.POWERED_OFF && notExcluded(h.getName()))
				{
					selected.add(h);
					for (QueueResourceUsage qru: h.getQueues_resource_usages())
					{
						if (qru.getQueue_name().equals(decision.queuename))
						{
							aux=aux-qru.getSlots();
							break;
						}
					}
					if (aux<=0)
						break;
				}
			}
			
			// Selection is complete before any command is sent; if one powerOn throws, the
			// remaining selected hosts are left off and the exception goes to the caller.
			for (Host selectedHost: selected) {
				powerOn(selectedHost, decision, now);				
			}
			break;
		// 2- turn off a host
		case 2:
			Collections.sort(hosts, new Host.UnefficiencyOrdering());
			for (int i = 0; i < hosts.size(); i++)
			{
				Host h = hosts.get(i);
				if (hosts.get(i).getStatus() == Host.RUNNING_IDLE && notExcluded(h.getName()))
				{
					selected.add(h);
					for (QueueResourceUsage qru: h.getQueues_resource_usages())
					{
						if (qru.getQueue_name().equals(decision.queuename))
						{
							aux=aux-qru.getSlots();
							break;
						}
					}
					if (aux<=0)
						break;
				}
			}
			
			// shutdown may skip a selected host, so fewer slots than requested can be freed.
			for (Host selectedHost: selected) {
				shutdown(selectedHost, decision, now);				
			}				
			break;
		// Only commands 1 and 2 are produced by the rule methods above.
		default:
			throw new RuntimeException("issueControlCommands ERROR: unknown control command");
		}
	}

	// A host is excluded when it is listed as a property in the excluded hosts file
	private boolean notExcluded(String hostname){
		// Only whether the lookup throws matters: a normal return, whatever its value, means
		// excluded, and any exception lets the host be switched.
		try {
			Helper.loadPropertyFromFile(EXCLUDED_HOSTS_FILE, hostname);
			return false;
		}catch(Exception e){
			return true;
		}
	}

	/**
	 * Skips hosts the resource manager reports as busy. An IPMI host needs at least one card, or
	 * an error is printed and no log entry is written; other hosts go through the Ethernet
	 * interface. The log entry is written only after the power call returns.
	 */
	private void shutdown(Host h, Decision decision, Timestamp now) throws RuntimeException, EntityExistsException, PersistenceException, CommandExecutionException 
	{
		// We can't shutdown a host when it is running a job
		if(!Factories.rms.createRMSInterface().isHostRunningJob(h.getName())){
			if (h.isPower_on_off_ipmi()){
				if (h.getIpmi_cards()!=null && h.getIpmi_cards().size()>0)
					this.ipmiPower.shutdown(h);
				else{
					System.err.println("Unable to shutdown host " + h.getName() +": IPMI card not available");
					return;
				}
				actionLogDao.create(new ActionLog(now, h.getName(), decision.command, decision.reason));
			}
			else {
				this.etherPower.shutdown(h);
				actionLogDao.create(new ActionLog(now, h.getName(), decision.command, decision.reason));
			}
		}
	}
	
	/**
	 * Uses IPMI when the host is marked for it and has a card, and otherwise the Ethernet path
	 * when a non-empty MAC address exists. A missing prerequisite only prints an error, so the
	 * caller gets no exception and no ActionLog entry is written.
	 */
	private void powerOn(Host h, Decision decision, Timestamp now) throws RuntimeException, EntityExistsException, PersistenceException, CommandExecutionException 
	{
		if (h.isPower_on_off_ipmi()){
			if (h.getIpmi_cards()!=null && h.getIpmi_cards().size()>0) {
				this.ipmiPower.powerOn(h);
				actionLogDao.create(new ActionLog(now, h.getName(), decision.command, decision.reason));
			}
			else
				System.err.println("Unable to power on host " + h.getName() +": IPMI card not available");
		}
		else if(h.getMAC_address()!=null && !h.getMAC_address().equals("")){
			this.etherPower.powerOn(h);
			actionLogDao.create(new ActionLog(now, h.getName(), decision.command, decision.reason));
		}
		else
			System.err.println("Unable to power on host " + h.getName() +": MAC address missing");
	}
	
	/**
	 * Replaces the model source used by later autoScaleCluster calls.
	 */
	public void setObserver(RealObserver observer) {
		this.observer = observer;
	}

	public RulesConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(RulesConfiguration configuration) {
		this.configuration = configuration;
	}
}
