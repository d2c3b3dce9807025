/*
 * Builds the TORQUE resource-manager interface from settings in the configuration properties file.
 * It first reads the load threshold and the two timeouts, keeping built-in defaults when a value
 * does not parse. It then chooses command executors by the masterNodeLocation setting. In each of
 * the three branches the MAC, user and IPMI lookups run locally, and only the master command
 * executor and the host lookup executor change.
 */
package impl.evterio.integration.rms.torque;

import com.evterio.infrastructure.Helper;
import com.evterio.integration.rms.RMSFactory;
import com.evterio.integration.rms.RMSInterface;

import impl.evterio.integration.command.LocalCommandExecutor;
import impl.evterio.integration.command.PlinkCommandExecutor;
import impl.evterio.integration.command.SSHCommandExecutor;
import impl.evterio.integration.infoLookup.HostInfoLookup;
import impl.evterio.integration.infoLookup.IPMIInfoLookup;
import impl.evterio.integration.infoLookup.MACInfoLookup;
import impl.evterio.integration.infoLookup.UserInfoLookup;

public class TORQUEFactory implements RMSFactory {

	private static final String CONFIG_FILE = "/conf/configuration.properties";
	static final String TORQUE_CONFIG_FILE = "/conf/torque_configuration.properties";
	private static final String MASTER_LOCAL = "local";
	private static final String MASTER_REMOTE_PLINK = "plink";
	private static final String MASTER_REMOTE_SSH = "ssh";

	@Override
	public RMSInterface createRMSInterface() {

		RMSInterface torque = null;
		// Defaults are kept when a property fails to parse, because the NumberFormatException is
		// swallowed. For example, startTimeout "abc" leaves 120.
		double loadThresholdPowerRead = 0;
		int startTimeout = 120;
		int shutdownTimeout = 120;

		try {
			loadThresholdPowerRead = Double.parseDouble(Helper.loadPropertyFromFile(CONFIG_FILE, "loadThresholdPowerRead"));
		}
		catch (NumberFormatException exX) {};
		try {
			startTimeout = Integer.parseInt(Helper.loadPropertyFromFile(CONFIG_FILE, "startTimeout"));
		}
		catch (NumberFormatException exX) {};
		try {
			shutdownTimeout = Integer.parseInt(Helper.loadPropertyFromFile(CONFIG_FILE, "shutdownTimeout"));
		}
		catch (NumberFormatException exX) {};
		
		// Compared case-sensitively against local, plink and ssh. Any other value matches no
		// branch, so the method returns null.
		String masterLocation = Helper.loadPropertyFromFile(CONFIG_FILE, "masterNodeLocation");
		
		if(masterLocation.equals(MASTER_LOCAL)) {
			
			// Scheduler commands run on this machine, yet the host lookup still gets an SSH
			// executor built with no arguments.
			torque = new TORQUEInterface(
					loadThresholdPowerRead, 
					startTimeout, 
					shutdownTimeout, 
					new LocalCommandExecutor(), 
					new HostInfoLookup(new SSHCommandExecutor()), 
					new MACInfoLookup(new LocalCommandExecutor()), 
					new UserInfoLookup(new LocalCommandExecutor()),
					new IPMIInfoLookup(new LocalCommandExecutor()));
			
		} else if (masterLocation.equals(MASTER_REMOTE_PLINK)) {
			
			// Credentials and the master's domain name are read only in the plink branch.
			String masterDomainName = Helper.loadPropertyFromFile(CONFIG_FILE, "masterDomainName");
			String username = Helper.loadPropertyFromFile(CONFIG_FILE, "username");
			String password = Helper.loadPropertyFromFile(CONFIG_FILE, "password");
			
			// The master executor is bound to the master's domain name, while the host lookup's
			// plink executor gets only the credentials.
			torque = new TORQUEInterface(
					loadThresholdPowerRead, 
					startTimeout, 
					shutdownTimeout, 
					new PlinkCommandExecutor(username, password, masterDomainName), 
					new HostInfoLookup(new PlinkCommandExecutor(username, password)), 
					new MACInfoLookup(new LocalCommandExecutor()), 
					new UserInfoLookup(new LocalCommandExecutor()),
					new IPMIInfoLookup(new LocalCommandExecutor()));
			
		} else if (masterLocation.equals(MASTER_REMOTE_SSH)) {
			
			String masterDomainName = Helper.loadPropertyFromFile(CONFIG_FILE, "masterDomainName");
			
			// The master executor targets the configured domain over SSH; the host lookup uses an
			// SSH executor built with no arguments.
			torque = new TORQUEInterface(
					loadThresholdPowerRead, 
					startTimeout, 
					shutdownTimeout, 
					new SSHCommandExecutor(masterDomainName), 
					new HostInfoLookup(new SSHCommandExecutor()), 
					new MACInfoLookup(new LocalCommandExecutor()), 
					new UserInfoLookup(new LocalCommandExecutor()),
					new IPMIInfoLookup(new LocalCommandExecutor()));
		}

		return torque;
	}

}
