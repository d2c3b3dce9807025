package com.evterio.integration.command;

import com.evterio.integration.command.exception.CommandExecutionException;

/**
 * This interface encapsulates some basic command executions.
 */
public interface CommandExecutor {
    /**
     * Provides the execution of one command in the master machine and a terminal to execute it.
     * 
     * @param command
     *            Command to execute.
     * @return A Process instance associated with the execution.
     * @throws CommandExecutionException
     */
    public Process executeMasterShell(String... command) throws CommandExecutionException;

    /**
     * Provides the execution of one command in the master machine.
     * 
     * @param command
     *            Command to execute.
     * @return A Process instance associated with the execution.
     * @throws CommandExecutionException
     */
    public Process executeMaster(String... command) throws CommandExecutionException;
}
