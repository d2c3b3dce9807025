/*
 * Abstract base that keeps a command executor, a load threshold and two timeouts for subclasses
 * that implement sync and a per-host running-job check.
 */
package com.evterio.integration.rms;

import com.evterio.integration.command.CommandExecutor;

public abstract class RMSInterface {

    protected double loadThresholdPowerRead;
    protected int startTimeout;
    protected int shutdownTimeout;

    protected CommandExecutor commandExecutor;

    /**
     * Fixes the threshold at 0.05 and both timeouts at 120.
     */
    public RMSInterface(CommandExecutor commandExecutor){
        this.commandExecutor = commandExecutor;
        loadThresholdPowerRead = 0.05;
        startTimeout = 120;
        shutdownTimeout = 120;
    }

    /**
     * Stores all four arguments as given, with no range or null checks.
     */
    public RMSInterface(double loadThresholdPowerRead, int startTimeout, int shutdownTimeout, CommandExecutor commandExecutor){
        this.commandExecutor = commandExecutor;
        this.loadThresholdPowerRead = loadThresholdPowerRead;
        this.startTimeout = startTimeout;
        this.shutdownTimeout = shutdownTimeout;
    }

    public abstract void sync();
    public abstract boolean isHostRunningJob(String host_name);

}
