/*
 * Starts the energy-efficient cluster daemon by reading two intervals from the configuration file
 * and building the RMS interface and the controller through the factories. It schedules a control
 * task and an eco-efficiency task on a two-thread scheduled pool. main returns right after
 * scheduling, and the pool's non-daemon threads keep the process alive.
 */
package main;

import com.evterio.core.RealController;
import com.evterio.infrastructure.Factories;
import com.evterio.infrastructure.Helper;
import com.evterio.integration.rms.RMSInterface;
import com.evterio.task.ControllerTask;
import com.evterio.task.EcoEfficiencyCalcTask;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Eco-Efficiency Cluster prototype of real system
 */
public class Main {

	// Initial delay of the control task
	private static final long CONTROL_TASK_INITIAL_DELAY = 0;

	// input config file with system initialization parameters
	private static final String CONFIG_FILE = "/conf/configuration.properties";

	// ExecutorService with a pool to execute periodic tasks
	private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	
	// Tasks to be scheduled
	private static ControllerTask controllerTask; 
	private static EcoEfficiencyCalcTask ecoEfficiencyCalcTask;
	
	public static void main(String[] args) throws Exception {

		System.out.println("------------------------------------------------------------------------------------");
		System.out.println("Energy Efficient Cluster");
		System.out.println("------------------------------------------------------------------------------------\n");
		
		// timestamp
		System.out.println("[INFO][" + new Timestamp((new Date()).getTime()) + "] " + "EEClusterd started");	
		
		// load from config file parameters of the system
		long controlHorizon = Long.parseLong(Helper.loadPropertyFromFile(CONFIG_FILE, "controlHorizon"));
		// Both values must parse as long, and a value that does not parse throws out of main
		// before anything is scheduled.
		long ecoEfficiencyCalculation = Long.parseLong(Helper.loadPropertyFromFile(CONFIG_FILE, "ecoEfficiencyCalculation"));

		// scheduling control task
		System.out.println("[INFO][" + new Timestamp((new Date()).getTime()) + "] " + "Synchronization frecuency: " + controlHorizon + " seconds");
		System.out.println("[INFO][" + new Timestamp((new Date()).getTime()) + "] " + "Eco-efficiency metric calculation frequency: " + ecoEfficiencyCalculation + " hours");
		try {
			// Two threads let the control task and the eco-efficiency task run at the same time
			// instead of waiting for each other.
			scheduler = Executors.newScheduledThreadPool(2);
			RMSInterface rms = Factories.rms.createRMSInterface();
			RealController controller = Factories.controller.createRealController();
			controllerTask = new ControllerTask(controller, rms);
			// A fixed delay counts from the end of one run to the start of the next, so a slow run
			// pushes later ones back. An exception that escapes a run cancels every later run of
			// this task.
			scheduler.scheduleWithFixedDelay(controllerTask, CONTROL_TASK_INITIAL_DELAY, controlHorizon, TimeUnit.SECONDS);
			ecoEfficiencyCalcTask = new EcoEfficiencyCalcTask();
			// The configured value is in hours and is turned into seconds, so 24 becomes 86400,
			// and the first run waits one control horizon.
			scheduler.scheduleWithFixedDelay(ecoEfficiencyCalcTask, controlHorizon, ecoEfficiencyCalculation * 60 * 60, TimeUnit.SECONDS);

		} catch (Exception e) {
			// Setup failures are only printed, and main then returns with any task scheduled
			// before the failure still running.
			System.err.println(e.getMessage());
			e.printStackTrace();
		}

	}
}
