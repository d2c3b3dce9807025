/*
 * Powers hosts on and off over the network and records each command on the host. powerOn runs
 * etherwake on the master through the injected local executor, using the master's ethernet
 * interface and the host's MAC address. shutdown first enables Wake-on-LAN on the host through
 * PowerFactory.shutdownRoutine and then runs poweroff on it over SSH. Both then set the command,
 * current timestamp and transition status on the Host and save them with the host DAO's
 * updateCommand; a host without a MAC address is only logged.
 */
package impl.evterio.service.powerManagement;

import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Paths;
import com.evterio.model.Host;
import com.evterio.persistence.exception.PersistenceException;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import impl.evterio.integration.command.SSHCommandExecutor;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EthernetPowerInterface {

	private CommandExecutor commandExecutor;
	/**
	 * Used only for host-targeted calls, which take the host name explicitly.
	 */
	private RemoteCommandExecutor remoteCommandExecutor = new SSHCommandExecutor();
	private static final Logger LOG = Logger.getLogger(IPMIPowerInterface.class
			.getName());

	public EthernetPowerInterface(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	public void powerOn(Host host) throws CommandExecutionException,
			RuntimeException, PersistenceException {
		System.out.println("---");
		if (host.getMAC_address() != null) {
			System.out.println(host.getMasterNetworkEthernetInterface()
					+ " ; " + host.getMAC_address());
			Process p = commandExecutor.executeMaster(Paths.ETHERWAKE, "-i",
					host.getMasterNetworkEthernetInterface(),
					host.getMAC_address(), " ");
			// Destroyed as soon as executeMaster returns; its output is not checked before the
			// host is marked as starting.
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			host.setIssued_command(Host.POWER_ON_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.STARTING);

			Factories.persistence.createHostDAO().updateCommand(host);
		} else {
			LOG.log(Level.SEVERE,
					"No MAC address when try to power on the host");
		}

	}

	public void shutdown(Host host) throws CommandExecutionException,
			RuntimeException, PersistenceException {
		// shutdown also requires a MAC address, although only powerOn sends anything to it.
		if (host.getMAC_address() != null) {
			PowerFactory.shutdownRoutine(remoteCommandExecutor, host);
			Process p = remoteCommandExecutor.executeHost(host.getName(),
					"poweroff");
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			host.setIssued_command(Host.SHUTDOWN_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.SHUTTING_DOWN);
			Factories.persistence.createHostDAO().updateCommand(host);
		} else {
			LOG.log(Level.SEVERE,
					"No MAC address when try to power off the host");
		}

	}
}
