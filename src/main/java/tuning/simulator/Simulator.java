package tuning.simulator;

import com.evterio.core.SimulationController;

import impl.evterio.core.model.ClusterSlots;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

import tuning.simulator.model.PowerOn;
import tuning.simulator.model.SimulationJob;
import tuning.simulator.model.SimulationResults;

/**
 * Simulator
 * 
 * All time variables are system time in milliseconds unless explicitly informed.
 * 
 */
public class Simulator {
	/**
	 * Decision interval -> seconds
	 */
	private long DECISION_INTERVAL;
	
	/**
	 * Simulation begin time -> system time in milliseconds
	 */
	private Timestamp beginTime;
	/**
	 * Simulation end time -> system time in milliseconds
	 */
	private Timestamp endTime;
	/**
	 * Power On Time -> seconds
	 */
	private long POWER_ON_TIME;
	/*  Turn off time is simulated as 0. */

	
	/**
	 * Control starts at the simulation begin time
	 */	
	private boolean beginControl;
	/**
	 * All workloads
	 */
	private List<SimulationJob> jobs;
	/**
	 * Waiting queue
	 */
	private Queue<SimulationJob> queued_jobs;
	/**
	 * Pointer to the next job to arrive
	 */
	private int job_arrival_index;
	/**
	 * Maximum number of slots
	 * Cluster size
	 */
	private int maxSlots;
	/*
	 * Cluster simulation state
	 */
	private ClusterSlots clusterSlots;
	/**
	 * Simulation log
	 */
	private SimulationLog logger;
	//Variables for simulation results.
	/*
	 * Metricas
	 */
	
	/**
	 * Metric 1 : Slots cumulative powered off time (slot seconds)
	 */
	private long cumulativeEnergySlotTimeSaved=0L;
	/**
	 * Metric 2 : Slots added and subtracted
	 */
	private long cumulativeReconfiguredSlots=0L;
	
	private long average_waiting_time=0L;
	
	/**
	 * Metric 3 : 90th percentile of waiting_time / job_time.
	 */
	private double percentile_waiting_duration_time_ratio=0;
	
	//Metricas de información
	/**
	 * Slots powered on cumulative working time with tasks
	 */
	private long cumulativeWeekUseTime=0L;
	/**
	 * Slots occupied cumulative time with tasks
	 */
	private long cumulativeJobsUseTime=0L;
	private long time; 
	
	/**
	 * System time in milliseconds
	 */
	private Timestamp current_time;
	private Timestamp decision_time;
	private Timestamp next_decision_time;
	private Timestamp next_job_arrival_time;
	private Timestamp next_poweredOn_host_time;
	private Timestamp next_job_completed_time;
	private boolean startControlFlag;
	private SimulationJob next_job_arrived;
	private SimulationJob next_job_completed;
	/**
	 * Pending power on command
	 */
	
	PowerOn powerOn_command;
	private SimulationController controller;
	private SimulationResults<?> results;
	
	//Constructor para primeras simulaciones, sin controlador
	public Simulator(long DECISION_INTERVAL, boolean beginControl, Timestamp beginTime, Timestamp endTime, long POWER_ON_TIME,
			List<SimulationJob> jobs, int maxSlots) {
		
		
		this.DECISION_INTERVAL=DECISION_INTERVAL;
		this.beginControl=beginControl;
		
		this.endTime = endTime;
		this.beginTime = beginTime;		
		this.POWER_ON_TIME=POWER_ON_TIME;
		
		this.controller=null;
		
		this.jobs=jobs;			
		this.maxSlots=maxSlots;
	
		logger=null;
		
		job_arrival_index = 0;
		queued_jobs = new LinkedList<SimulationJob>();
		clusterSlots = new ClusterSlots(maxSlots,beginTime);
		current_time = null;
		
	}
			
