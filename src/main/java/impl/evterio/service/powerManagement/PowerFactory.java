/*
 * Builds the two power interfaces, each call with a new LocalCommandExecutor, and holds the
 * Wake-on-LAN step that both run before shutting a host down.
 */
package impl.evterio.service.powerManagement;

import com.evterio.infrastructure.Paths;
import com.evterio.model.Host;
import com.evterio.persistence.exception.PersistenceException;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import impl.evterio.integration.command.LocalCommandExecutor;

public class PowerFactory {

	public static EthernetPowerInterface createEthernetPowerInterface() {
		return new EthernetPowerInterface(new LocalCommandExecutor());
	}

	public static IPMIPowerInterface createIpmiPowerInterface() {
		return new IPMIPowerInterface(new LocalCommandExecutor());
	}

	/**
	 * Runs ethtool --change with the quoted interface and wol g on the host itself over SSH,
	 * enabling wake on magic packet, then destroys the returned process.
	 */
	public static void shutdownRoutine(
			RemoteCommandExecutor commandExecutor, Host host)
			throws RuntimeException, CommandExecutionException,
			PersistenceException {
		Process p = commandExecutor.executeHost(host.getName(),
				Paths.ETHTOOL + " --change " + shellQuote(host.getHostEthernetInterface()) + " wol g");
		p.destroy();
	}

	private static String shellQuote(String value) {
		if (value == null) {
			return "''";
		}
		// Each ' becomes '\'' so the name stays one literal word for the remote shell; e.g. eth'0
		// becomes 'eth'\''0', and null becomes ''.
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
