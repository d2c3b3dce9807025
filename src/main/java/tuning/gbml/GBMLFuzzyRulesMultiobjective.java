/*
 * Defines the multiobjective problem the genetic search solves: each solution holds four integer
 * controller parameters and ruleCount real rule weights. evaluate decodes a solution into a
 * RulesConfiguration whose utility function is a fuzzy system over one idle-time input. It
 * simulates that configuration on every training instance through a single shared Simulator and
 * sets three objectives from the averaged results, all minimized. getFuzzySets and getRules are
 * static so that RuleFuzzyGASearchModel can rebuild the same controller from a solution it reads
 * back.
 */
package tuning.gbml;

import com.evterio.core.RulesConfiguration;

import impl.evterio.core.controller.simulation.FuzzyRuleSimulationController;
import impl.evterio.core.controller.utilityFunction.FuzzyRulesUtilityFunction;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySet;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySystem;
import impl.evterio.core.controller.utilityFunction.fuzzy.Rule;
import impl.evterio.core.model.SimulationObserver;

import java.util.ArrayList;
import java.util.List;

import org.moeaframework.core.Solution;
import org.moeaframework.core.variable.EncodingUtils;
import org.moeaframework.core.variable.RealVariable;
import org.moeaframework.problem.AbstractProblem;

import tuning.experimenter.Instance;
import tuning.experimenter.Queue;
import tuning.simulator.Simulator;
import tuning.simulator.model.SimulationJob;
import tuning.simulator.model.SimulationResults;

public class GBMLFuzzyRulesMultiobjective extends AbstractProblem {
	private FuzzySet[] fuzzySets;
	private Queue queue;
	private List<Instance> trainingSet;
	private Simulator simulator;
	/**
	 * Upper end of the idle-time range that the fuzzy sets cover.
	 */
	private static final double MAX_IDLE_TIME = 1.0368E07;
	private int ruleCount;

	/**
	 * The simulator starts with 0 max slots; simulate sets the queue's value before each run. The
	 * simulator and controller built here are reused by every evaluate call on this object.
	 */
	public GBMLFuzzyRulesMultiobjective(Queue queue, List<Instance> trainingSet, int ruleCount) {
		// number of variables = 4 + ruleCount; objectives = 3
		super(4+ruleCount, 3);
		this.queue = queue;
		this.trainingSet = trainingSet;
		FuzzyRuleSimulationController controller = new FuzzyRuleSimulationController();
		simulator = new Simulator(0, true, null, null, 0l, null, 0);		
		controller.setObserver(new SimulationObserver(simulator));
		simulator.setController(controller);
		 this.ruleCount = ruleCount;
	}

	/**
	 * Builds a single FuzzySet with ruleCount as its first argument over 0 to MAX_IDLE_TIME; this
	 * one entry is the only input of the fuzzy system.
	 */
	public static FuzzySet[] getFuzzySets(int ruleCount){
		FuzzySet idle_time = new FuzzySet(ruleCount,0,MAX_IDLE_TIME);
		
		
		return new FuzzySet[] {idle_time};
	}	

	
	
	@Override
	public Solution newSolution() {
		Solution solution = new Solution(getNumberOfVariables(), getNumberOfObjectives());
		

		
		// EncodingUtils.newInt bounds are inclusive, so variable 0 takes 86401 values, from 0 to
		// 86400.
		solution.setVariable(0, EncodingUtils.newInt(0, 86400));
		solution.setVariable(1, EncodingUtils.newInt(0, 300));
		solution.setVariable(2, EncodingUtils.newInt(0, 1000));
		solution.setVariable(3, EncodingUtils.newInt(0, 10));

		// Every remaining variable, ruleCount of them, is a rule weight in [0, 1].
		for (int i=4;i<getNumberOfVariables();i++){
			solution.setVariable(i, new RealVariable(0d, 1.0));
		}
		return solution;
	}