	public Simulator(long DECISION_INTERVAL, boolean beginControl, Timestamp beginTime, Timestamp endTime, long POWER_ON_TIME,
		List<SimulationJob> jobs, int maxSlots, SimulationController controller) {


		this.DECISION_INTERVAL=DECISION_INTERVAL;
		this.beginControl=beginControl;
		
		this.endTime = endTime;
		this.beginTime = beginTime;		
		this.POWER_ON_TIME=POWER_ON_TIME;
		
		this.controller=controller;
		
		this.jobs=jobs;			
		this.maxSlots=maxSlots;
	
		logger=null;
		
		job_arrival_index = 0;
		queued_jobs = new LinkedList<SimulationJob>();
		clusterSlots = new ClusterSlots(maxSlots,beginTime);
		current_time = null;
		
	}
	
	//Constructor con logger
	public Simulator(long DECISION_INTERVAL, boolean beginControl, Timestamp beginTime, Timestamp endTime, long POWER_ON_TIME,
			List<SimulationJob> jobs, int maxSlots, SimulationController controller, SimulationLog logger) {

		this.DECISION_INTERVAL=DECISION_INTERVAL;
		this.beginControl=beginControl;
		
		this.endTime = endTime;
		this.beginTime = beginTime;		
		this.POWER_ON_TIME=POWER_ON_TIME;
		
		this.controller=controller;
		
		this.jobs=jobs;			
		this.maxSlots=maxSlots;
	
		
		this.logger=logger;
		
		job_arrival_index = 0;
		queued_jobs = new LinkedList<SimulationJob>();
		clusterSlots = new ClusterSlots(maxSlots,beginTime);
		current_time = null;
		
	}
	 
	 
	/**
	 * Runs one full event-driven simulation from beginTime to endTime and keeps the results;
	 * calling it again resets the metrics, jobs and cluster state, so runs can repeat.
	 */
	public void run() throws Exception{
		
		/**
		 * Reseteo de metricas en cada una de las simulaciones.
		 */
		cumulativeEnergySlotTimeSaved=0L;
		cumulativeReconfiguredSlots=0L;
		average_waiting_time=0L;
		percentile_waiting_duration_time_ratio=0;
		cumulativeWeekUseTime=0L;
		cumulativeJobsUseTime=0L;	
		
		int action=0;
		
		// Only a positive interval is checked; 0 turns periodic decisions off and allows any
		// power-on time. Both values are seconds.
		if (DECISION_INTERVAL > 0 && DECISION_INTERVAL<POWER_ON_TIME) {
			throw new Exception("DECISION_INTERVAL cannot be shorter than POWER_ON_TIME");
		}
			 
		current_time=null;
		decision_time=null;
		if(!beginControl)
		{
			if (DECISION_INTERVAL > 0 ) {
				//Proximo momento de tomar decisiones a partir del inicio de la simulacion
				next_decision_time = new Timestamp(beginTime.getTime()+DECISION_INTERVAL*1000);				
			}else {
				next_decision_time = endTime;
			}
		}
		else
		{
			//First decision at simulation start time
			next_decision_time = new Timestamp(beginTime.getTime());
			
		}
		
		next_job_arrival_time=null;
		/* 
		 * Ponemos el tiempo de culminación de una trabajo a null, porque no sabemos el momento que le llegan 
		 * según el algoritmo First Come First Served.
		*/
		next_job_completed_time=null;
		next_poweredOn_host_time=null;			
		next_job_arrived=null;
		next_job_completed=null;
		powerOn_command=null;
		startControlFlag=true;
		long startMillis = System.currentTimeMillis();
		
		// Clears start, end and waiting time from an earlier run, since the same job objects are
		// reused; waiting time -1 marks a job that never started.
		resetJobs();
		//Variable encargada de llevar el puntero de los trabajos
		//LISTA INCIALMENTE SIN NINGUN TRABAJO		
		job_arrival_index = 0;
		//Estructura de datos para la cola.
		queued_jobs = new LinkedList<SimulationJob>();
		//Estado de ocupación de Slots. Lo simulamos nosotros
		clusterSlots = new ClusterSlots(maxSlots,beginTime);
		
		
		boolean running=true;
		
		while (running){
			
			getNextEvents();
			action=getEvent();
			
			// Event codes come from getEvent: 0 end, 1 power-on, 2 arrival, 3 completion, 4
			// decision.
			switch (action){
				case 0:
					//event : simulation end	
					running=false;
					if (DECISION_INTERVAL > 0 && decision_time != null)
					{
						// Adds the slots left off between the last decision and endTime. This
						// reads decision_time; with no decision run no slot was turned off; with
						// endTime 600 s after it and 4 of 10 slots on, it adds 6*600=3600.
						cumulativeEnergySlotTimeSaved = (long) (cumulativeEnergySlotTimeSaved + 
								((maxSlots-clusterSlots.getSlotCount())*((endTime.getTime()-decision_time.getTime())/1000.)));
					}
				
					break;
				case 1:
					//event : node has been turned on
					handleNodePoweredOn();
					break;
				case 2:
					//event : job arrival
					handleJobArrival();
					break;
				case 3:
					//event : job completed
					handleJobCompletion();
					break;
				case 4:
					//Evento : REgulación
					controlCluster();
					break;
			}
			// Logged after every event, so the file gets one row per event, at that event's time.
			logClusterStatus();
			
		} /* end of simulation */
				
		// End of all jobs		
		// Calculation of metrics
		calculateMetrics();
				
		long endMillis = System.currentTimeMillis();
		time=endMillis-startMillis;
				
	}

