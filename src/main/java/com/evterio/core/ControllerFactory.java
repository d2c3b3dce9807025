/*
 * Creates the real controller and the basic-rule and fuzzy-rule simulation controllers.
 */
package com.evterio.core;

public interface ControllerFactory {
    RealController createRealController();

    SimulationController createBasicRuleSimulationController();

    SimulationController createFuzzyRuleSimulationController();
}
