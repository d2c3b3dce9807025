/*
 * Base for experiments that bind one model to a queue and its training and validation instance
 * lists; subclasses implement tune to run the model and write results to the given CSV writer.
 */
package tuning.experimenter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

public abstract class Tuner<T>{
		
	protected List<Instance> trainingSet;
	protected List<Instance> validationSet;
	protected Model<T> model;
	protected Queue queue;
	/**
	 * When true, HGFSTuner re-runs both sets with trace logs.
	 */
	protected boolean traceEnabled;
	
	public Tuner(Queue queue, List<Instance> trainingSet, List<Instance> validationSet, Model<T> model, boolean traceEnabled){
		this.queue = queue;
		this.trainingSet = trainingSet;
		this.validationSet = validationSet;
		this.model = model;
		this.traceEnabled = traceEnabled;
	}

	
	public abstract void tune(BufferedWriter csv) throws IOException, Exception;

}
