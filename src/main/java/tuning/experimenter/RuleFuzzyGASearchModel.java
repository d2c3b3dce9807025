/*
 * Searches fuzzy-rule queue controller configurations with a MOEA Framework algorithm and scores
 * configurations by simulation. train runs the named algorithm once per seed on
 * GBMLFuzzyRulesMultiobjective and merges the resulting fronts. It then decodes each nondominated
 * solution into a RulesConfiguration with its three objective values and sorts them. Both test
 * methods replay every instance of a set through one Simulator with a fresh
 * FuzzyRuleSimulationController and average the three metrics. The overload with a log string also
 * hands the simulator a SimulationLog at that path.
 */
package tuning.experimenter;

import com.evterio.core.RulesConfiguration;

import impl.evterio.core.controller.simulation.FuzzyRuleSimulationController;
import impl.evterio.core.controller.utilityFunction.FuzzyRulesUtilityFunction;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySystem;
import impl.evterio.core.model.SimulationObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.moeaframework.Analyzer;
import org.moeaframework.Executor;
import org.moeaframework.core.NondominatedPopulation;
import org.moeaframework.core.Solution;
import org.moeaframework.core.variable.EncodingUtils;

import tuning.gbml.GBMLFuzzyRulesMultiobjective;
import tuning.simulator.SimulationLog;
import tuning.simulator.Simulator;
import tuning.simulator.model.SimulationJob;
import tuning.simulator.model.SimulationResults;

public class RuleFuzzyGASearchModel extends Model<RulesConfiguration>{

	/**
	 * Number of rules, which is also the number of real decision variables after the four integer
	 * ones; it is passed to the problem and to the fuzzy set and rule builders.
	 */
	int ruleCount;
	private String algorithm;
	private int maxEvaluations;
	/**
	 * Number of independent runs, one per seed, whose fronts are merged.
	 */
	private int seeds;
	
	public RuleFuzzyGASearchModel(int ruleCount, String algorithm, int maxEvaluations, int seeds){
		this.ruleCount = ruleCount;
		this.maxEvaluations = maxEvaluations;
		this.seeds = seeds;
		this.algorithm = algorithm;
	}
	
	/**
	 * Returns the results of the merged front, sorted by SimulationResults.LexicographicalOrdering
	 * constructed with 0.
	 */
	@Override
	public List<SimulationResults<RulesConfiguration>> train(Queue queue,
			List<Instance> trainingSet) {
		List<SimulationResults<RulesConfiguration>> all_results = new ArrayList<SimulationResults<RulesConfiguration>>();
		findGASolutions(queue, trainingSet, all_results);
		Collections.sort(all_results, new SimulationResults.LexicographicalOrdering(0d));		
		return all_results;
	}

	private void findGASolutions(Queue queue,
			List<Instance> trainingSet, List<SimulationResults<RulesConfiguration>> all_results) {
		// The extra arguments go to the problem constructor, so every evaluation simulates the
		// whole training set on this queue.
		Executor executor = new Executor()
		.withProblemClass(GBMLFuzzyRulesMultiobjective.class, queue, trainingSet, ruleCount)
		.withAlgorithm(algorithm)
		.withMaxEvaluations(maxEvaluations);
		
		
		Analyzer analyzer = new Analyzer();
		
		// runSeeds returns one nondominated population per seed, and addAll files all of them
		// under the algorithm name.
		analyzer.addAll(algorithm, executor.withAlgorithm(algorithm).runSeeds(seeds));
		
		// With no reference set supplied, the Analyzer builds one by combining the added
		// populations and keeping only nondominated solutions.
		NondominatedPopulation result = analyzer.getReferenceSet();
		for (Solution solution : result) {
			// Decoding mirrors GBMLFuzzyRulesMultiobjective.newSolution: variables 0 to 3 are
			// integers and the rest are rule weights. For example, with ruleCount 5 there are 9
			// variables, and y reads indices 4 to 8.
			int[] x = new int[4];
			for (int i=0; i < x.length; i++){
				x[i] = EncodingUtils.getInt(solution.getVariable(i));
			}
			double[] y = new double[solution.getNumberOfVariables()-4];
			for (int i=0; i < y.length; i++){
				y[i] = EncodingUtils.getReal(solution.getVariable(4+i));
			}			
			
			// objective 1 is stored negated for minimization, so it is turned back here
			all_results.add(new SimulationResults<RulesConfiguration>(solution.getObjective(0),-solution.getObjective(1),solution.getObjective(2),new RulesConfiguration(
					x[0],x[1],x[2],x[3], 
					new FuzzyRulesUtilityFunction(new FuzzySystem(GBMLFuzzyRulesMultiobjective.getFuzzySets(ruleCount), GBMLFuzzyRulesMultiobjective.getRules(y,ruleCount))))
			));
		}
	}

