package impl.evterio.service.command;

import com.evterio.service.command.RemoteCommandExecutor;
import com.evterio.service.command.exception.CommandExecutionException;

import java.io.IOException;

/**
 * 
 * This class executes all the commands through SSH
 */

public class SSHCommandExecutor implements RemoteCommandExecutor {

	private String masterNodeName;

	public SSHCommandExecutor() {
	}

	/**
	 * The no-argument constructor leaves the master node name null, so only executeHost is usable
	 * on such an instance.
	 */
	public SSHCommandExecutor(String masterNodeName) {
		this.masterNodeName = masterNodeName;
	}

	@Override
	public Process executeMaster(String... commands)
			throws CommandExecutionException {

		try {
			// Arguments are joined with a single space into one string, which the remote shell
			// then parses; a trailing space always remains.
			String command = "";
			for (String string : commands) {
				command += string + " ";
			}
			ProcessBuilder pb = new ProcessBuilder("ssh", masterNodeName,
					command);
			// The redirect set after start has no effect on this process, because the builder's
			// settings are read only when starting.
			Process p = pb.start();
			pb.redirectErrorStream(true);
			// Sends "yes" on stdin before waiting, to answer an ssh confirmation prompt if one
			// appears.
			p.getOutputStream().write("yes".getBytes());

			p.getOutputStream().flush();
			// Blocks until ssh exits; the returned process has finished, and callers may still
			// read its output stream.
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
			ProcessBuilder pb = new ProcessBuilder("ssh", hostname, command);
			Process p = pb.start();
			pb.redirectErrorStream(true);
			p.getOutputStream().write("yes".getBytes());

			p.getOutputStream().flush();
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

			// With "-c", only "ssh" is the command string; the node name and command become
			// positional parameters of the shell.
			ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", "ssh",
					masterNodeName, command);
			Process p = pb.start();
			pb.redirectErrorStream(true);
			p.getOutputStream().write("yes".getBytes());

			p.getOutputStream().flush();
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
