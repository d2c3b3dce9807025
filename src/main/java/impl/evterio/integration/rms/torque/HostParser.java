package impl.evterio.integration.rms.torque;

import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Helper;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse Torque's nodes information.
 * 
 * 
 */
public class HostParser {

	/** The command executor of Torque. */
	private CommandExecutor commandExecutor;

	/** The host info lookup. */
	private HostInfoLookup hostInfoLookup;

	/** The MAC info lookup. */
	private MACInfoLookup macInfoLookup;

	/** The IPMI info lookup. */
	private IPMIInfoLookup ipmiInfoLookup;
	
	/** The threshold under which to perform IPMI PSU power read. */
	private double loadThresholdPowerRead;
	
	/** The timeout in seconds of a pending shutdown command. */
	private int shutdownTimeout;
	
	/** The timeout in seconds of a pending start command. */
	private int startTimeout; 

	/**
	 * Instantiates a new host parser.
	 * 
	 * @param commandExecutor
	 *            the command executor
	 * @param hostInfoLookup
	 *            the host info lookup
	 * @param macInfoLookup
	 *            the MAC info lookup
	 * @param ipmiInfoLookup
	 *            the IPMI info lookup
	 * @param loadThresholdPowerRead
	 * 			  the threshold under which to perform IPMI PSU power read     
	 * @param startTimeout
	 *            the timeout in seconds of a pending start command
	 * @param shutdownTimeout
	 *            the timeout in seconds of a pending shutdown command
	 */
	public HostParser(CommandExecutor commandExecutor,
			HostInfoLookup hostInfoLookup, MACInfoLookup macInfoLookup,
			IPMIInfoLookup ipmiInfoLookup, double loadThresholdPowerRead, 
			int startTimeout, int shutdownTimeout) {
		this.commandExecutor = commandExecutor;
		this.hostInfoLookup = hostInfoLookup;
		this.macInfoLookup = macInfoLookup;
		this.ipmiInfoLookup = ipmiInfoLookup;
		this.loadThresholdPowerRead = loadThresholdPowerRead;
		this.startTimeout = startTimeout;
		this.shutdownTimeout = shutdownTimeout;
	}