	@Override
	public void evaluate(Solution solution) {
		// taking an integer chromosome and a set of rules in a real vector, then build the actual queue controller to configure the simulator and run it
		int[] x = new int[4];
		for (int i=0; i < x.length; i++){
			x[i] = EncodingUtils.getInt(solution.getVariable(i));
		}
		double[] y = new double[ruleCount];
		for (int i=0; i < y.length; i++){
			y[i] = EncodingUtils.getReal(solution.getVariable(4+i));
		}
		// If simulate throws, f keeps its initial zeros.
		double[] f = new double[numberOfObjectives];
		Rule[] rules = getRules(y,ruleCount);
		// fuzzySets here is the field left by the previous simulate call, null on the first call;
		// simulate installs fresh sets on this system before running.
		FuzzySystem fuzzySystem = new FuzzySystem(fuzzySets, rules);
		FuzzyRulesUtilityFunction utilityFunction = new FuzzyRulesUtilityFunction(fuzzySystem);


		try {
			SimulationResults results = simulate(new RulesConfiguration(x[0], x[1], x[2], x[3], utilityFunction));
			
			f[0] = results.getPercentile_waiting_duration_time_ratio();
			// Negated because the framework minimizes, so lower values mean more saved energy slot
			// time; RuleFuzzyGASearchModel flips it back.
			f[1] = -results.getCumulativeEnergySlotTimeSaved();
			f[2] = results.getCumulativeReconfiguredSlots();
		} catch (Exception e) {
			e.printStackTrace();
		}

		solution.setObjectives(f);

	}


	/**
	 * Rule i takes the antecedent index array {i} and weight y[i], so the result has y.length
	 * rules in the order of the weights.
	 */
	public static Rule[] getRules(double[] y, int ruleCount) {
		Rule[] rules = new Rule[y.length];
		for (int i=0; i < y.length; i++){
			rules[i] = new Rule(new int[] {i}, y[i]);
		}
		return rules;
	}

	/**
	 * Averages the three metrics over the training instances that ran without throwing, reusing
	 * the shared simulator for each one.
	 */
	private SimulationResults simulate(RulesConfiguration rulesConfiguration) {
		List<SimulationResults<RulesConfiguration>> aux_results = new ArrayList<SimulationResults<RulesConfiguration>>();
		SimulationResults<RulesConfiguration> results = null;		
		double percentile_waiting_duration_time_ratio = 0d;
		double cumulativeEnergySlotTimeSaved = 0d;
		double cumulativeReconfiguredSlots = 0d;
		
		for (Instance instance : trainingSet){
			List<SimulationJob> aux_jobs = new ArrayList<SimulationJob>();			
			for (SimulationJob simulationJob : instance.getJobs()){
				SimulationJob newJob = new SimulationJob(simulationJob.getJobId(), simulationJob.getJobname(), simulationJob.getQueue_name(), simulationJob.getSlots(), simulationJob.getMseconds(), simulationJob.getArrival_time());				
				aux_jobs.add(newJob);
			}			
			percentile_waiting_duration_time_ratio = 0d;
			cumulativeEnergySlotTimeSaved = 0d;
			cumulativeReconfiguredSlots = 0d;
			
			simulator.setDECISION_INTERVAL(instance.getPOWER_ON_TIME());
			simulator.setPOWER_ON_TIME(instance.getPOWER_ON_TIME());
			simulator.setJobs(aux_jobs);
			simulator.setMaxSlots(queue.getMaxSlots());
			simulator.setBeginTime(instance.getBeginTime());
			simulator.setEndTime(instance.getEndTime());

			// Fuzzy sets are rebuilt for every instance and installed on the configuration's fuzzy
			// system; the field keeps the latest ones for the next evaluate call.
			fuzzySets = getFuzzySets(ruleCount);

			rulesConfiguration.getUtilityFunction().getFuzzySystem().setFuzzySets(fuzzySets);

			// The cast holds because the constructor installed a FuzzyRuleSimulationController and
			// nothing here replaces it.
			FuzzyRuleSimulationController controller = (FuzzyRuleSimulationController)simulator.getController();
			controller.setConfiguration(rulesConfiguration);

			try {

				simulator.run();
				results = simulator.getResults();
				// I save the configuration in the results object to have it stored in the aux_results list			
				results.setConfiguration(rulesConfiguration);
				aux_results.add(results);


			} catch (Exception e) {
				e.printStackTrace();
			}			
		}	
		
		for (SimulationResults<RulesConfiguration> results2 : aux_results){
			percentile_waiting_duration_time_ratio += results2.getPercentile_waiting_duration_time_ratio();
			cumulativeEnergySlotTimeSaved += results2.getCumulativeEnergySlotTimeSaved();
			cumulativeReconfiguredSlots += results2.getCumulativeReconfiguredSlots();
		}
		// If the training set is empty or all runs fail, the divisions are 0.0/0 and yield NaN.
		percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio / aux_results.size();
		cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved / aux_results.size();
		cumulativeReconfiguredSlots = cumulativeReconfiguredSlots / aux_results.size();
		
		return new SimulationResults<RulesConfiguration>(percentile_waiting_duration_time_ratio, cumulativeEnergySlotTimeSaved, cumulativeReconfiguredSlots, rulesConfiguration);
	}	
}
