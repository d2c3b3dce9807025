/*
 * Trains the model on the training set, then writes one CSV line per returned configuration, in
 * the order train returns them. Each line holds the index, the training metrics, the validation
 * metrics and the configuration, separated by "; ; ". With tracing on, both sets are re-simulated
 * with per-index logs such as traces/3_trainingSet. Otherwise the training metrics are the ones
 * train already returned. A blank line closes the block.
 */
package tuning.experimenter;

import com.evterio.core.RulesConfiguration;

import java.io.BufferedWriter;
import java.util.List;

import tuning.simulator.model.SimulationResults;

public class HGFSTuner extends Tuner<RulesConfiguration>{

	public HGFSTuner(Queue queue, List<Instance> trainingSet,
			List<Instance> validationSet, RuleFuzzyGASearchModel model, boolean traceEnabled) {
		super(queue, trainingSet, validationSet, model, traceEnabled);
	}

	@Override
	public void tune(BufferedWriter csv) throws Exception{
		List<SimulationResults<RulesConfiguration>> training_results = model.train(queue, trainingSet);
		for (int i=0;i<training_results.size();i++){
			if (traceEnabled){
				String trainResults = model.test(training_results.get(i).getConfiguration(), queue, trainingSet, "traces/"+i+"_trainingSet").toCSVString();
				String testResults = model.test(training_results.get(i).getConfiguration(), queue, validationSet, "traces/"+i+"_testSet").toCSVString();
				csv.write(i+"; "+trainResults+"; ; "+testResults+"; ; "+training_results.get(i).getConfiguration().toCSVString());
				csv.newLine();	
			}
			else{
				csv.write(i+"; "+training_results.get(i).toCSVString()+"; ; "+model.test(training_results.get(i).getConfiguration(), queue, validationSet).toCSVString()+"; ; "+training_results.get(i).getConfiguration().toCSVString());
				csv.newLine();
			}
		}
		csv.newLine();
	}

}
