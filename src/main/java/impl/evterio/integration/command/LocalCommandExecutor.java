/*
 * Runs commands on the local machine, either as one shell string or as a direct argument vector.
 * executeMasterShell joins the parts with spaces and hands them to /bin/sh -c, so pipes and quotes
 * in the parts are read by the shell, and it returns the process while it may still be running.
 * executeMaster passes each part as its own argument and returns only after the process has
 * exited.
 */
package impl.evterio.integration.command;

import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.IOException;

public class LocalCommandExecutor implements CommandExecutor {

	public Process executeMasterShell(String... commands)throws CommandExecutionException {
		try
		{
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
			ProcessBuilder pb = new ProcessBuilder( "/bin/sh","-c",command);
			pb.redirectErrorStream(true);
			return pb.start();
			
		}
		catch(IOException e)
		{
			throw new CommandExecutionException(e.getMessage());
		}
	}

	public Process executeMaster(String... commands)
			throws CommandExecutionException {
		try
		{
			ProcessBuilder pb = new ProcessBuilder( commands);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p = new DrainedProcess(p);
			p.waitFor();
			return p;
			
		}
		catch(IOException e)
		{
			throw new CommandExecutionException(e.getMessage());
		} catch (InterruptedException e) {
			throw new CommandExecutionException(e.getMessage());
		}
	}

}