	private void resetJobs() {
		
	for (SimulationJob job : jobs)
	{
		job.setStart_time(null);
		job.setEnd_time(null);
		job.setWaiting_time(-1);
	}
	
	}
	
	private void logClusterStatus(){
		
		int requestedSlots=0;
		if( logger!=null ){
			// Requested slots are the queued jobs plus one count per occupied slot entry of the
			// job there, so a job on k slots counts k.
			for (SimulationJob simulationJob : queued_jobs) {
				requestedSlots+=simulationJob.getSlots();
			}
			for (SimulationJob simulationJob: clusterSlots.getSlots()) {
				if (simulationJob!=null){
					requestedSlots++;
				}
			}
			logger.log(current_time, clusterSlots.getUsed(), clusterSlots.getSlotCount(), requestedSlots);
		}
		
	}
	/**
	 * This function applies the pending power on and starts the queued jobs in order while the first one fits in the available slots.
	 */

	private void handleNodePoweredOn() {
		 
		
		current_time = powerOn_command.getTime();
		//Aqui está el PowerOn.
		clusterSlots.reconfigure(powerOn_command.getSlots(),new Timestamp(current_time.getTime()));		 
		powerOn_command = null;
		 
	    //Si hay trabajos en la cola es porque estaban esperando a que hubiera Slots. 
		
		while(queued_jobs.peek()!=null && clusterSlots.getAvailable() >= queued_jobs.peek().getSlots()) {
			
			//Comprobación si hay trabajos y huecos para añadirlos en la nueva Slots.
			//Encontrar Slots disponibles y ejecutar el trabajo que tiene que procesar del cliente.
			
			clusterSlots.assignSlots(new Timestamp(current_time.getTime()),queued_jobs.poll());
	      }
	    
		
	 }
	/**
	 * Esta función recoge un evento de finalización de un trabajo, saliendo del clúster
	 */

	private void handleJobCompletion() {

		 
		 current_time = next_job_completed_time;
		 
		//Si llamamos a la función es porque ya ejecutamos el trabajo completo.

		clusterSlots.freeSlots(next_job_completed);
		//Vaciado de parámetros
		next_job_completed=null;
		next_job_completed_time=null;		 

	    //Tenemos que comprobar si el primer trabajo de la cola puede iniciar en el momento. 
	    //Porque necesita encontrar los Slots suficientes necesarios para ejecutarse
	    
	    while(queued_jobs.peek()!=null && clusterSlots.getAvailable() >= queued_jobs.peek().getSlots()) {
		     clusterSlots.assignSlots(new Timestamp(current_time.getTime()),queued_jobs.poll());	      
	    }
	    
	}
	 /**
	  * Esta función recoge el evento de llegada de un nuevo Trabajo, 
	  * esperando a que mas tarde se le asigne los Slots correspondientes para poder ejecutarse
	  */

