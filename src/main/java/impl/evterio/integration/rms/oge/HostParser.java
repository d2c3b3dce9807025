/*
 * Runs the grid engine's host query command on the master shell and turns its XML output into Host
 * objects and per-queue slot usage. Each public method runs the command twice. The first run is
 * only scanned as text for "command not found", and the second run is parsed as a DOM.
 * checkExecutingJob adds up slots_used for one host. parseHosts fills hardware, load, memory and
 * queue fields for every host, then works out status and last execution time from the stored host
 * record through HostDAO, which may also write back cleared or timed-out power commands.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.Host;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.integration.infoLookup.HostInfoLookup;
import impl.evterio.integration.infoLookup.IPMIInfoLookup;
import impl.evterio.integration.infoLookup.MACInfoLookup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HostParser {
	/**
	 * Starts the query command on the master; each Process it returns is owned here and destroyed
	 * after use.
	 */
	private CommandExecutor commandExecutor;
	private HostInfoLookup hostInfoLookup;
	private MACInfoLookup macInfoLookup;
	private IPMIInfoLookup ipmiInfoLookup;
	/**
	 * Upper bound on a host's load for reading PSU power through IPMI; a load equal to the
	 * threshold still qualifies.
	 */
	private double loadThresholdPowerRead;
	/**
	 * Seconds added to a stored command timestamp (scaled by 1000 to milliseconds) to decide
	 * whether a start or shutdown has timed out.
	 */
	private int shutdownTimeout,startTimeout;
	
	/**
	 * The constructor takes startTimeout before shutdownTimeout, the reverse of the field
	 * declaration order, so callers must pass them in this order.
	 */
	public HostParser(CommandExecutor commandExecutor, HostInfoLookup hostInfoLookup, MACInfoLookup macInfoLookup, IPMIInfoLookup ipmiInfoLookup, double loadThresholdPowerRead, int startTimeout, int shutdownTimeout){
		this.commandExecutor = commandExecutor;
		this.hostInfoLookup = hostInfoLookup;
		this.macInfoLookup = macInfoLookup;
		this.ipmiInfoLookup = ipmiInfoLookup;
		this.loadThresholdPowerRead = loadThresholdPowerRead;
		this.startTimeout = startTimeout;
		this.shutdownTimeout = shutdownTimeout;
	}
	
	/**
	 * Returns true only when the named host exists in the qhost output and its queues' slots_used
	 * values add up to more than zero. A missing command throws CommandNotFoundException, and any
	 * other failure is logged and thrown as a RuntimeException, so no failure reads as "no job".
	 */
	public boolean checkExecutingJob(String hostname) throws CommandNotFoundException{
		// Declared outside the try so the finally block can destroy whichever process is current
		// on any exit path.
		Process p = null;
		try{
			String line;
			// This run's output is read to the end to look for the shell error, so the stream is
			// used up and the command is run again below to get fresh XML.
			p = commandExecutor.executeMasterShell(Paths.QHOST,"-q", "-xml","-h",hostname);
			InputStream input = p.getInputStream();
			BufferedReader reader = new  BufferedReader(new InputStreamReader(input));
			while ((line = reader.readLine ()) != null) {
				if(line.contains("command not found"))
					throw new CommandNotFoundException(line);
			}
			reader.close();
			p.destroy();
			p = commandExecutor.executeMasterShell(Paths.QHOST,"-q", "-xml","-h",hostname);
			input = p.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features turn off external general and parameter entities and external
			// DTD loading, so parsing reads only the command's own output.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(input);
			// Normalizing merges adjacent text nodes, so item(0) of a value element holds its
			// whole text.
			doc.getDocumentElement().normalize();
			Host host = null;
			NodeList hostnodelist = doc.getElementsByTagName("host");
			for (int i = 0; i < hostnodelist.getLength(); i++)  {
				Node hostnode = hostnodelist.item(i);
				NamedNodeMap attrs = hostnode.getAttributes();
				// Only the first attribute is checked; a host element whose first attribute is not
				// "name" is skipped.
				if(attrs.item(0).getNodeName().equals("name")){
					String currentHostname = attrs.item(0).getNodeValue ();
					// If several host elements carry this name, each match replaces the previous
					// Host, so the last one is used.
					if(currentHostname != null && currentHostname.equals(hostname)){
						host = new Host(currentHostname);
						List<QueueResourceUsage> queueResourceUsages = new ArrayList<QueueResourceUsage>();
						host.setQueues_resource_usages(queueResourceUsages);
						NodeList childnodes = hostnode.getChildNodes();
						for(int j=0; j < childnodes.getLength(); j++)  {
							Node node = childnodes.item(j);
							if(node.getNodeName().equals("queue")){
								QueueResourceUsage queueResourceUsage = new QueueResourceUsage();
								// The queue name is taken from the queue element's first attribute
								// without checking its name.
								String queue_name = node.getAttributes().item(0).getNodeValue ();
								queueResourceUsage.setQueue_name(queue_name);
								NodeList queue_childnodes = node.getChildNodes();
								for(int k=0; k < queue_childnodes.getLength(); k++)  {
									Node queue_node = queue_childnodes.item(k);
									if(queue_node.getNodeName().equals("queuevalue")){
										// Value elements with no attribute are skipped.
										if(queue_node.getAttributes().item(0) != null){
											// Unknown value names map to -1, which matches no case
											// and is ignored.
											switch (getQueueValueField(queue_node.getAttributes().item(0).getNodeValue())) {
											case 0: //slots_used
												if(queue_node.getChildNodes().item(0) != null){
													try {
														// Text that is not an integer leaves slots_used as
														// it was rather than failing the whole parse.
														int slots_used = Integer.parseInt(queue_node.getChildNodes().item(0).getNodeValue());
														queueResourceUsage.setSlots_used(slots_used);
													} catch (NumberFormatException e) { }
												}
												break;
											case 1: //slots
												if(queue_node.getChildNodes().item(0) != null){
													try {
														int slots = Integer.parseInt(queue_node.getChildNodes().item(0).getNodeValue());
														queueResourceUsage.setSlots(slots);
													} catch (NumberFormatException e) { }
												}
												break;
											case 2: //slots_resv
												if(queue_node.getChildNodes().item(0) != null){
													try {
														int slots_resv = Integer.parseInt(queue_node.getChildNodes().item(0).getNodeValue());
														queueResourceUsage.setSlots_reserved(slots_resv);
													} catch (NumberFormatException e) { }
												}
												break;
											case 3: //state_string
												if(queue_node.getChildNodes().item(0) != null)
													queueResourceUsage.setState(queue_node.getChildNodes().item(0).getNodeValue());
												break;
											}
										}
									}
								}
								// The usage entry is kept even when none of its values parsed.
								queueResourceUsages.add(queueResourceUsage);
							}
						}
					}
				}
			}
			// Example: two queues with slots_used 0 and 2 sum to 2, so the result is true; a host
			// name not found in the output gives false.
			if(host != null){
				int countUsedSlots=0;
				for(QueueResourceUsage queueResourceUsage : host.getQueues_resource_usages())
					countUsedSlots = countUsedSlots + queueResourceUsage.getSlots_used();
				if(countUsedSlots > 0)
					return true;
				else
					return false;
			}
			return false;
		}
		catch (CommandNotFoundException e) {
			// Rethrown as is so the generic handler below does not wrap it in a RuntimeException.
			throw e;
		}
		catch (Exception e) {
			// The error is written to both standard output and standard error before wrapping.
			System.out.println("[ERROR]["+new Timestamp(new Date().getTime()) +"] "+"HostParser checkExecutingJob error: "+e.getMessage());
			System.err.println("[ERROR]["+new Timestamp(new Date().getTime()) +"] "+"HostParser checkExecutingJob error: "+e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("HostParser checkExecutingJob error: "+e.getMessage(), e);
		}
		finally {
			if(p != null)
				p.destroy();
		}
	}

	/**
	 * Returns one Host per qhost host entry, leaving out the "global" pseudo-host. If an exception
	 * occurs, it is passed on (logged and wrapped in a RuntimeException unless it is a
	 * CommandNotFoundException), so the caller never gets a partial list.
	 */
	public List<Host> parseHosts(List<Queue> queues) throws CommandNotFoundException{
		List<Host> hosts = new ArrayList<Host>();
		Process p = null;
		try {
			String line;
			// Same two-run pattern as checkExecutingJob, but with -F and without -h, so the output
			// covers all hosts.
			p = commandExecutor.executeMasterShell(Paths.QHOST,"-q", "-F", "-xml");
			InputStream input = p.getInputStream();
			BufferedReader reader = new  BufferedReader(new InputStreamReader(input));
			while ((line = reader.readLine ()) != null) {
				if(line.contains("command not found"))
					throw new CommandNotFoundException(line);
			}
			reader.close();
			p.destroy();
			p = commandExecutor.executeMasterShell(Paths.QHOST,"-q", "-F", "-xml");
			input = p.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(input);
			doc.getDocumentElement().normalize();
			NodeList hostnodelist = doc.getElementsByTagName("host");
			for (int i = 0; i < hostnodelist.getLength(); i++)  {
				Node hostnode = hostnodelist.item(i);
				NamedNodeMap attrs = hostnode.getAttributes();
				if(attrs.item(0).getNodeName().equals("name")){
					String hostname = attrs.item(0).getNodeValue ();
					// The "global" entry is not a real machine and produces no Host.
					if(hostname != null && !hostname.equals("global")){
						Host host = new Host(hostname);
						List<QueueResourceUsage> queueResourceUsages = new ArrayList<QueueResourceUsage>();
						host.setQueues_resource_usages(queueResourceUsages);
						NodeList childnodes = hostnode.getChildNodes();
						for(int j=0; j < childnodes.getLength(); j++)  {
							Node node = childnodes.item(j);
							if(node.getNodeName().equals("hostvalue")){
								if(node.getAttributes().item(0) != null){
									// The case numbers are indices into the array in
									// getHostValueField; reordering that array without changing
									// these cases would route values to the wrong setters.
									switch (getHostValueField(node.getAttributes().item(0).getNodeValue())) {
									case 0: //arch_string
										if(node.getChildNodes().item(0) != null)
											host.setArchitecture(node.getChildNodes().item(0).getNodeValue());
										break;
									case 1: //num_proc
										if(node.getChildNodes().item(0) != null){
											try {
												int n_proc = Integer.parseInt(node.getChildNodes().item(0).getNodeValue());
												host.setN_cpus(n_proc);
											} catch (NumberFormatException e) { }
										}									
										break;
									case 2: //m_socket
										if(node.getChildNodes().item(0) != null){
											try {
												int m_socket = Integer.parseInt(node.getChildNodes().item(0).getNodeValue());
												host.setN_sockets(m_socket);
											} catch (NumberFormatException e) { }
										}
										break;
									case 3: //m_core
										if(node.getChildNodes().item(0) != null){
											try {
												int m_core = Integer.parseInt(node.getChildNodes().item(0).getNodeValue());
												host.setN_cores(m_core);											
											} catch (NumberFormatException e) { }
										}
										break;
									case 4: //load_avg. a host with unparsable load (e.g. '-') gets status 0
										if(node.getChildNodes().item(0) != null){
											try {
												double load_avg = Double.parseDouble(node.getChildNodes().item(0).getNodeValue());
												host.setLoad(load_avg);
												// RUNNING_IDLE here only means the host reported a
												// load; setHostStatus may later change it to
												// EXECUTING_JOB or SHUTTING_DOWN.
												host.setStatus(Host.RUNNING_IDLE);
											} catch (NumberFormatException e) { 
												host.setStatus(Host.POWERED_OFF);
											}
										}
										break;
									case 5: //mem_total
										if(node.getChildNodes().item(0) != null){
											// Memory and swap values are stored as the raw strings
											// from the output, units included, without parsing.
											host.setTotal_memory(node.getChildNodes().item(0).getNodeValue());
										}
										break;
									case 6: //mem_used
										if(node.getChildNodes().item(0) != null){
											host.setUsed_memory(node.getChildNodes().item(0).getNodeValue());
										}
										break;
									case 7: //swap_total
										if(node.getChildNodes().item(0) != null){
											host.setTotal_swap(node.getChildNodes().item(0).getNodeValue());
										}
										break;
									case 8: //swap_used
										if(node.getChildNodes().item(0) != null){
											host.setUsed_swap(node.getChildNodes().item(0).getNodeValue());
										}
										break;
									}
								}
							}
							else if(node.getNodeName().equals("queue")){
								QueueResourceUsage queueResourceUsage = new QueueResourceUsage();
								String queue_name = node.getAttributes().item(0).getNodeValue ();
								// Links the usage entry to the caller's Queue with the same name;
								// if none matches, its queue stays unset.
								for(Queue queue : queues)
									if(queue.getName().equals(queue_name)){
										queueResourceUsage.setQueue(queue);
										break;
									}
								NodeList queue_childnodes = node.getChildNodes();
								for(int k=0; k < queue_childnodes.getLength(); k++)  {
									Node queue_node = queue_childnodes.item(k);
									if(queue_node.getNodeName().equals("queuevalue")){
										if(queue_node.getAttributes().item(0) != null){
											switch (getQueueValueField(queue_node.getAttributes().item(0).getNodeValue())) {
											case 0: //slots_used
												if(queue_node.getChildNodes().item(0) != null){
													try {
														int slots_used = Integer.parseInt(queue_node.getChildNodes().item(0).getNodeValue());
														queueResourceUsage.setSlots_used(slots_used);
													} catch (NumberFormatException e) { }
												}
												break;
											case 1: //slots
												if(queue_node.getChildNodes().item(0) != null){
													try {
														int slots = Integer.parseInt(queue_node.getChildNodes().item(0).getNodeValue());
														queueResourceUsage.setSlots(slots);
													} catch (NumberFormatException e) { }
												}
												break;
											case 2: //slots_resv
												if(queue_node.getChildNodes().item(0) != null){
													try {
														int slots_resv = Integer.parseInt(queue_node.getChildNodes().item(0).getNodeValue());
														queueResourceUsage.setSlots_reserved(slots_resv);
													} catch (NumberFormatException e) { }
												}
												break;
											case 3: //state_string
												if(queue_node.getChildNodes().item(0) != null)
													queueResourceUsage.setState(queue_node.getChildNodes().item(0).getNodeValue());
												break;
											}
										}
									}
								}
								queueResourceUsages.add(queueResourceUsage);
							}
						}
						// setHostStatus must run before setLastExec, because setLastExec depends
						// on the EXECUTING_JOB status that setHostStatus derives.
						setHostStatus(host);
						setLastExec(host);
						// Hardware, MAC and power lookups run only for hosts that are up, so
						// powered-off or starting hosts are not queried.
						if(host.getStatus() == Host.EXECUTING_JOB || host.getStatus() == Host.RUNNING_IDLE){
							host.setCpus(hostInfoLookup.getHostCPUInfo(host.getName()));
							host.setGpus(hostInfoLookup.getHostGPUsInfo(host.getName()));
							host.setMics(hostInfoLookup.getHostMICsInfo(host.getName()));
							host.setRam_gb(hostInfoLookup.getHostMemInfo(host.getName()));
							host.setMAC_address(macInfoLookup.getHostMACAddress(host.getName()));
							// The stored record is read because IPMI cards come from persistence,
							// not from the command output.
							Host aux = Factories.persistence.createHostDAO().find(host.getName());
							if(aux != null && aux.getIpmi_cards() != null && aux.getIpmi_cards().size()>0){							
								if(host.getLoad() <= loadThresholdPowerRead){ //reading power value when host's load is low enough
									// Only the first IPMI card is read for power usage.
									host.setPSUs_power_usage(ipmiInfoLookup.getHostPSUsPowerUsage(aux.getIpmi_cards().get(0)));
								}
							}
						}
						hosts.add(host);
					}
				}
			}
			// The process is destroyed here and again in finally; the finally call covers the
			// exception paths.
			input.close();
			p.destroy();
			return hosts;
		}
		catch (CommandNotFoundException e) {
			throw e;
		}
		catch (Exception e) {
			System.out.println("[ERROR]["+new Timestamp(new Date().getTime()) +"] "+"HostParser parseHosts error: "+e.getMessage());
			System.err.println("[ERROR]["+new Timestamp(new Date().getTime()) +"] "+"HostParser parseHosts error: "+e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("HostParser parseHosts error: "+e.getMessage(), e);
		}
		finally {
			if(p != null)
				p.destroy();
		}
	}
	
	/**
	 * Merges the status parsed from the output with the command last issued to this host, as
	 * stored in persistence, and writes back any change to that command through dao.updateCommand.
	 * Timeouts are computed in int milliseconds, so they must stay below 2,147,484 seconds.
	 * Example: with shutdownTimeout 300 and a shutdown issued at 10:00:00, the deadline is
	 * 10:05:00. At 10:06:00 the command is cleared and timedOut is set to now; at 10:03:00 the
	 * host is reported as SHUTTING_DOWN.
	 */
	private void setHostStatus(Host host) throws RuntimeException, PersistenceException {
		HostDAO dao = Factories.persistence.createHostDAO();
		Host auxHost = dao.find(host.getName());
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
		if(host.getStatus() == Host.RUNNING_IDLE){
			//checking if there is any job running
			for(QueueResourceUsage aux : host.getQueues_resource_usages()){
				// Any queue with at least one used slot marks the host as executing; the remaining
				// queues need not be checked.
				if(aux.getSlots_used() > 0){
					host.setStatus(Host.EXECUTING_JOB);
					break;
				}
			}
			// A host that is up while a power-on is pending has finished starting, so the command
			// is cleared with no timeout mark.
			if(auxHost != null && auxHost.getIssued_command() == Host.POWER_ON_COMMAND){
				host.setIssued_command(Host.NO_COMMAND);
				host.setCommand_timestamp(null);
				host.setTimedOut_timestamp(null);
				dao.updateCommand(host);
			}
			else if(auxHost != null && auxHost.getIssued_command() == Host.SHUTDOWN_COMMAND && auxHost.getCommand_timestamp() != null){
				Timestamp aux = new Timestamp(auxHost.getCommand_timestamp().getTime()+(shutdownTimeout*1000));
				if(now.after(aux)){ //shutdown timed out
					host.setIssued_command(Host.NO_COMMAND);
					host.setCommand_timestamp(null);
					host.setTimedOut_timestamp(now);
					dao.updateCommand(host);
				}
				else
					host.setStatus(Host.SHUTTING_DOWN);
			}
		}
		else{
			// A host that reported no usable load and has a pending power-on stays STARTING until
			// startTimeout passes; a power-on with no timestamp changes nothing.
			if(auxHost != null && auxHost.getIssued_command() == Host.POWER_ON_COMMAND){
				if(auxHost.getCommand_timestamp() != null){
					Timestamp aux = new Timestamp(auxHost.getCommand_timestamp().getTime()+(startTimeout*1000));
					if(now.after(aux)){ //start up timed out
						host.setIssued_command(Host.NO_COMMAND);
						host.setCommand_timestamp(null);
						host.setTimedOut_timestamp(now);
						dao.updateCommand(host);
					}
					else //still starting up
						host.setStatus(Host.STARTING);
				}
			}
			else if(auxHost != null && auxHost.getIssued_command() == Host.SHUTDOWN_COMMAND){ //cancel shutdown command
				// Reaching here means the host is not up, so the pending shutdown is treated as
				// done and cleared without a timeout mark.
				host.setIssued_command(Host.NO_COMMAND);
				host.setCommand_timestamp(null);
				host.setTimedOut_timestamp(null);
				dao.updateCommand(host);
			}
		}
	}

	
	/**
	 * For EXECUTING_JOB the last execution becomes now. For RUNNING_IDLE the stored value is
	 * carried over, so it keeps the last time jobs were seen. For any other status, last_exec is
	 * not set here.
	 */
	private void setLastExec(Host host) throws RuntimeException, PersistenceException{
		HostDAO dao = Factories.persistence.createHostDAO();
		if(host.getStatus() == Host.EXECUTING_JOB) //running jobs, just modify last_exec
			host.setLast_exec(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		else if(host.getStatus() == Host.RUNNING_IDLE){ //keep last execution
			Host aux = dao.find(host.getName());
			if(aux != null)
				host.setLast_exec(aux.getLast_exec());
		}
	}
	
	
	/**
	 * Returns the position of token in the list of known host value names, for example "load_avg"
	 * gives 4, or -1 when it is not listed.
	 */
	private int getHostValueField(String token){
		String[] hostvalue_fields = {"arch_string","num_proc","m_socket","m_core","load_avg","mem_total","mem_used","swap_total","swap_used"};
		for(int i=0; i < hostvalue_fields.length; i++){
			if(token.equals(hostvalue_fields[i]))
				return i;
		}
		return -1;
	}
	
	/**
	 * Same lookup for queue values, for example "state_string" gives 3 and any unlisted name gives
	 * -1.
	 */
	private int getQueueValueField(String token){
		String[] queuevalue_fields = {"slots_used","slots","slots_resv","state_string"};
		for(int i=0; i < queuevalue_fields.length; i++){
			if(token.equals(queuevalue_fields[i]))
				return i;
		}
		return -1;
	}
}
