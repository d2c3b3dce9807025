/*
 * Builds both power interfaces, each with its own new LocalCommandExecutor. It also holds the step
 * that both shutdown methods run first: an ethtool call sent to the host by name through the given
 * remote executor.
 */
package impl.evterio.integration.powerManagement;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.model.Host;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.integration.command.LocalCommandExecutor;

public class PowerFactory {
	
	public static EthernetPowerInterface createEthernetPowerInterface() {
		return new EthernetPowerInterface(new LocalCommandExecutor());
	}
	
	public static IPMIPowerInterface createIpmiPowerInterface() {
		return new IPMIPowerInterface(new LocalCommandExecutor());
	}
	
	// Enables Wake-on-LAN (magic packet) on the host's interface before it goes down
	public static void shutdownRoutine(RemoteCommandExecutor commandExecutor, Host host) throws RuntimeException, 
																					CommandExecutionException, PersistenceException {
		// The command is a single string. For interface eth0 it reads ETHTOOL + " --change eth0
		// wol g".
		Process p = commandExecutor.executeHost(host.getName(), Paths.ETHTOOL + " --change "
												+ host.getHostEthernetInterface() + " wol g");
		// The process is destroyed without waiting, so the caller's poweroff is not held back by
		// its result.
		p.destroy();
	}
}
