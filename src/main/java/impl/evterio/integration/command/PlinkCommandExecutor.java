/*
 * Runs commands on a remote node by starting the plink client locally, with the password handed
 * over in a temporary file. Each method joins the command parts into one space-separated string
 * that plink sends as a single remote command. It then writes "y" to plink's standard input, wraps
 * the process in DrainedProcess, waits for it to exit and deletes the password file. executeMaster
 * and executeMasterShell both target masterNodeName and merge stderr into stdout, while
 * executeHost takes the host on each call.
 */
package impl.evterio.integration.command;

import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
	 * Leaves masterNodeName null, so the two master methods would address user@null; only
	 * executeHost gets a real target from an instance built this way.
	 */
	public PlinkCommandExecutor(String user, String password) {
		super();
		this.user = user;
		this.password = password;
	}

	public Process executeMaster(String... commands)
			throws CommandExecutionException {
		try
		{
			String command = "";
			// Each part is followed by a space, so ("ls", "-l") becomes "ls -l " and reaches plink
			// as one argument that the remote shell splits again.
			for (String part : commands) {
				command += part+" ";
			}
			File pwfile = passwordFile();
			ProcessBuilder pb = new ProcessBuilder( "plink","-pwfile",pwfile.getPath(),user+"@"+masterNodeName,command);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			// The reply is written before waitFor because once waitFor returns the process has
			// ended and nothing more can be sent to it; the other two methods do the same.
			p.getOutputStream().write("y".getBytes());
			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			p.waitFor();
			// Deleting comes after waitFor so the file exists for as long as plink may read it.
			pwfile.delete();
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
			File pwfile = passwordFile();
			ProcessBuilder pb = new ProcessBuilder( "plink","-pwfile",pwfile.getPath(),user+"@"+masterNodeName,command);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p.getOutputStream().write("y".getBytes());
			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			p.waitFor();
			pwfile.delete();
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
	 * Stderr stays apart here (the redirect comes after start), as in SSHCommandExecutor.executeHost.
	 */
	public Process executeHost(String hostname, String... commands)
			throws CommandExecutionException {
		try
		{
			String command = "";
			for (String part : commands) {
				command += part+" ";
			}
			File pwfile = passwordFile();
			ProcessBuilder pb = new ProcessBuilder( "plink","-pwfile",pwfile.getPath(),user+"@"+hostname,command);
			Process p = pb.start();
			pb.redirectErrorStream(true);
			p.getOutputStream().write("y".getBytes());
			p.getOutputStream().flush();
			p = new DrainedProcess(p);
			p.waitFor();
			pwfile.delete();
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
	 * Writes the password to a new temporary file that only this user can read, for plink's
	 * -pwfile, so the password does not show in the process list. Deleted once plink has exited.
	 */
	private File passwordFile() throws IOException {
		Path file = Files.createTempFile("plink", ".pw");
		Files.write(file, password.getBytes());
		return file.toFile();
	}
	
	
	
}