	private void handleJobArrival() {
		 
		
		current_time = next_job_arrival_time;
	    
		//En el momento que llega un trabajo a la cola 
	    
	    if(queued_jobs.isEmpty() && clusterSlots.getAvailable() >= next_job_arrived.getSlots()) {
	    	//Se le asignan los Slots necesarios
	    	  clusterSlots.assignSlots(new Timestamp(current_time.getTime()),next_job_arrived);
	     }else {
	    	 //En el caso de que no hubiera Slots disponibles, 
	    	 //el trabajo espera en la cola a que haya los slots suficientes para procesarse. 
	    	  queued_jobs.add(next_job_arrived);
	    
	     }
	     
		//Avanzamos el puntero a los trabajos para que la siguiente llegada 
		//tome el próximo trabajo de la lista.
		
	    job_arrival_index++;
	    next_job_arrived=null;
	    next_job_arrival_time = null;		    	
		       
	}
	/**
	 *Esta función crea una nueva decision-time de control del clúster. 
	 *Compara el número de Slots que pide el controlador con los que están encendidos.
	*/	

	
	public int counterControlCluster = 1;
	private void controlCluster() {
		    
		//En la primera decisión al inicio de la simulación (beginControl) no ha transcurrido 
		//ningún intervalo, así que no se suma ahorro.
		//En el resto de decisiones se acumulan los slots apagados durante el intervalo.
		
	    if (( beginControl && !startControlFlag) || !beginControl){
	    	// Slots off are charged for a whole interval at once, using the slot count in force
	    	// before this decision. The first decision at begin time is skipped because no
	    	// interval has passed.
	    	cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved+(maxSlots-clusterSlots.getSlotCount())*DECISION_INTERVAL;
	    }
		//Ya paso el primer decision-time
		 
	    startControlFlag = false;
   		current_time = next_decision_time;
   		decision_time = next_decision_time;
   		
   		if (controller!=null) {
			    
   			// calculates number of new slots based on cluster state
   			int newSlotsCount=controller.calculateOptimumSlots();
   			
   	        // Counts the absolute change asked for by the controller, even when a shrink is later
   	        // capped at the used slots or a grow is still waiting to power on.
   	        cumulativeReconfiguredSlots = cumulativeReconfiguredSlots + (newSlotsCount>clusterSlots.getSlotCount()?
					newSlotsCount-clusterSlots.getSlotCount():clusterSlots.getSlotCount()-newSlotsCount);
   	        
   	        if (newSlotsCount<clusterSlots.getSlotCount()){	    	            	        	  
			    //En caso de que queramos reducir el número de Slots, 
			    //no se paran trabajos en ejecución: 
			    //nunca se baja de los Slots en uso.
				    
  				if (clusterSlots.getUsed()>newSlotsCount){
					//Si los retiramos también los trabajos entonces se caerán
  					clusterSlots.reconfigure(clusterSlots.getUsed(),new Timestamp(current_time.getTime()));
  				}
  				else{
					clusterSlots.reconfigure(newSlotsCount,new Timestamp(current_time.getTime()));
  				}					
	    		
	    	}
	    	else if(newSlotsCount>clusterSlots.getSlotCount())
	    	{ 
	    		//If we turn on the machines, create the event and we wait for the time to arrive
	    		//Ordenes de encendido
	    		powerOn_command=new PowerOn(newSlotsCount,new Timestamp(decision_time.getTime()+POWER_ON_TIME*1000));						
	    	}
   			
   		}
   		
	 
	}
	
	
	/**
	 *Este función es llamada todas las veces que necesitemos el siguiente evento y 
	 *lo actualizaremos en cada momento.
	 */

