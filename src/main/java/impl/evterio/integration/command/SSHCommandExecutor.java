/*
 * Runs commands on remote nodes through the local ssh client. Each of the three methods joins the
 * parts into one space-separated remote command, writes "yes" to ssh's standard input, wraps the
 * process in DrainedProcess and waits for it to exit. It then closes the error stream and the
 * stdin side, so the caller reads only the output. executeMaster and executeMasterShell do the
 * same thing: both target masterNodeName and merge stderr into stdout.
 */
package impl.evterio.integration.command;

import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.IOException;

public class SSHCommandExecutor implements RemoteCommandExecutor {
	
	private String masterNodeName;
	
	
	/**
	 * Leaves masterNodeName null, and ProcessBuilder.start throws NullPointerException for a null
	 * argument. Such an instance therefore serves only executeHost, which takes the host on each
	 * call.
	 */
	public SSHCommandExecutor() {
		super();
	}


	public SSHCommandExecutor(String masterNodeName) {
		super();
		this.masterNodeName = masterNodeName;
	}


	@Override
	public Process executeMaster(String... commands) throws CommandExecutionException {
		try {
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
							
			// The joined string is a single ssh argument; the remote shell interprets it, so that
			// is where quoting and pipes in the parts take effect.
			ProcessBuilder pb = new ProcessBuilder( "ssh",masterNodeName,command);
			pb.redirectErrorStream(true);			
			Process p = pb.start();
			p.getOutputStream().write("yes".getBytes());		
			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			p.waitFor();
			// Closing stderr and stdin after the wait leaves getInputStream as the only stream the
			// caller still has to read and close.
			p.getErrorStream().close();
			p.getOutputStream().close();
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
	 * Same sequence as executeMaster, against the given host. Stderr stays apart here (the redirect
	 * comes after start), so a node without nvidia-smi gives HostInfoLookup no GPUs rather than a
	 * CommandNotFoundException that would end the hosts' parse.
	 */
	@Override
	public Process executeHost(String hostname, String... commands) throws CommandExecutionException {
		try {
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
							
			ProcessBuilder pb = new ProcessBuilder( "ssh",hostname,command);
			Process p = pb.start();
			pb.redirectErrorStream(true);			
			p.getOutputStream().write("yes".getBytes());		
			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			p.waitFor();
			p.getErrorStream().close();
			p.getOutputStream().close();
			return p;	
		} catch (IOException e) {
			throw new CommandExecutionException(e.getMessage());
		} catch (InterruptedException e) {
			throw new CommandExecutionException(e.getMessage());
		}
	}

	@Override
	public Process executeMasterShell(String... commands)throws CommandExecutionException {
		try
		{
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}					
			ProcessBuilder pb = new ProcessBuilder( "ssh",masterNodeName,command);
			pb.redirectErrorStream(true);			
			Process p = pb.start();
			p.getOutputStream().write("yes".getBytes());		
			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			p.waitFor();
			p.getErrorStream().close();
			p.getOutputStream().close();
			return p;
		}
		catch(IOException e) {
			throw new CommandExecutionException(e.getMessage());
		} catch (InterruptedException e) {
			throw new CommandExecutionException(e.getMessage());
		}
	}

}
