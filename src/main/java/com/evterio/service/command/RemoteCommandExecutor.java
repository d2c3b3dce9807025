package com.evterio.service.command;

import com.evterio.service.command.exception.CommandExecutionException;

/**
 * This interface defines the commands to execute remotely on the hosts of the cluster.
 *
 */
public interface RemoteCommandExecutor extends CommandExecutor {


	/**
	 * Executes the given command in the given host
	 * 
	 * @param host The host where to perform the execution
	 * @param args The command to execute
	 * @return a Process representing the command executed
	 * @throws CommandExecutionException if there is an error executing the command
	 */
	public Process executeHost(String host, String... args)  throws
			CommandExecutionException;

}
