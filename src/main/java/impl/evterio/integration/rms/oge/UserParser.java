/*
 * Turns the resource manager's per-owner accounting summary, read by running Paths.QACCT with "-o"
 * on the master shell, into User objects. Each user also gets a full name from UserInfoLookup. The
 * six numeric columns become wallclock, user time, system time, CPU time, memory and I/O.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.User;

import impl.evterio.integration.infoLookup.UserInfoLookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UserParser {
	
	private CommandExecutor commandExecutor;
	private UserInfoLookup userInfoLookup;

	public UserParser(CommandExecutor commandExecutor, UserInfoLookup userInfoLookup){
		this.commandExecutor = commandExecutor;
		this.userInfoLookup = userInfoLookup;
	}
	
	/**
	 * Returns one user per accounting line with at least seven columns. A missing command throws;
	 * any execution or read error is thrown as a RuntimeException.
	 */
	public List<User> parseUsers() throws CommandNotFoundException{
		List<User> users = new ArrayList<User>();
		Process p = null;
		
		try{
			// Runs on the master host through the master shell, not the local machine.
			p = commandExecutor.executeMasterShell(Paths.QACCT, "-o");
			InputStream input = p.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		
			// skip the two header lines
			reader.readLine();
			reader.readLine();
			
			String line;
			while((line = reader.readLine()) != null){

				// The error text can appear in the output stream, so each line is checked before
				// it is parsed.
				if(line.contains("command not found")){
					throw new CommandNotFoundException(line);
				}
				
				String[] tokens = line.split("(\\s+)");
				// Rows with fewer than seven whitespace-separated fields, such as separators, are
				// skipped. Column 0 is the user name and columns 1 to 6 are the figures.
				if(tokens.length >= 7){
					User user = new User();

					user.setUsername(tokens[0]);
					user.setFullname(userInfoLookup.parseUserPasswd(tokens[0]));
					
					// A field that fails to parse leaves that figure at the User default, and the
					// other figures are still read.
					try{user.setWallclock(Float.parseFloat(tokens[1]));}catch(NumberFormatException e){}
					try{user.setUtime(	Float.parseFloat(tokens[2]));}catch(NumberFormatException e){}
					try{user.setStime(	Float.parseFloat(tokens[3]));}catch(NumberFormatException e){}
					try{user.setCputime(Float.parseFloat(tokens[4]));}catch(NumberFormatException e){}
					try{user.setMemory(	Float.parseFloat(tokens[5]));}catch(NumberFormatException e){}
					try{user.setIo(		Float.parseFloat(tokens[6]));}catch(NumberFormatException e){}
					
					users.add(user);
				}

			}

			reader.close();
			input.close();
			p.destroy();
			
		}catch(CommandExecutionException | IOException e){
			throw new RuntimeException(e);
		}finally{
			// Also runs after an exception. Calling destroy again after the normal path is
			// harmless for a finished process.
			if(p != null)
				p.destroy();
		}
		
		return users;
	}
	
}