	/**
	 * Parses hosts status using Torque information and out-of-band lookup.<br>
	 * This method modifies hosts statuses depending on the power command issued
	 * (if issued), clearing the command once its timeout is expired.
	 * 
	 * @param queues
	 *            the queues
	 * @return the list of RMS hosts.
	 * @throws CommandNotFoundException
	 *             if the pbsnodes command is not found.
	 */
	public List<Host> parseHosts(List<Queue> queues) throws CommandNotFoundException {

		List<Host> hosts = new ArrayList<Host>();
		Process process = null;

		try {

			// pbsnodes runs twice: this first pass only scans the output for a "command not found"
			// line, because the stream is consumed and the XML parse below needs a fresh one.
			process = commandExecutor.executeMaster("pbsnodes", "-a",
					"-x", "-q");
			InputStream input = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					input));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("command not found")) {
					throw new CommandNotFoundException(line);
				}
			}
			reader.close();
			process.destroy();
			// The second run supplies a new stream for the XML parser; its output is not checked
			// again for the missing-command text.
			process = commandExecutor.executeMaster("pbsnodes", "-a", "-x",
					"-q");
			input = process.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(input);
			doc.getDocumentElement().normalize();

			// Each "Node" element yields exactly one Host, even when its child elements are
			// missing or empty.
			NodeList nlist = doc.getElementsByTagName("Node");

			for (int i = 0; i < nlist.getLength(); i++) {

				Node n = nlist.item(i);
				Host host = new Host();

				NodeList nlist2 = n.getChildNodes();

				for (int j = 0; j < nlist2.getLength(); j++) {

					Node m = nlist2.item(j);
					if (m.getNodeName().equals("name")) {
						if (m.getChildNodes().item(0) != null) {
							host.setName(m.getChildNodes().item(0)
									.getNodeValue());
						}
					} else if (m.getNodeName().equals("state")) {
						if (m.getChildNodes().item(0) != null) {
							// State may hold several comma-separated values, such as
							// "job-exclusive,busy". Each one is applied in order, so a later token
							// can overwrite a status set by an earlier one.
							String[] tokens = m.getChildNodes().item(0)
									.getNodeValue().split("(,)");
							for (String token : tokens) {
								setHostTorqueStatus(host, token);
							}
						}
					} else if (m.getNodeName().equals("np")) {
						if (m.getChildNodes().item(0) != null) {
							try {
								// An np value that is not a number leaves n_cpus unset rather than
								// failing the whole node.
								host.setN_cpus(Integer.parseInt(m
										.getChildNodes().item(0).getNodeValue()));
							} catch (NumberFormatException e) {
							}
						}
					} else if (m.getNodeName().equals("properties")) {
						if (m.getChildNodes().item(0) != null) {
							host.setProperties(m.getChildNodes().item(0).getNodeValue());
						}
					} else if (m.getNodeName().equals("ntype")) {
						if (m.getChildNodes().item(0) != null) {
							host.setNtype(m.getChildNodes().item(0).getNodeValue());
						}
					} else if (m.getNodeName().equals("status")) {
						if (m.getChildNodes().item(0) != null) {
							String status = m.getChildNodes().item(0)
									.getNodeValue();
							// The status text is comma-separated key=value pairs. A token without
							// "=" has aux.length 1 and is skipped.
							String[] tokens = status.split("(,)");
							for (String token : tokens) {
								String[] aux = token.split("(=)");
								if (aux.length > 1) {
									// getStatusField returns -1 for unlisted keys, and no case
									// matches it, so those keys are ignored.
									switch (getStatusField(aux[0])) {
									case 0:
										host.setArchitecture(aux[1]);
										break;
									case 1:
										host.setTotal_virtual_memory(aux[1]);
										break;
									case 2:
										host.setTotal_memory(aux[1]);
										break;
									case 3:
										try {
											host.setLoad(Double
													.parseDouble(aux[1]));
										} catch (NumberFormatException e) {
										}
										break;
									case 4:
										// This split can never yield more than one element,
										// because the outer split on commas already removed every
										// comma.
										String[] values = aux[1].split("(,)");
										for (String value : values) {
											setHostTorqueStatus(host, value);
										}
										break;
									}
								}
							}
						}
					}

				}

				// The order matters here. setHostStatus may override the Torque status with a
				// pending command (1 or 4), and setLastExec and the queue usages read that final
				// status.
				setHostStatus(host);

				// Set last execution time
				setLastExec(host);

				// setHostQueueResourceUsages calls getProperties().split with no null check. A
				// node without a properties element keeps the Host default "?", so it serves only
				// queues with no configured properties.
				setHostQueueResourceUsages(host, queues);

				// if the host is up, fill its hardware capabilities using
				// pbsnodes/IPMI/MAC
				if (host.getStatus() == Host.EXECUTING_JOB
						|| host.getStatus() == Host.RUNNING_IDLE) {
					host.setCpus(hostInfoLookup.getHostCPUInfo(host.getName()));
					host.setGpus(hostInfoLookup.getHostGPUsInfo(host.getName()));
					host.setMics(hostInfoLookup.getHostMICsInfo(host.getName()));
					host.setRam_gb(hostInfoLookup.getHostMemInfo(host.getName()));
					host.setMAC_address(macInfoLookup.getHostMACAddress(host
							.getName()));

					// if the host's load is "low", issue a IPMI power usage
					// read.
					Host aux = Factories.persistence.createHostDAO().find(
							host.getName());
					// The PSU power is read only from the first stored IPMI card, and only when
					// the load is at or below the threshold.
					if (aux != null && aux.getIpmi_cards() != null
							&& aux.getIpmi_cards().size() > 0
							&& host.getLoad() <= loadThresholdPowerRead) {
						host.setPSUs_power_usage(ipmiInfoLookup
								.getHostPSUsPowerUsage(aux.getIpmi_cards().get(
										0)));
					}
				}
				hosts.add(host);

			}
			input.close();

		} catch (CommandNotFoundException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure ends the parse and is thrown on, so no partial list is returned. The
			// message names checkExecutingJob, not parseHosts.
			System.out.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "HostParser checkExecutingJob error: " + e.getMessage());
			System.err.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "HostParser checkExecutingJob error: " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("HostParser parseHosts error: " + e.getMessage(), e);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return hosts;

	}

	/**
	 * Sets the host status depending on last command issued. <br>
	 * if a power command was issued and its timeout has not expired, the host's status reflects the pending command.
	 *  
	 * @param host
	 *            the host
	 * @throws RuntimeException
	 *             if the persistence implementation can not be retrieved.
	 * @throws PersistenceException
	 *             if the hostDAO methods can't be executed.
	 */
	private void setHostStatus(Host host) throws RuntimeException, PersistenceException {

		HostDAO dao = Factories.persistence.createHostDAO();
		// The stored host holds the pending power command: 1 means start and 2 means shutdown.
		Host auxHost = dao.find(host.getName());
		Timestamp now = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());

		// if the host is not up, check if a start command has a timeout
		// associated and
		// accordingly de-activate the timeout or keep the host as starting
		if (host.getStatus() != Host.RUNNING_IDLE
				&& host.getStatus() != Host.EXECUTING_JOB) {
			if (auxHost != null
					&& auxHost.getIssued_command() == Host.POWER_ON_COMMAND) {
				// A start command with no timestamp is left untouched and never expires here.
				if (auxHost.getCommand_timestamp() != null) {
					// The deadline is the command time plus startTimeout seconds, so 120 s after
					// 10:00:00 gives 10:02:00. Until then the host is shown as 1 (starting), and
					// after it the command is cleared.
					Timestamp aux = new Timestamp(
							(auxHost.getCommand_timestamp().getTime()
									+ (this.startTimeout * 1000)));
					if (now.after(aux)) {
						host.setIssued_command(Host.NO_COMMAND);
						host.setCommand_timestamp(null);
						dao.updateCommand(host);
					} else {
						host.setStatus(Host.STARTING);
					}
				}
			}  else if (auxHost != null
					&& auxHost.getIssued_command() == Host.SHUTDOWN_COMMAND) {
				// A shutdown command is cleared as soon as the host is no longer up.
				host.setIssued_command(Host.NO_COMMAND);
				host.setCommand_timestamp(null);
				dao.updateCommand(host);
			}
		} else {
			// if the host is up, check if it has a timeout
			// associated and
			// accordingly de-activate the timeout or set the status
			// on executing_command
			if (auxHost != null
					&& auxHost.getIssued_command() == Host.POWER_ON_COMMAND) {
				// The host is up, so a pending start command has completed and is cleared.
				host.setIssued_command(Host.NO_COMMAND);
				host.setCommand_timestamp(null);
				dao.updateCommand(host);
			} else if (auxHost != null
					&& auxHost.getIssued_command() == Host.SHUTDOWN_COMMAND
					&& auxHost.getCommand_timestamp() != null) {
				// Until shutdownTimeout seconds have passed, the host is shown as 4 (shutting
				// down).
				Timestamp aux = new Timestamp(
						(auxHost.getCommand_timestamp().getTime()
								+ (this.shutdownTimeout * 1000)));
				if (now.after(aux)) {
					host.setIssued_command(Host.NO_COMMAND);
					host.setCommand_timestamp(null);
					dao.updateCommand(host);
				} else {
					host.setStatus(Host.SHUTTING_DOWN);
				}
			}
		}

	}

	/**
	 * Sets the last exec. <br>
	 * This is the timestamp of the last time the host was seen busy.
	 * 
	 * @param host
	 *            the host
	 * @throws RuntimeException
	 *             if the persistence implementation can not be retrieved.
	 * @throws PersistenceException
	 *             if the hostDAO methods can't be executed.
	 */
	private void setLastExec(Host host) throws RuntimeException, PersistenceException {

		HostDAO dao = Factories.persistence.createHostDAO();

		// Status 3 stamps the current time. Status 2 carries over the stored value, and any other
		// status leaves last_exec unset.
		if (host.getStatus() == Host.EXECUTING_JOB) {
			host.setLast_exec(new Timestamp(Calendar.getInstance()
					.getTimeInMillis()));
		} else if (host.getStatus() == Host.RUNNING_IDLE) {
			Host aux = dao.find(host.getName());
			if (aux != null) {
				host.setLast_exec(aux.getLast_exec());
			}
		}

	}
	
	/**
	 * Gets the status field.
	 * 
	 * @param token
	 *            the token
	 * @return the status field
	 */
	private int getStatusField(String token) {
		// The index of each key is the case number used in parseHosts, so keep the two in the same
		// order.
		String[] hostvalue_fields = { "uname", "totmem", "physmem",
				"loadave", "state" };
		for (int i = 0; i < hostvalue_fields.length; i++) {
			if (token.equals(hostvalue_fields[i])) {
				return i;
			}
		}
		return -1; 
	}
	
	/**
	 * Gets the host torque status field.
	 * 
	 * @param token
	 *            the token
	 * @return the host torque status field
	 */
	private int getHostTorqueStatusField(String token) {
        // Matching uses contains, and the first entry in array order wins. The index is the case
        // number used in setHostTorqueStatus.
        String[] status_values = { "busy", "down",
                "free", "job-exclusive", "job-sharing", "offline",
                "reserve", "time-shared", "unknown"};
        for (int i = 0 ; i < status_values.length ; i ++) {
        	if (token.contains(status_values[i])) {
        		return i;
        	}
        }
        return -1;
	}
	
	/**
	 * Sets the host torque status.
	 * 
	 * @param host
	 *        - host.
	 * @param token
	 *        - torque node status.
	 * 
	 */
	private void setHostTorqueStatus(Host host, String token) {
		switch (this.getHostTorqueStatusField(token)) {
		// Busy, down and free set the host status (3, 0, 2). The remaining values set only
		// rms_status, and time-shared and unknown both map to 5.
		case 0: host.setStatus(Host.EXECUTING_JOB);
		break;
		case 1: host.setStatus(Host.POWERED_OFF);
		break;
		case 2: host.setStatus(Host.RUNNING_IDLE);
		break;
		case 3: host.setRms_status(Host.JOB_EXCLUSIVE);
		break;
		case 4: host.setRms_status(Host.JOB_SHARING);
		break;
		case 5: host.setRms_status(Host.OFFLINE);
		break;
		case 6: host.setRms_status(Host.RESERVE);
		break;
		case 7: host.setRms_status(Host.TIME_SHARED);
		break;
		case 8: host.setRms_status(Host.TIME_SHARED);
		break;
		}
	}
	
	/**
	 * Sets the host queue resource usages.
	 * 
	 * @param host
	 *            the host
	 * @param queues
	 *            the queues
	 */
	private void setHostQueueResourceUsages(Host host, List<Queue> queues) {
		List<QueueResourceUsage> queueResourceUsages = new ArrayList<QueueResourceUsage>();
		host.setQueues_resource_usages(queueResourceUsages);

		// Host properties are split on commas, whitespace and "+" characters.
		String[] tokens_host = host.getProperties().split("[,\\s+]");

		for (Queue queue : queues) {
			String queue_resource_properties = null;
			// read resource properties used by the RMS to assign the resources
			try {
				queue_resource_properties = Helper.loadPropertyFromFile(
						TORQUEFactory.TORQUE_CONFIG_FILE,
						queue.getName());
			} catch (Exception e) {
			}
			boolean belongs = true;
			if (queue_resource_properties != null) {
				// A queue with no configured properties matches every host. Otherwise every queue
				// token must equal some host property.
				String[] tokens_queue = queue_resource_properties
						.split("[:\\s+]");
				for (String token_queue : tokens_queue) {
					boolean matched = false;
					for (String token_host : tokens_host) {
						// Whole names are compared, so a host property "gpu" does not match a
						// queue token "gpu2".
						if (token_queue.equals(token_host)) {
							matched = true;
							break;
						}
					}
					if (!matched) {
						belongs = false;
					}
				}
			}
			if (belongs) {
				QueueResourceUsage aux = new QueueResourceUsage();
				aux.setQueue_name(queue.getName());
				// Each matching queue counts this host as one slot. The slot is marked used when
				// busy (3), or reserved when rms_status is 4.
				aux.setSlots(1);

				if (host.getStatus() == Host.EXECUTING_JOB) {
					aux.setSlots_used(1);
				} else if (host.getRms_status() == Host.RESERVE) {
					aux.setSlots_reserved(1);
				}

				queueResourceUsages.add(aux);
			}

		}
	}

}
