/*
 * Creates the controllers the core uses: a real controller that acts on the cluster, and
 * basic-rule and fuzzy-rule simulation controllers. Each call returns a new instance, so callers
 * never share controller state.
 */
package impl.evterio.core.controller;

import com.evterio.core.ControllerFactory;
import com.evterio.core.RealController;
import com.evterio.core.SimulationController;

import impl.evterio.core.controller.real.RuleRealController;
import impl.evterio.core.controller.simulation.BasicRuleSimulationController;
import impl.evterio.core.controller.simulation.FuzzyRuleSimulationController;

public class RuleControllerFactory implements ControllerFactory {

	@Override
	public RealController createRealController() {
		return new RuleRealController();
	}

	@Override
	public SimulationController createBasicRuleSimulationController() {
		return new BasicRuleSimulationController();
	}
	
	@Override
	public SimulationController createFuzzyRuleSimulationController() {
		return new FuzzyRuleSimulationController();
	}
}
