/*
 * Builds the OGE resource-manager interface from two property files, reading the power-read load
 * threshold, start and shutdown timeouts, the job-history window in days, and the default queue. A
 * numeric property that fails to parse keeps its default, so a bad entry never stops the factory.
 * The resulting SGEInterface runs resource-manager commands through a local executor, while host
 * details are looked up through an SSH executor.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Helper;
import com.evterio.integration.rms.RMSFactory;
import com.evterio.integration.rms.RMSInterface;

import impl.evterio.integration.command.LocalCommandExecutor;
import impl.evterio.integration.command.SSHCommandExecutor;
import impl.evterio.integration.infoLookup.HostInfoLookup;
import impl.evterio.integration.infoLookup.IPMIInfoLookup;
import impl.evterio.integration.infoLookup.MACInfoLookup;
import impl.evterio.integration.infoLookup.UserInfoLookup;

public class SGEFactory implements RMSFactory{

	private static final String CONFIG_FILE = "/conf/configuration.properties";
	private static final String OGE_CONFIG_FILE = "/conf/oge_configuration.properties";
	
	@Override
	public RMSInterface createRMSInterface() {
		// Defaults for when a property does not parse: threshold 0.0, timeouts of 120 each, and a
		// 30-day job window.
		double loadThresholdPowerRead = 0.0;
		int startTimeout = 120;
		int shutdownTimeout = 120;
		int jobs_last_days = 30;
		try {
			// Only NumberFormatException is caught here, so a value such as "abc" leaves
			// loadThresholdPowerRead at 0.0.
			loadThresholdPowerRead = Double.parseDouble(Helper.loadPropertyFromFile(CONFIG_FILE, "loadThresholdPowerRead"));
		} catch (NumberFormatException e) {}
		try {
			startTimeout = Integer.parseInt(Helper.loadPropertyFromFile(CONFIG_FILE, "startTimeout"));
		} catch (NumberFormatException e) {}
		try {
			shutdownTimeout = Integer.parseInt(Helper.loadPropertyFromFile(CONFIG_FILE, "shutdownTimeout"));
		} catch (NumberFormatException e) {}
		try {
			jobs_last_days = Integer.parseInt(Helper.loadPropertyFromFile(OGE_CONFIG_FILE, "jobs_last_days"));
		} catch (NumberFormatException e) {}
		// The default queue has no fallback and is passed unchanged to the JobParser that
		// SGEInterface builds.
		String defaultQueue = Helper.loadPropertyFromFile(OGE_CONFIG_FILE, "default_queue");

		
		// Each info lookup gets its own executor instance, and only the host lookup runs its
		// commands over SSH.
		return new SGEInterface(loadThresholdPowerRead,
								startTimeout, 
								shutdownTimeout, 
								new LocalCommandExecutor(),
								new HostInfoLookup(new SSHCommandExecutor()),
								new MACInfoLookup(new LocalCommandExecutor()),
								new UserInfoLookup(new LocalCommandExecutor()),
								new IPMIInfoLookup(new LocalCommandExecutor()),
								jobs_last_days,
								defaultQueue);
	}
	
}
