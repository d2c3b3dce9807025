/*
 * Runs one tuning experiment for a fuzzy reconfiguration model, using a properties file named by
 * the first argument. It reads the settings and loads one training instance and one validation
 * instance of jobs for a single queue. It writes the settings and a workload summary to the
 * console and to a semicolon-separated CSV file, then passes the open CSV writer to the tuner.
 * When tuning returns, it appends the elapsed wall-clock time as hours:minutes:seconds and closes
 * the file.
 */
package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import tuning.experimenter.HGFSTuner;
import tuning.experimenter.Instance;
import tuning.experimenter.Queue;
import tuning.experimenter.RuleFuzzyGASearchModel;
import tuning.simulator.JobLoader;
import tuning.simulator.model.SimulationJob;

/**
 * Main class for performing Multiobjective Optimization Tuning experiments
 *
 */
public class Experimenter {

	
	public static void main(String[] args) throws Exception {

		// read experiment for tuning reconfiguration strategy from file
		String filename = args[0];
		Properties tuningProperties = new Properties();
		// Any IOException while opening or reading the file ends the run with a RuntimeException
		// carrying the not-found message, not only a missing file.
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			tuningProperties.load(reader);
		} catch (IOException e) {
			throw new RuntimeException("File " + filename + " not found");
		}
		
		// loading tuning properties from file
		long POWER_ON_TIME = Long.parseLong(tuningProperties.getProperty("POWER_ON_TIME"));
		// Every numeric key must be present and well formed: a missing key makes getProperty
		// return null, and the parse throws NumberFormatException before any report file exists.
		int trainingSet_startYear = Integer.parseInt(tuningProperties.getProperty("TRAINING_SET_START_YEAR"));
		int trainingSet_startMonth = Integer.parseInt(tuningProperties.getProperty("TRAINING_SET_START_MONTH"));
		int trainingSet_endYear = Integer.parseInt(tuningProperties.getProperty("TRAINING_SET_END_YEAR"));
		int trainingSet_endMonth = Integer.parseInt(tuningProperties.getProperty("TRAINING_SET_END_MONTH"));
		int validationSet_startYear = Integer.parseInt(tuningProperties.getProperty("VALIDATION_SET_START_YEAR"));
		int validationSet_startMonth = Integer.parseInt(tuningProperties.getProperty("VALIDATION_SET_START_MONTH"));
		int validationSet_endYear = Integer.parseInt(tuningProperties.getProperty("VALIDATION_SET_END_YEAR"));
		int validationSet_endMonth = Integer.parseInt(tuningProperties.getProperty("VALIDATION_SET_END_MONTH"));
		String algorithm = tuningProperties.getProperty("ALGORITHM");
		int maxEvaluations = Integer.parseInt(tuningProperties.getProperty("MAX_EVALUATIONS"));
		int seeds = Integer.parseInt(tuningProperties.getProperty("SEEDS"));
		String queuename = tuningProperties.getProperty("QUEUE_NAME");
		int slots = Integer.parseInt(tuningProperties.getProperty("QUEUE_SLOTS"));
		// Boolean.parseBoolean is true only for the text true in any case, so a missing or
		// misspelled TRACE_ENABLED turns tracing off instead of failing.
		boolean traceEnabled = Boolean.parseBoolean(tuningProperties.getProperty("TRACE_ENABLED"));

		
		// creating training and check instance set
		List<Instance>trainingSet = new ArrayList<>();
		List<Instance>checkSet = new ArrayList<>();
		
		RuleFuzzyGASearchModel model = null;
		
		// Both instances load jobs from this same queue, and each list holds exactly one instance,
		// which the report below reads through get(0).
		Queue queue = new Queue(queuename, slots);
		trainingSet.add(getInstance(queue, POWER_ON_TIME, trainingSet_startYear, trainingSet_startMonth, trainingSet_endYear, trainingSet_endMonth));
		checkSet.add(getInstance(queue, POWER_ON_TIME, validationSet_startYear, validationSet_startMonth, validationSet_endYear, validationSet_endMonth));
	
		// creating model to be tuned
		model = new RuleFuzzyGASearchModel(5, algorithm, maxEvaluations, seeds);
		