	private void getNextEvents() {		
		
		// calculate next decision_time
		if (DECISION_INTERVAL > 0) { // 0 means not using decision times
			// Until the first decision has run, next_decision_time keeps its initial value; after
			// that it is always decision_time plus the interval. Example: decision at 10:00:00,
			// interval 300 gives 10:05:00.
			next_decision_time = startControlFlag?next_decision_time:new Timestamp(decision_time.getTime()+DECISION_INTERVAL*1000);
		} else { // we are going to have only one decision_time for checking
			next_decision_time = endTime;
		}		
		
		// next job arrival
		if((job_arrival_index < jobs.size()) && (next_job_arrived==null))
		{
			next_job_arrived=jobs.get(job_arrival_index);
			next_job_arrival_time = next_job_arrived.getArrival_time();
		}
		
		// next job finishing
		next_job_completed = clusterSlots.getNextCompletedJob();
		if (next_job_completed!=null)
		{
			next_job_completed_time = next_job_completed.getEnd_time() ;				
		} else {
			next_job_completed_time = null;
		}
		
		//Momento del próximo encendido de Slots.
		//Si no existe powerOn_command queda a null
		if (powerOn_command!=null) {
			next_poweredOn_host_time = powerOn_command.getTime();
		}else {
			next_poweredOn_host_time=null;
		}
					
	}
	
	/**
	 * Este función devuelve un entero dependiendo de lo que simula el evento.
	 * Ejemplo: Llegada de un nuevo trabajo, actualización del DECISION_INTERVAL
	 * @return 0 fin, 1 encendido, 2 llegada, 3 finalización, 4 decisión
	 */

	private int getEvent() {		
		
		// The decision time is the starting minimum, so other events win only when strictly
		// earlier; on a tie the order below decides: power-on, arrival, completion, then decision.
		Timestamp minTime = next_decision_time;

		if(next_job_arrival_time!=null && next_job_arrival_time.before(minTime))
		{
			minTime=next_job_arrival_time;
		}
		if(next_job_completed_time!=null && next_job_completed_time.before(minTime))
		{
			minTime=next_job_completed_time;
		}
		if(next_poweredOn_host_time!=null && next_poweredOn_host_time.before(minTime))
		{
			minTime=next_poweredOn_host_time;
		}
		
		if(minTime==null)
		{
			return 0;
		}
		else if ( minTime.after(endTime) || minTime.getTime() == endTime.getTime() )
		{
			return 0;
		}
		else if ( next_poweredOn_host_time!=null && next_poweredOn_host_time.getTime()==minTime.getTime() )
		{
			return 1;
		}
		else if ( next_job_arrival_time!=null && next_job_arrival_time.getTime()==minTime.getTime() )
		{
			return 2;
		}
		else if ( next_job_completed_time!=null && next_job_completed_time.getTime()==minTime.getTime() )
		{
			return 3;
		} 
		else if ( next_decision_time!=null && next_decision_time.getTime()==minTime.getTime()  )
		{
			return 4;
		}
		
		return 0;
	}	
	/**
	 * Cálculo de las métricas y valores
	 */
	
