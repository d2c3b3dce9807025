/*
 * Reads `/etc/passwd` through the shell executor line by line. It returns the fifth
 * colon-separated field of the first entry whose login name equals the given username. If no entry
 * matches, or a command or read fails, it returns an empty string.
 */
package impl.evterio.integration.infoLookup;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UserInfoLookup {

    private CommandExecutor commandExecutor;

    public UserInfoLookup(CommandExecutor commandExecutor) {
    	this.commandExecutor = commandExecutor;
    }
	
	public String parseUserPasswd(String username) {
		try {
			Process p = commandExecutor.executeMasterShell(Paths.CAT, "/etc/passwd");
			InputStream input = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			String tokens[];
			while( (line = reader.readLine()) != null){
				
				// `contains` is only a cheap filter. The `tokens[0]` comparison decides, so "svc"
				// will not return the entry for "svcadmin".
				if (line.contains(username)){
					tokens = line.split(":");
					// `String.split` drops trailing empty fields, so "svc:x:1001:1001:" yields
					// four tokens and is skipped. For "svc:x:1001:1001:Service
					// Account:/home/svc:/bin/sh", the result is "Service Account".
					if (tokens.length >= 5) {
						if (tokens[0].equals(username)) {
							reader.close();
							p.destroy();
							return tokens[4];
						}
					}
				}
			}
			
			reader.close();
			input.close();
			p.destroy();
		} catch (CommandExecutionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}
}