		// init report file
		String outputFile = "Results_HGFS_tuning.csv";
		// The report goes to a fixed file name in the working directory and replaces any earlier
		// file with that name.
		BufferedWriter csv = new BufferedWriter(new FileWriter(outputFile));
		System.out.println("Hybrid Genetic Fuzzy System tuning");
		csv.write("Hybrid Genetic Fuzzy System tuning");
		csv.newLine();
		csv.newLine();
		System.out.println("===================================================================");
		System.out.println("Queue: \t\t\t" + queue.getQueuename() + " (" + queue.getMaxSlots() + " slots)");
		csv.write("Queue; " + queue.getQueuename() + "; (" + queue.getMaxSlots() + " slots)");
		csv.newLine();
		System.out.println("MOEA:  \t\t\t" + algorithm);
		csv.write("MOEA; " + algorithm);
		csv.newLine();
		System.out.println("Max evaluations: \t" + maxEvaluations);
		csv.write("Max evaluations; " + maxEvaluations);
		csv.newLine();
		System.out.println("Algorithm seeds: \t" + seeds);
		csv.write("Algorithm seeds; " + seeds);
		csv.newLine();
		System.out.println("Node power-on time: \t" + POWER_ON_TIME + " seconds");
		csv.write("Node power-on time;" + POWER_ON_TIME + " seconds");
		csv.newLine();
		System.out.println("");
		csv.newLine();
		System.out.println("workload\tbegin time\t\tend time\t\tjobs");
		csv.write("workload; begin time; end time; jobs");
		csv.newLine();
		System.out.println("-----------------------------------------------------------------------");
		System.out.println("Training set \t" + trainingSet.get(0).getBeginTime() + "\t" + trainingSet.get(0).getEndTime() + "\t" + trainingSet.get(0).getJobs().size());
		csv.write("Training set;" + trainingSet.get(0).getBeginTime() + "; " + trainingSet.get(0).getEndTime() + "; " + trainingSet.get(0).getJobs().size());
		csv.newLine();
		System.out.println("Validation set \t" + checkSet.get(0).getBeginTime() + "\t" + checkSet.get(0).getEndTime() + "\t" + checkSet.get(0).getJobs().size());
		csv.write("Validation set; " + checkSet.get(0).getBeginTime() + "; " + checkSet.get(0).getEndTime() + "; " + checkSet.get(0).getJobs().size());
		csv.newLine();
		csv.newLine();
		csv.newLine();
		csv.write("; Training set; ; ; ; Validation Set ; ; ; ; Configuration");
		csv.newLine();
		// Column header with three metrics for the training set, three for the validation set,
		// then the configuration values, using empty fields as group separators.
		csv.write("Num; Percentile_waiting_duration_time_ratio; CumulativeEnergySlotTimeSaved; CumulativeReconfiguredSlots; ; Percentile_waiting_duration_time_ratio; CumulativeEnergySlotTimeSaved; CumulativeReconfiguredSlots; ; max_avg_waiting_time; min_avg_waiting_time; max_queued_jobs; min_queued_jobs; w1; w2; w3; w4; w5");
		csv.newLine();
		
		// creating tuner framework
		HGFSTuner tuner = new HGFSTuner(queue, trainingSet, checkSet, model, traceEnabled);
		
		// perform training
		double time1 = Calendar.getInstance().getTimeInMillis();
		// The tuner gets the open writer, so anything it writes lands between the header above and
		// the time line below, and the writer is closed only after tune returns.
		tuner.tune(csv);
		double time2 = Calendar.getInstance().getTimeInMillis();
		// Elapsed milliseconds become seconds before splitting: 3725400 ms gives 3725.4 s and the
		// parts 1, 2 and 5, printed without zero padding as 1:2:5.
		int[] time = splitToComponentTimes((time2-time1)/1000.0);
		System.out.println("Time: " + time[0] + ":" + time[1] + ":" + time[2]);
		csv.write("Time; " + time[0] + ":" + time[1] + ":" + time[2] +"; ");
		csv.newLine();
		csv.close();

	}
	
	/**
	 * Builds one workload covering whole months; months arrive 1-based and Calendar counts from 0,
	 * hence the minus one. Both bounds are midnight on the first day of the month in the default
	 * time zone, so start month 1 and end month 7 of one year span January 1 to July 1, leaving
	 * the end month's days past endTime.
	 */
	private static Instance getInstance(Queue queue, long POWER_ON_TIME, int startYear, int startMonth, int endYear, int endMonth) throws Exception {
		
		Calendar calStart = new GregorianCalendar(startYear, startMonth-1, 1);
		Calendar calEnd = new GregorianCalendar(endYear, endMonth-1, 1);

		Timestamp beginTime = new Timestamp(calStart.getTimeInMillis());
		Timestamp endTime = new Timestamp(calEnd.getTimeInMillis());
		List<SimulationJob> all_jobs = JobLoader.loadJobs(queue, beginTime, endTime);
		
		Instance instance = new Instance("  Start: " + startYear + "/" + startMonth + 
				"  End: " + endYear + "/" + endMonth, beginTime, endTime, POWER_ON_TIME, all_jobs);
		 
		return instance;
	}


    /**
     * Drops the fraction first, then takes whole hours and splits the rest: 3725.9 becomes 3725,
     * giving 1 hour with 125 seconds left, then 2 minutes and 5 seconds; hours never wrap into
     * days.
     */
    private static int[] splitToComponentTimes(double seconds)
    {
        long longVal = (long) seconds;
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        int[] ints = {hours , mins , secs};
        return ints;
    }
	
}
