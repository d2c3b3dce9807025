package com.evterio.core;

/**
 * Interface class for the simulation EvteRio controller.
 */
public interface SimulationController {
    /**
     * Computes the optimum number of nodes that the cluster must have.
     * 
     * @return The optimum number of nodes for the cluster state.
     */
    int calculateOptimumSlots();
}
