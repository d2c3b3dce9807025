package com.evterio.service.command;

import com.evterio.service.command.exception.CommandExecutionException;

/**
 * This interface defines the commands that can be executed in this EEE Cluster
 */
public interface CommandExecutor {

	/**
	 * Opens a shell on the master host
	 * 
	 * @param args Optional commands to run in the shell
	 * @return a Process representing the shell
	 * @throws CommandExecutionException if there is an error executing the command
	 */
	public Process executeMasterShell(String... args) throws
			CommandExecutionException;

	/**
	 * Executes the given command in the master host
	 * 
	 * @param cmd The command to execute
	 * @return a Process representing the command executed
	 * @throws CommandExecutionException if there is an error executing the command
	 */
	public Process executeMaster(String... cmd) throws
			CommandExecutionException;

}