	private void calculateMetrics() {
		 
		double aux_value=0;		
		
		// las tasks que se quedan en cola	
           for (SimulationJob queued_job : queued_jobs)
           {
                // Jobs still queued at the end are charged waiting time up to endTime, in seconds;
                // a job arriving after endTime keeps -1 and is left out of the metrics.
                if (!endTime.before(queued_job.getArrival_time()))
                {
                	//segundos
                    queued_job.setWaiting_time((endTime.getTime() - queued_job.getArrival_time().getTime()) / 1000);
                }
            }
		DescriptiveStatistics stats = new DescriptiveStatistics();
		for (SimulationJob simpleJob : jobs) {
		
			if (simpleJob.getWaiting_time() >= 0)
			{
			average_waiting_time = average_waiting_time + simpleJob.getWaiting_time();
            // Ratio of waiting seconds to duration seconds; a zero duration gives NaN or infinity
            // and is skipped. Example: 120 s wait for a 60 s job gives 2.0.
            aux_value = ((double) simpleJob.getWaiting_time()) / ((double) simpleJob.getMseconds()/1000);
            if (!Double.isNaN(aux_value) && !Double.isInfinite(aux_value)) {
                //Es un NUMERO y es un NUMERO normal
                stats.addValue(aux_value);
            }
            
        }
    }
	 
	// Divides by all jobs, including those with no waiting time, and the result is truncated to
	// whole seconds.
	average_waiting_time = (long) (((double) average_waiting_time) / ((double) jobs.size()));
	 
	percentile_waiting_duration_time_ratio = stats.getPercentile(90);
	 
	for (int i = 0; i < jobs.size(); i++)
 	{
		// Integer division drops fractions of a second before multiplying by slots: 1500 ms on 4
		// slots gives 4, not 6.
		cumulativeJobsUseTime += jobs.get(i).getMseconds()/1000 * jobs.get(i).getSlots();		
 	}
 	
	//All metrics have been processed
	results = new SimulationResults<>(percentile_waiting_duration_time_ratio, cumulativeEnergySlotTimeSaved, 
	cumulativeReconfiguredSlots, cumulativeJobsUseTime, ((endTime.getTime()-beginTime.getTime())/1000)*maxSlots, average_waiting_time);

}
	
	public void printResults(){
		DecimalFormat df = new DecimalFormat("#.##");
		//Tiempo medio en segundos de un trabajo en cola
	    System.out.println("average_waiting_time: " + average_waiting_time + " seconds");
	    //Percentil 90 de la relación entre tiempo de espera y duración.
	    System.out.println("percentile_waiting_duration_time_ratio: " + percentile_waiting_duration_time_ratio);
	    //Segundos que han sido ahorrados mediante Slots apagados.
	    System.out.println("cumulativeEnergySlotTimeSaved: " + cumulativeEnergySlotTimeSaved + " seconds");
	    //Porcentaje de tiempo del cluster que la energía se ha ahorrado.
	    System.out.println("cumulativeTimeEnergySaved: " + (cumulativeEnergySlotTimeSaved*100.0)/(((endTime.getTime()-beginTime.getTime())/1000)*maxSlots) + " %");
	   
	    System.out.println("cumulativeReconfiguredSlots: " + cumulativeReconfiguredSlots  + " slots");
	    
	    System.out.println("cumulativeWeekUseTime: " + cumulativeWeekUseTime 
	    +  " seconds " + "( " + df.format(cumulativeWeekUseTime/(double)(((endTime.getTime()-beginTime.getTime())/1000)*maxSlots)*100.) + " % )");
	    
	    System.out.println("cumulativeJobsUseTime: " +cumulativeJobsUseTime 
	    	    +  " seconds " + "( " + df.format(cumulativeJobsUseTime/(double)(((endTime.getTime()-beginTime.getTime())/1000)*maxSlots)*100.) + " % )");

	    System.out.println(time+" ms");	 
}
	
	
	public long getDECISION_INTERVAL() {
		return DECISION_INTERVAL;
	}

	public void setDECISION_INTERVAL(long dECISION_INTERVAL) {
		DECISION_INTERVAL = dECISION_INTERVAL;
	}

	public long getPOWER_ON_TIME() {
		return POWER_ON_TIME;
	}

	public void setPOWER_ON_TIME(long pOWER_ON_TIME) {
		POWER_ON_TIME = pOWER_ON_TIME;
	}

	public List<SimulationJob> getJobs() {
		return jobs;
	}
	public void setJobs(List<SimulationJob> jobs) {
		this.jobs = jobs;
	}


	public Queue<SimulationJob> getQueued_jobs() {
		return queued_jobs;
	}


	public void setQueued_jobs(Queue<SimulationJob> queued_jobs) {
		this.queued_jobs = queued_jobs;
	}


	public int getJob_arrival_index() {
		return job_arrival_index;
	}


	public void setJob_arrival_index(int job_arrival_index) {
		this.job_arrival_index = job_arrival_index;
	}