	/**
	 * Runs configuration on each instance of testSet and returns the mean per-instance
	 * waiting-time percentile ratio, energy slot time saved and reconfigured slots.
	 */
	@Override
	public SimulationResults<RulesConfiguration> test(
			RulesConfiguration configuration, Queue queue,
			List<Instance> testSet) {
		FuzzyRuleSimulationController controller = new FuzzyRuleSimulationController();
		List<SimulationResults<RulesConfiguration>> aux_results = new ArrayList<SimulationResults<RulesConfiguration>>();
		SimulationResults<RulesConfiguration> results = null;
		double percentile_waiting_duration_time_ratio = 0d;
		double cumulativeEnergySlotTimeSaved = 0d;
		double cumulativeReconfiguredSlots = 0d;
		
		// One simulator and one controller serve every instance, so the per-instance setters below
		// must run before each run call to keep settings from carrying over from the previous
		// instance.
		Simulator simulator = new Simulator(0l, true, null, null, 0l, null, queue.getMaxSlots(), controller);
		controller.setObserver(new SimulationObserver(simulator));		
		controller.setConfiguration(configuration);
		for (Instance instance : testSet){
			List<SimulationJob> aux_jobs = new ArrayList<SimulationJob>();			
			for (SimulationJob simulationJob : instance.getJobs()){
				// The simulator gets new SimulationJob objects built from the same fields, not the
				// instance's own job objects.
				SimulationJob newJob = new SimulationJob(simulationJob.getJobId(), simulationJob.getJobname(), simulationJob.getQueue_name(), simulationJob.getSlots(), simulationJob.getMseconds(), simulationJob.getArrival_time());				
				aux_jobs.add(newJob);
			}			
			
			// The decision interval is taken from the instance's power-on time, the same value the
			// next line sets.
			simulator.setDECISION_INTERVAL(instance.getPOWER_ON_TIME());
			simulator.setPOWER_ON_TIME(instance.getPOWER_ON_TIME());
			simulator.setJobs(aux_jobs);
			simulator.setMaxSlots(queue.getMaxSlots());
			simulator.setBeginTime(instance.getBeginTime());
			simulator.setEndTime(instance.getEndTime());
			
			simulator.setController(controller);		
			try {

				simulator.run();
				results = simulator.getResults();
				// I save the configuration in the results object to have it stored in the aux_results list			
				results.setConfiguration(configuration);
				aux_results.add(results);


			} catch (Exception e) {
				// A failing instance is only printed and left out, so the averages cover just the
				// instances that ran. If none ran or testSet is empty, each average is 0.0/0 and
				// becomes NaN.
				e.printStackTrace();
			}			
		}	
		
		for (SimulationResults<RulesConfiguration> results2 : aux_results){
			percentile_waiting_duration_time_ratio += results2.getPercentile_waiting_duration_time_ratio();
			cumulativeEnergySlotTimeSaved += results2.getCumulativeEnergySlotTimeSaved();
			cumulativeReconfiguredSlots += results2.getCumulativeReconfiguredSlots();
		}
		percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio / aux_results.size();
		cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved / aux_results.size();
		cumulativeReconfiguredSlots = cumulativeReconfiguredSlots / aux_results.size();
		return new SimulationResults<RulesConfiguration>(percentile_waiting_duration_time_ratio, cumulativeEnergySlotTimeSaved, cumulativeReconfiguredSlots, controller.getConfiguration());
	}
	/**
	 * Same as the three-argument test, except that the simulator is built with a SimulationLog on
	 * the given path, which HGFSTuner uses for its traces/ files.
	 */
	@Override
	public SimulationResults<RulesConfiguration> test(
			RulesConfiguration configuration, Queue queue,
			List<Instance> testSet, String log) {
		FuzzyRuleSimulationController controller = new FuzzyRuleSimulationController();
		List<SimulationResults<RulesConfiguration>> aux_results = new ArrayList<SimulationResults<RulesConfiguration>>();
		SimulationResults<RulesConfiguration> results = null;
		double percentile_waiting_duration_time_ratio = 0d;
		double cumulativeEnergySlotTimeSaved = 0d;
		double cumulativeReconfiguredSlots = 0d;

		Simulator simulator = new Simulator(0l, true, null, null, 0l, null, queue.getMaxSlots(), controller, new SimulationLog(log));
		controller.setObserver(new SimulationObserver(simulator));		
		controller.setConfiguration(configuration);
		for (Instance instance : testSet){
			List<SimulationJob> aux_jobs = new ArrayList<SimulationJob>();			
			for (SimulationJob simulationJob : instance.getJobs()){
				SimulationJob newJob = new SimulationJob(simulationJob.getJobId(), simulationJob.getJobname(), simulationJob.getQueue_name(), simulationJob.getSlots(), simulationJob.getMseconds(), simulationJob.getArrival_time());				
				aux_jobs.add(newJob);
			}			

			simulator.setDECISION_INTERVAL(instance.getPOWER_ON_TIME());
			simulator.setPOWER_ON_TIME(instance.getPOWER_ON_TIME());
			simulator.setJobs(aux_jobs);
			simulator.setMaxSlots(queue.getMaxSlots());
			simulator.setBeginTime(instance.getBeginTime());
			simulator.setEndTime(instance.getEndTime());

			simulator.setController(controller);		
			try {

				simulator.run();
				results = simulator.getResults();
				// I save the configuration in the results object to have it stored in the aux_results list			
				results.setConfiguration(configuration);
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
		percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio / aux_results.size();
		cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved / aux_results.size();
		cumulativeReconfiguredSlots = cumulativeReconfiguredSlots / aux_results.size();
		return new SimulationResults<RulesConfiguration>(percentile_waiting_duration_time_ratio, cumulativeEnergySlotTimeSaved, cumulativeReconfiguredSlots, controller.getConfiguration());
	}

}
