/*
 * Switches hosts on and off through the first IPMI card on the Host. It runs ipmiutil reset on the
 * injected executor, passing the card's address, username and password, with "-u" for power-on and
 * "-D" for shutdown. Shutdown first runs `PowerFactory.shutdownRoutine` over SSH. Both then record
 * command, timestamp and status on the Host and persist them via the host DAO. A host with an
 * empty card list gets a RuntimeException and no command.
 */
package impl.evterio.integration.powerManagement;

import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.model.Host;
import com.evterio.model.IPMICard;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.integration.command.SSHCommandExecutor;

import java.sql.Timestamp;
import java.util.Calendar;

public class IPMIPowerInterface {

    private CommandExecutor commandExecutor;
    
    private RemoteCommandExecutor remoteCommandExecutor = new SSHCommandExecutor();

	public IPMIPowerInterface(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}
	
	public void powerOn(Host host) throws CommandExecutionException, RuntimeException, PersistenceException {
		if (host.getIpmi_cards().size() > 0) {
			// Only index 0 is used; any further cards are ignored.
			IPMICard ipmicard = host.getIpmi_cards().get(0);
			Process p = commandExecutor.executeMaster(Paths.IPMIUTIL, "reset", "-u", 
						"-N", ipmicard.getCard_address(), 
						"-U", ipmicard.getUsername(), 
						"-P", ipmicard.getPassword());
			// Destroyed without reading output or exit code, so an ipmiutil failure does not stop
			// the status update.
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
			host.setIssued_command(Host.POWER_ON_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.STARTING);
			Factories.persistence.createHostDAO().updateCommand(host);
		}
		else
			throw new RuntimeException("No IPMI card data when try to power on the host");	
	}
	
	public void shutdown(Host host) throws CommandExecutionException, RuntimeException, PersistenceException {
		if (host.getIpmi_cards().size() > 0) {
				
			// Runs before the IPMI command, while the host's OS can still answer SSH by host name.
			PowerFactory.shutdownRoutine(remoteCommandExecutor, host);
			IPMICard ipmicard = host.getIpmi_cards().get(0);
			Process p = commandExecutor.executeMaster(Paths.IPMIUTIL, "reset", "-D", 
					   "-N", ipmicard.getCard_address(), 
					   "-U", ipmicard.getUsername(), 
					   "-P", ipmicard.getPassword());
			// The SHUTTING_DOWN status recorded below is set whether or not the card acted.
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
			host.setIssued_command(Host.SHUTDOWN_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.SHUTTING_DOWN);
			Factories.persistence.createHostDAO().updateCommand(host);
		}
		else
			throw new RuntimeException("No IPMI card data when try to power off the host");	
	}
}
