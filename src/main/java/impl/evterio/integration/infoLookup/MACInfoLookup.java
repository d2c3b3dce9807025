/*
 * Finds a host's hardware address from its IP. It pings the IP once, then reads only the first
 * line of `arp -a` for that IP and returns the fourth whitespace-separated token if it contains a
 * colon. It returns "?" if there is no such line, the token does not match, or a command or read
 * fails.
 */
package impl.evterio.integration.infoLookup;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MACInfoLookup {

    private CommandExecutor commandExecutor;

    public MACInfoLookup(CommandExecutor commandExecutor) {
    	this.commandExecutor = commandExecutor;
    }
	
	public String getHostMACAddress(String ip_address) {
		try {
			// The ping only gets the address into the ARP table. Its output is never read and its
			// process is destroyed at once.
			Process p = commandExecutor.executeMaster(Paths.PING, "-c", "1", ip_address);
			p.destroy();
			p = commandExecutor.executeMaster(Paths.ARP, "-a", ip_address);
			
			InputStream input = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			if ((line = reader.readLine()) != null) {
				String tokens[] = line.split("(\\s+)");
				if (tokens.length >= 6) {
					// The colon test rejects entries such as "<incomplete>", which then fall
					// through to "?".
					if (tokens[3].contains(":")) {
						reader.close();
						p.destroy();
						return tokens[3];
					}
				}
			}
			
			reader.close();
			input.close();
			p.destroy();
		} 
		catch (CommandExecutionException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return "?"; //return "?" to indicate no mac address.
	}
}
