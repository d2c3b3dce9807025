package com.evterio.core;

/**
 * Interface class for the real EvteRio controller.
 */
public interface RealController {
    /**
     * Executes a real auto-scaling cluster process.
     */
    void autoScaleCluster();
}