	public int getMaxSlots() {
		return maxSlots;
	}


	public void setMaxSlots(int maxSlots) {
		this.maxSlots = maxSlots;
	}


	public ClusterSlots getClusterSlots() {
		return clusterSlots;
	}


	public void setClusterSlots(ClusterSlots clusterSlots) {
		this.clusterSlots = clusterSlots;
	}
	
	public SimulationLog getLogger() {
		return logger;
	}
	
	public void setLogger(SimulationLog logger) {
		this.logger = logger;
	}

	public long getCumulativeEnergySlotTimeSaved() {
		return cumulativeEnergySlotTimeSaved;
	}


	public void setCumulativeEnergySlotTimeSaved(long cumulativeEnergySlotTimeSaved) {
		this.cumulativeEnergySlotTimeSaved = cumulativeEnergySlotTimeSaved;
	}


	public long getCumulativeReconfiguredSlots() {
		return cumulativeReconfiguredSlots;
	}


	public void setCumulativeReconfiguredSlots(long cumulativeReconfiguredSlots) {
		this.cumulativeReconfiguredSlots = cumulativeReconfiguredSlots;
	}


	public long getAverage_waiting_time() {
		return average_waiting_time;
	}


	public void setAverage_waiting_time(long average_waiting_time) {
		this.average_waiting_time = average_waiting_time;
	}


	public double getPercentile_waiting_duration_time_ratio() {
		return percentile_waiting_duration_time_ratio;
	}


	public void setPercentile_waiting_duration_time_ratio(double percentile_waiting_duration_time_ratio) {
		this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
	}


	public long getCumulativeWeekUseTime() {
		return cumulativeWeekUseTime;
	}


	public void setCumulativeWeekUseTime(long cumulativeWeekUseTime) {
		this.cumulativeWeekUseTime = cumulativeWeekUseTime;
	}


	public long getCumulativeJobsUseTime() {
		return cumulativeJobsUseTime;
	}


	public void setCumulativeJobsUseTime(long cumulativeJobsUseTime) {
		this.cumulativeJobsUseTime = cumulativeJobsUseTime;
	}





	public long getTime() {
		return time;
	}


	public void setTime(long time) {
		this.time = time;
	}


	public Timestamp getCurrent_time() {
		return current_time;
	}


	public void setCurrent_time(Timestamp current_time) {
		this.current_time = current_time;
	}


	public Timestamp getDecision_time() {
		return decision_time;
	}


	public void setDecision_time(Timestamp decision_time) {
		this.decision_time = decision_time;
	}


	public Timestamp getNext_decision_time() {
		return next_decision_time;
	}


	public void setNext_decision_time(Timestamp next_decision_time) {
		this.next_decision_time = next_decision_time;
	}


	public Timestamp getNext_job_arrival_time() {
		return next_job_arrival_time;
	}


	public void setNext_job_arrival_time(Timestamp next_job_arrival_time) {
		this.next_job_arrival_time = next_job_arrival_time;
	}
	
	

	public Timestamp getNext_poweredOn_host_time() {
		return next_poweredOn_host_time;
	}


	public void setNext_poweredOn_host_time(Timestamp next_poweredOn_host_time) {
		this.next_poweredOn_host_time = next_poweredOn_host_time;
	}


	public Timestamp getNext_job_completed_time() {
		return next_job_completed_time;
	}


	public void setNext_job_completed_time(Timestamp next_job_completed_time) {
		this.next_job_completed_time = next_job_completed_time;
	}
	
	
	public SimulationResults getResults() {
		return results;
	}


	public void setResults(SimulationResults results) {
		this.results = results;
	}
	
	


	public SimulationController getController() {
		return controller;
	}


	public void setController(SimulationController controller) {
		this.controller = controller;
	}
	
	
	
	public Timestamp getBeginTime() {
		return beginTime;
	}


	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}


	public Timestamp getEndTime() {
		return endTime;
	}


	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}



	 
}
