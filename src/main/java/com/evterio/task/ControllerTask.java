package com.evterio.task;

import com.evterio.core.RealController;
import com.evterio.integration.rms.RMSInterface;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The control task: each run first brings the database in step with the resource manager, then
 * lets the controller scale the cluster on what was just stored.
 */
public class ControllerTask implements Runnable {

    private RealController controller;

    private RMSInterface rms;

    public ControllerTask(RealController controller, RMSInterface rms) {
        this.controller = controller;
        this.rms = rms;
    }

    @Override
    public void run() {
        try {
            // sync comes first so autoScaleCluster acts on the state just stored; if sync throws,
            // scaling is skipped for this run.
            rms.sync();
            controller.autoScaleCluster();
        } catch (Exception e) {
            // Any Exception ends the run here and goes to both streams, so run never lets one
            // propagate.
            System.out.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "ControllerTask error: " + e.getMessage());
            System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "ControllerTask error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
