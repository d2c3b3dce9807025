/*
 * Switches hosts on and off over the network. Power-on runs etherwake through the injected
 * executor, using the host's master-side interface and MAC. Shutdown first runs
 * `PowerFactory.shutdownRoutine`, then sends `poweroff` to the host by name over SSH. Both then
 * stamp the issued command, the current time and a transitional status onto the Host and persist
 * them with `updateCommand`. A null MAC makes either method throw RuntimeException before any
 * command runs.
 */
package impl.evterio.integration.powerManagement;

import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.model.Host;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.integration.command.SSHCommandExecutor;

import java.sql.Timestamp;
import java.util.Calendar;

public class EthernetPowerInterface {

    private CommandExecutor commandExecutor;
    
    /**
     * Created here rather than passed in, so only the local executor can be substituted through
     * the constructor.
     */
    private RemoteCommandExecutor remoteCommandExecutor = new SSHCommandExecutor();

    public EthernetPowerInterface(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}
    
	public void powerOn(Host host) throws CommandExecutionException, RuntimeException, PersistenceException {
		if (host.getMAC_address() != null) {
			// Send a Wake-on-LAN packet from the master node
			Process p = commandExecutor.executeMaster(Paths.ETHERWAKE, "-i", 
						host.getMasterNetworkEthernetInterface(), 
						host.getMAC_address()," ");
			// Output and exit status are never checked. The state recorded below means the command
			// was launched, not that the host woke.
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
			host.setIssued_command(Host.POWER_ON_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.STARTING);
			// The Host is mutated before this call. If persistence throws, the in-memory object
			// already shows STARTING.
			Factories.persistence.createHostDAO().updateCommand(host);
		}
		else
			throw new RuntimeException("No MAC address when try to power on the host");	
	}
	
	public void shutdown(Host host) throws CommandExecutionException, RuntimeException, PersistenceException {
		// Shutdown also requires a MAC, so a host that etherwake could not reach later is never
		// powered off here.
		if (host.getMAC_address() != null) {

			// This must run before poweroff, because both commands go over SSH to the running
			// host.
			PowerFactory.shutdownRoutine(remoteCommandExecutor, host);
			Process p = remoteCommandExecutor.executeHost(host.getName(), "poweroff");
			p.destroy();
			Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
			host.setIssued_command(Host.SHUTDOWN_COMMAND);
			host.setCommand_timestamp(now);
			host.setStatus(Host.SHUTTING_DOWN);
			Factories.persistence.createHostDAO().updateCommand(host);
		}
		else
			throw new RuntimeException("No MAC address when try to power off the host");	
	}
	
}
