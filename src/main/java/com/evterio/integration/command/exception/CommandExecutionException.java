package com.evterio.integration.command.exception;

/**
 * Indicates an execution error for executing commands in the shell.
 */
public class CommandExecutionException extends Exception {

	/**
	 * This value is shared with CommandNotFoundException. The two are distinct classes, so they
	 * never clash.
	 */
	private static final long serialVersionUID = 894168362789666987L;

	public CommandExecutionException(String message) {
		super(message);
	}
}
