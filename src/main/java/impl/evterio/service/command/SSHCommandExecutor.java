/*
 * Runs commands on other machines by launching a local ssh client process. Each method joins its
 * command words into one string and passes it to ssh as the remote command for either the
 * configured master node or a given host. The process starts with stderr merged into stdout, is
 * sent the bytes "yes" on its standard input, is wrapped in DrainedProcess and waited on, and is
 * returned after its error stream and stdin are closed. I/O and interrupt failures become
 * CommandExecutionException carrying only the message.
 */
package impl.evterio.service.command;

import com.evterio.service.command.RemoteCommandExecutor;
import com.evterio.service.command.exception.CommandExecutionException;
import impl.evterio.integration.command.DrainedProcess;

import java.io.IOException;

/**
 * 
 * This class executes all the commands through SSH
 */

public class SSHCommandExecutor implements RemoteCommandExecutor {

	/**
	 * Target of executeMaster and executeMasterShell; the no-argument constructor leaves it null.
	 */
	private String masterNodeName;

	public SSHCommandExecutor() {
	}

	public SSHCommandExecutor(String masterNodeName) {
		this.masterNodeName = masterNodeName;
	}

	@Override
	public Process executeMaster(String... commands)
			throws CommandExecutionException {

		try {
			String command = "";
			for (String string : commands) {
				// Each word is followed by a space, so "ls" and "-l" give "ls -l "; nothing is
				// quoted, so the remote shell splits the words again.
				command += string + " ";
			}
			ProcessBuilder pb = new ProcessBuilder("ssh", masterNodeName,
					command);
			// Stderr is merged into stdout; set before start, which reads the builder's settings.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			// The bytes "yes" go to ssh's standard input with no newline and are flushed before
			// the wait.
			p.getOutputStream().write("yes".getBytes());

			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			// Blocks until the ssh process exits, so callers always get a finished process.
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
	public Process executeHost(String hostname, String... commands)
			throws CommandExecutionException {

		try {
			String command = "";
			for (String string : commands) {
				command += string + " ";
			}
			// Same flow as executeMaster, but the target host comes from the caller instead of the
			// field.
			ProcessBuilder pb = new ProcessBuilder("ssh", hostname, command);
			pb.redirectErrorStream(true);
			Process p = pb.start();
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
	public Process executeMasterShell(String... commands)
			throws CommandExecutionException {
		try {
			String command = "";
			for (String string : commands) {
				command += string + " ";
			}

			// As in executeMaster, the remote shell on the master parses the joined command.
			ProcessBuilder pb = new ProcessBuilder("ssh",
					masterNodeName, command);
			pb.redirectErrorStream(true);
			Process p = pb.start();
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

}
