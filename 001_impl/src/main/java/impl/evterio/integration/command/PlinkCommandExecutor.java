package impl.evterio.integration.command;

import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.IOException;

/**
 * Runs commands on remote nodes through plink, authenticating with a password.
 */
public class PlinkCommandExecutor implements RemoteCommandExecutor {
	
	private String user,password,masterNodeName;

	
	
	public PlinkCommandExecutor(String user, String password,
			String masterNodeName) {
		super();
		this.user = user;
		this.password = password;
		this.masterNodeName = masterNodeName;
	}

	/**
	 * Leaves masterNodeName null, so the master methods would target "user@null". Only executeHost
	 * is usable with this constructor.
	 */
	public PlinkCommandExecutor(String user, String password) {
		super();
		this.user = user;
		this.password = password;
	}

	/**
	 * Parts are joined with a trailing space, e.g. ("ls","-l") becomes "ls -l ". The result goes
	 * to plink as one argument and is parsed by the remote shell.
	 */
	public Process executeMaster(String... commands)
			throws CommandExecutionException {
		try
		{
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
			ProcessBuilder pb = new ProcessBuilder( "plink","-pw",password,user+"@"+masterNodeName,command);
			Process p = pb.start();
			pb.redirectErrorStream(true);
			// Sends "y" on plink's stdin for a possible host-key confirmation prompt. Nothing else
			// is written.
			p.getOutputStream().write("y".getBytes());
			p.getOutputStream().flush();
			// Blocks until plink exits. The caller reads the output from the returned process.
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

	public Process executeMasterShell(String... commands)
			throws CommandExecutionException {
		try
		{
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
			ProcessBuilder pb = new ProcessBuilder( "plink","-pw",password,user+"@"+masterNodeName,command);
			Process p = pb.start();
			pb.redirectErrorStream(true);
			p.getOutputStream().write("y".getBytes());
			p.getOutputStream().flush();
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

	/**
	 * Same sequence as executeMaster, but it targets the given host instead of the master node.
	 */
	public Process executeHost(String hostname, String... commands)
			throws CommandExecutionException {
		try
		{
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
			ProcessBuilder pb = new ProcessBuilder( "plink","-pw",password,user+"@"+hostname,command);
			Process p = pb.start();
			pb.redirectErrorStream(true);
			p.getOutputStream().write("y".getBytes());
			p.getOutputStream().flush();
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
