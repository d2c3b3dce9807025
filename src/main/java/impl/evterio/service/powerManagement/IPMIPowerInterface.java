/*
 * Powers hosts on and off through their IPMI controller by running ipmiutil reset on the master
 * with the injected local executor. Only the first IPMICard in the host's list is used, supplying
 * the card address, user and password. shutdown first enables Wake-on-LAN on the host over SSH
 * through PowerFactory.shutdownRoutine and only then sends the power-down reset. Each path that
 * issues a command stamps the host with that command, the current time and a transition status and
 * persists it with the host DAO's updateCommand; a host with no IPMI cards is logged and otherwise
 * ignored.
 */
package impl.evterio.service.powerManagement;

import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Paths;
import com.evterio.model.Host;
import com.evterio.model.IPMICard;
import com.evterio.persistence.exception.PersistenceException;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import impl.evterio.integration.command.SSHCommandExecutor;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPMIPowerInterface {

	private CommandExecutor commandExecutor;
	private RemoteCommandExecutor remoteCommandExecutor = new SSHCommandExecutor();
	private static final Logger LOG = Logger.getLogger(IPMIPowerInterface.class
			.getName());

	public IPMIPowerInterface(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	public void powerOn(Host host) throws CommandExecutionException,
			RuntimeException, PersistenceException {
		if (host.getIpmi_cards().size() > 0) {
			// Any further cards are ignored; the size check above guarantees this index exists.
			IPMICard ipmicard = host.getIpmi_cards().get(0);
			// The -u flag here and -D in shutdown are the only difference between the two ipmiutil
			// calls.
			Process p = commandExecutor.executeMaster(Paths.IPMIUTIL, "reset",
					"-u", "-N", ipmicard.getCard_address(),
					"-U", ipmicard.getUsername(), "-P",
					ipmicard.getPassword());
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			host.setIssued_command(Host.POWER_ON_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.STARTING);
			Factories.persistence.createHostDAO().updateCommand(host);
		} else {
			LOG.log(Level.SEVERE,
					"No IPMI card data when try to power on the host");
		}
	}

	public void shutdown(Host host) throws CommandExecutionException,
			RuntimeException, PersistenceException {
		if (host.getIpmi_cards().size() > 0) {
			// First, enable Wake-on-LAN on the host's ethernet interface
			PowerFactory.shutdownRoutine(remoteCommandExecutor, host);
			// Then, power off the machine through IPMI

			IPMICard ipmicard = host.getIpmi_cards().get(0);

			Process p = commandExecutor.executeMaster(Paths.IPMIUTIL, "reset",
					"-D", "-N", ipmicard.getCard_address(),
					"-U", ipmicard.getUsername(), "-P",
					ipmicard.getPassword());

			// Rebuilt separately for logging, with the password replaced by asterisks so it does
			// not reach the log.
			String commandString = Paths.IPMIUTIL + " reset -D -N "
					+ ipmicard.getCard_address() + " -U " + ipmicard.getUsername()
					+ " -P ****";
			LOG.log(Level.INFO, "Executed: " + commandString);

			// Destroyed without reading its output, so the status change below does not depend on
			// the reset's result.
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			host.setIssued_command(Host.SHUTDOWN_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.SHUTTING_DOWN);
			Factories.persistence.createHostDAO().updateCommand(host);
		} else {
			LOG.log(Level.SEVERE,
					"No IPMI card data when try to power off the host");
		}
	}
}
