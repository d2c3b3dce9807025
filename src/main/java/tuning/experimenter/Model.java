/*
 * Abstract contract over configurations of type T: train returns candidate results for a queue and
 * its instances, and test scores one configuration, optionally writing a log.
 */
package tuning.experimenter;

import java.util.List;

import tuning.simulator.model.SimulationResults;

public abstract class Model<T>{
	public abstract List<SimulationResults<T>> train(Queue queue, List<Instance> trainingSet) throws Exception;
	public abstract SimulationResults<T> test(T configuration, Queue queue, List<Instance> testSet);
	public abstract SimulationResults<T> test(T configuration, Queue queue, List<Instance> testSet, String log);
}
