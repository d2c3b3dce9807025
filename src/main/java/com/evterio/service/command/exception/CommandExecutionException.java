package com.evterio.service.command.exception;

/**
 * Exception occurred when an error is found during the execution of a command
 */
public class CommandExecutionException extends Exception {

	/** Serial UID */
	private static final long serialVersionUID = 894168362789666987L;
	
	/**
	 * Creates a new CommandExecutionException
	 * @param msg The error message
	 */
	public CommandExecutionException(String msg) {
		// Only a message is carried; no cause is kept for chained exceptions.
		super(msg);
	}

}
