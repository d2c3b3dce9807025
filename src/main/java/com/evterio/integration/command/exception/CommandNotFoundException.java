package com.evterio.integration.command.exception;

/**
 * Indicates a not found error for executing commands in the shell.
 */
public class CommandNotFoundException extends Exception {

	/**
	 * This value is identical to CommandExecutionException's. It only needs to stay stable for
	 * this class.
	 */
	private static final long serialVersionUID = 894168362789666987L;

	public CommandNotFoundException(String message) {
		super(message);
	}
}
