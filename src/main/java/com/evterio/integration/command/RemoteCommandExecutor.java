package com.evterio.integration.command;

import com.evterio.integration.command.exception.CommandExecutionException;

/**
 * This interface encapsulates some basic shell commands' executions in the master machine and in slave machines.
 */
public interface RemoteCommandExecutor extends CommandExecutor {
    /**
     * Provides the execution of one command in the cluster host.
     * 
     * @param command
     *            Command to execute.
     * @return A Process instance associated with the execution.
     * @throws CommandExecutionException
     */
    public Process executeHost(String hostname, String... command) throws CommandExecutionException;
}
