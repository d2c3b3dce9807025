/*
 * Keeps the database in step with the OGE resource manager and records queue and host status
 * history. sync runs fixed steps in order: parallel environments, queues, hosts, users, per-user
 * jobs, current jobs, then status logging. Each step passes the lists from earlier steps to the
 * parser of the next step. Every sync step upserts each parsed entity and then deletes stored rows
 * whose id was not parsed. A persistence error on one entity is swallowed, but any other exception
 * ends the whole run, and the remaining steps are skipped. One JobParser is built per instance and
 * shared by the job and current-job steps.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Factories;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.integration.rms.RMSInterface;
import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.Job;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.model.User;
import com.evterio.model.HostStatusLog;
import com.evterio.model.QueueStatusLog;
import com.evterio.persistence.dao.CurrentJobDAO;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.dao.HostStatusLogDAO;
import com.evterio.persistence.dao.JobDAO;
import com.evterio.persistence.dao.ParallelEnvironmentDAO;
import com.evterio.persistence.dao.QueueDAO;
import com.evterio.persistence.dao.QueueStatusLogDAO;
import com.evterio.persistence.dao.UserDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import impl.evterio.integration.infoLookup.HostInfoLookup;
import impl.evterio.integration.infoLookup.IPMIInfoLookup;
import impl.evterio.integration.infoLookup.MACInfoLookup;
import impl.evterio.integration.infoLookup.UserInfoLookup;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SGEInterface extends RMSInterface {

	private HostInfoLookup 	hostInfoLookup;
	private MACInfoLookup 	macInfoLookup;
	private UserInfoLookup	userInfoLookup;
	private IPMIInfoLookup	ipmiInfoLookup;
		
	/**
	 * Number of past days of finished jobs fetched per user in jobSync.
	 */
	private int jobs_last_days;

	/**
	 * Built in each constructor with the default queue, and reused on every sync.
	 */
	private JobParser jobParser;

	/**
	 * The status-log DAOs are created once per instance, while the other DAOs are created fresh
	 * inside each method.
	 */
	private HostStatusLogDAO hostStatusLogDao;
	private QueueStatusLogDAO queueStatusLogDao;

	
	/**
	 * Same wiring as the other constructor, but the threshold and timeouts are left to the
	 * single-argument superclass constructor.
	 */
	public SGEInterface(CommandExecutor commandExecutor, HostInfoLookup hostInfoLookup, MACInfoLookup macInfoLookup, UserInfoLookup userInfoLookup, IPMIInfoLookup ipmiInfoLookup, int jobs_last_days, String defaultQueue){
		super(commandExecutor);
		this.hostInfoLookup = hostInfoLookup;
		this.macInfoLookup = macInfoLookup;
		this.userInfoLookup = userInfoLookup;
		this.ipmiInfoLookup = ipmiInfoLookup;
		this.jobs_last_days = jobs_last_days;
		this.jobParser = new JobParser(commandExecutor, defaultQueue);

		this.hostStatusLogDao = Factories.persistence.createHostStatusLogDAO();
		this.queueStatusLogDao = Factories.persistence.createQueueStatusLogDAO();

	}
	
	/**
	 * Constructor used by SGEFactory, which hands the power-read threshold and timeouts to the
	 * superclass so that hostSync can pass them on to HostParser.
	 */
	public SGEInterface(double loadThresholdPowerRead, int startTimeout, int shutdownTimeout, CommandExecutor commandExecutor, HostInfoLookup hostInfoLookup, MACInfoLookup macInfoLookup, UserInfoLookup userInfoLookup, IPMIInfoLookup ipmiInfoLookup, int jobs_last_days, String defaultQueue){
		super(loadThresholdPowerRead, startTimeout, shutdownTimeout, commandExecutor);
		this.hostInfoLookup = hostInfoLookup;
		this.macInfoLookup = macInfoLookup;
		this.userInfoLookup = userInfoLookup;
		this.ipmiInfoLookup = ipmiInfoLookup;
		this.jobs_last_days = jobs_last_days;
		this.jobParser = new JobParser(commandExecutor, defaultQueue);

		this.hostStatusLogDao = Factories.persistence.createHostStatusLogDAO();
		this.queueStatusLogDao = Factories.persistence.createQueueStatusLogDAO();
	}
	
	@Override
	public void sync(){
		// The order matters: queues are parsed against the parallel environments, hosts against
		// the queues, and jobs against users, queues and environments. logStatus then reads the
		// hosts and current jobs just written by hostSync and currentJobsSync.
		try{
			List<ParallelEnvironment> pe_list = PESync();
			List<Queue> queues = queueSync(pe_list);
			this.hostSync(queues);
			List<User> users = this.UserSync();
			this.jobSync(users, queues, pe_list);
			this.currentJobsSync();
			logStatus(queues);
		}catch(Exception e){
			// The same message goes to both stdout and stderr, and the run stops at the first
			// failing step.
			System.out.println("[ERROR]["+new Timestamp((new Date()).getTime())+"] "+  "SGEInterface Sync error: " + e.getMessage());
			System.err.println("[ERROR]["+new Timestamp((new Date()).getTime())+"] "+  "SGEInterface Sync error: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * For each queue, counts hosts by status and totals slots from the stored hosts and current
	 * jobs, then writes a queue log. While the state stays unchanged, only the newest row's
	 * timestamp moves forward. Example: identical states at t1, t2, t3 and t4 create rows at t1
	 * and t2, then move the t2 row to t3 and then to t4, leaving rows t1 and t4 for the steady
	 * period. Host logs are written only when a host's status changes.
	 */
	private void logStatus(List<Queue> queues) throws RuntimeException, PersistenceException, EntityExistsException {
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());

		HostDAO hostDao = Factories.persistence.createHostDAO();
		CurrentJobDAO currentJobDao = Factories.persistence.createCurrentJobDAO();

		for(Queue queue : queues){
			int running_idle_hosts = 0;
			int executing_job_hosts = 0;
			int running_slots = 0;
			
			List<Host> hosts = hostDao.findByQueue(queue.getName());
			for(Host host : hosts){
				// status 2: running idle, status 3: executing a job
				switch(host.getStatus()){
					case Host.RUNNING_IDLE:{
						running_idle_hosts ++;
						break;
					}case Host.EXECUTING_JOB:{
						executing_job_hosts ++;
						break;
					}
				}
				
				// Slots count toward running_slots only on hosts that are idle-running or
				// executing, and only from usage entries for this queue.
				if(host.getStatus() == Host.EXECUTING_JOB || host.getStatus() == Host.RUNNING_IDLE){
					for(QueueResourceUsage queueResourceUsage : host.getQueues_resource_usages()){
						if(queueResourceUsage.getQueue_name().equals(queue.getName())){
							running_slots += queueResourceUsage.getSlots();
						}
					}
				}
			}
			
			List<CurrentJob> currentJobs = currentJobDao.findByQueue(queue.getName());
			int executing_jobs = 0;
			int used_slots = 0;
			int requested_slots = 0;
			// requested_slots sums every current job in the queue, while used_slots counts only
			// running ones. Example: a running job with 4 slots plus a job in another state with 2
			// slots gives executing_jobs 1, used_slots 4 and requested_slots 6.
			for(CurrentJob currentJob : currentJobs){
				// status 1: job running
				if(currentJob.getStatus() == CurrentJob.RUNNING){
					executing_jobs++;
					used_slots += currentJob.getSlots();
				}
				requested_slots += currentJob.getSlots();
			}
			
			QueueStatusLog queueStatusLog = new QueueStatusLog();
			queueStatusLog.setTimestamp(now);
			queueStatusLog.setQueuename(queue.getName());
			queueStatusLog.setRunning_idle_hosts(running_idle_hosts);
			queueStatusLog.setExecuting_job_hosts(executing_job_hosts);
			queueStatusLog.setRunning_hosts(running_idle_hosts + executing_job_hosts);
			queueStatusLog.setExecuting_jobs(executing_jobs);
			queueStatusLog.setRunning_slots(running_slots);
			queueStatusLog.setUsed_slots(used_slots);
			queueStatusLog.setRequested_slots(requested_slots);
			
			List<QueueStatusLog> lastQueueLogs = queueStatusLogDao.findLastTwoQueueLogs(queue.getName());

			if(lastQueueLogs.isEmpty()){
				queueStatusLogDao.create(queueStatusLog);
			}else if(lastQueueLogs.size() == 1){
				queueStatusLogDao.create(queueStatusLog);
			}else if(areSameStatus(queueStatusLog, lastQueueLogs)){
				// Index 0 is treated as the latest log, so the steady period's end timestamp is
				// extended rather than a duplicate row being added.
				lastQueueLogs.get(0).setTimestamp(now);
				queueStatusLogDao.update(lastQueueLogs.get(0));
			}else{
				queueStatusLogDao.create(queueStatusLog);
			}
		}
		
		// Host logging covers every stored host, not only hosts found in the synced queues.
		List<Host> hosts = hostDao.findAll();
		for(Host host : hosts){
			HostStatusLog hostStatusLog = new HostStatusLog();
			hostStatusLog.setTimestamp(now);
			hostStatusLog.setHost_name(host.getName());
			hostStatusLog.setStatus(host.getStatus());
			
			HostStatusLog lastLog = hostStatusLogDao.findLastHostLog(host.getName());
			if(lastLog == null){
				hostStatusLogDao.create(hostStatusLog);
			}else if(hostStatusLog.getStatus() != lastLog.getStatus()){
				hostStatusLogDao.create(hostStatusLog);
			}
		}
		
	}

	/**
	 * Returns true only if all seven counters match both the latest and the second-latest log. The
	 * list must have at least two entries.
	 */
	private boolean areSameStatus(QueueStatusLog queueStatusLog, List<QueueStatusLog> lastQueueLogs) {
		QueueStatusLog lastQueueLog = lastQueueLogs.get(0);
		QueueStatusLog secToLastLog = lastQueueLogs.get(1);
		if(queueStatusLog.getRunning_idle_hosts() != lastQueueLog.getRunning_idle_hosts()){
			return false;
		}
		
		if(queueStatusLog.getRunning_idle_hosts() != secToLastLog.getRunning_idle_hosts()){
			return false;
		}

		if(queueStatusLog.getExecuting_job_hosts() != lastQueueLog.getExecuting_job_hosts()){
			return false;
		}
		
		if(queueStatusLog.getExecuting_job_hosts() != secToLastLog.getExecuting_job_hosts()){
			return false;
		}

		if(queueStatusLog.getRunning_hosts() != lastQueueLog.getRunning_hosts()){
			return false;
		}
		
		if(queueStatusLog.getRunning_hosts() != secToLastLog.getRunning_hosts()){
			return false;
		}

		if(queueStatusLog.getExecuting_jobs() != lastQueueLog.getExecuting_jobs()){
			return false;
		}
		
		if(queueStatusLog.getExecuting_jobs() != secToLastLog.getExecuting_jobs()){
			return false;
		}

		if(queueStatusLog.getRunning_slots() != lastQueueLog.getRunning_slots()){
			return false;
		}
		
		if(queueStatusLog.getRunning_slots() != secToLastLog.getRunning_slots()){
			return false;
		}

		if(queueStatusLog.getUsed_slots() != lastQueueLog.getUsed_slots()){
			return false;
		}
		
		if(queueStatusLog.getUsed_slots() != secToLastLog.getUsed_slots()){
			return false;
		}

		if(queueStatusLog.getRequested_slots() != lastQueueLog.getRequested_slots()){
			return false;
		}
		
		if(queueStatusLog.getRequested_slots() != secToLastLog.getRequested_slots()){
			return false;
		}

		return true;
	}

	/*
	 * the following private sync methods take care that the data
	 * of the database and the data of the RMS are the same.
	 * */
	private List<ParallelEnvironment> PESync() throws RuntimeException, PersistenceException, EntityExistsException, CommandNotFoundException{
		List<ParallelEnvironment> pe_list;
		List<String> ids = new ArrayList<String>();

		// The parser runs its command through the inherited commandExecutor.
		pe_list = (new PEParser(commandExecutor)).parseParallelEnvironments();
		
		ParallelEnvironmentDAO peDao = Factories.persistence.createParallelEnvironmentDAO();
		
		for(ParallelEnvironment pe : pe_list){
			// If storing one environment fails, the error is ignored, but its name is still
			// recorded so the delete pass keeps it.
			try{
				if(peDao.find(pe.getName()) != null){
					peDao.update(pe);
				}else{
					peDao.create(pe);
				}
			}catch(PersistenceException e){}
			
			ids.add(pe.getName());
		}
		
		//delete obsolete Entries
		List<String> removeList = peDao.findAllIDs();
		// Leaves only the stored names that the parser did not return. Example: stored {a, b, c}
		// and parsed {a, c} delete b.
		removeList.removeAll(ids);
		for(String pe : removeList){
			peDao.delete(pe);
		}
		
		return pe_list;
	}
	
	private List<Queue> queueSync(List<ParallelEnvironment> pe_list) throws RuntimeException, PersistenceException, EntityExistsException, CommandNotFoundException{
		List<Queue> queues;
		List<String> ids = new ArrayList<String>();
		
		// Queues are parsed against the environment list from PESync.
		queues = (new QueuesParser(commandExecutor)).parseQueues(pe_list);

		QueueDAO queueDao = Factories.persistence.createQueueDAO();

		for(Queue queue : queues){
			try{
				if(queueDao.find(queue.getName()) != null){
					// Existing queues get only a status update, not a full update as in PESync.
					queueDao.updateStatus(queue);
				}else{
					queueDao.create(queue);
				}
			}catch(PersistenceException e){}
			
			ids.add(queue.getName());
		}
		
		//delete obsolete Entries
		List<String> removeList = queueDao.findAllIDs();
		removeList.removeAll(ids);
		for(String queue : removeList){
			queueDao.delete(queue);
		}
		
		return queues;
	}
	
	private List<Host> hostSync(List<Queue> queues) throws RuntimeException, PersistenceException, EntityExistsException, CommandNotFoundException{
		List<Host> hosts;
		List<String> ids = new ArrayList<String>();

		// The parser receives the lookups plus the threshold and timeouts held by the superclass.
		hosts = (new HostParser(commandExecutor, hostInfoLookup, macInfoLookup, ipmiInfoLookup, loadThresholdPowerRead, startTimeout, shutdownTimeout)).parseHosts(queues);

		HostDAO hostDao = Factories.persistence.createHostDAO();
		
		for(Host host : hosts){
			try{
				if(hostDao.find(host.getName()) != null){
					// As with queues, existing hosts only have their status updated.
					hostDao.updateStatus(host);
				}else{
					hostDao.create(host);
				}
			}catch(PersistenceException e){}

			ids.add(host.getName());
		}
		
		//delete obsolete Entries
		List<String> removeList = hostDao.findAllIDs();
		removeList.removeAll(ids);
		for(String host : removeList){
			hostDao.delete(host);
		}
		
		return hosts;
	}
	
	private List<User> UserSync() throws RuntimeException, PersistenceException, EntityExistsException, CommandNotFoundException{
		List<User> users;
		List<String> ids = new ArrayList<String>();
		
		// Users come from the accounting summary, and each is enriched with a full name by
		// UserInfoLookup.
		users = (new UserParser(commandExecutor, userInfoLookup)).parseUsers();

		UserDAO userDao = Factories.persistence.createUserDAO();
		
		for(User user : users){
			//update und create in eine try-catch-Klammmer
			try{
				if(userDao.find(user.getUsername()) != null){
					userDao.update(user);
				}else{
					userDao.create(user);
				}
			}catch(PersistenceException e){}
			
			ids.add(user.getUsername());
		}
		
		//delete obsolete Entries
		List<String> removeList = userDao.findAllIDs();
		removeList.removeAll(ids);
		for(String user : removeList){
			userDao.delete(user);
		}
		
		return users;
	}
	
	/**
	 * Only inserts jobs and never updates or deletes them, so job history builds up over runs. A
	 * job that already exists is skipped through EntityExistsException.
	 */
	private void jobSync(List<User> users, List<Queue> queues, List<ParallelEnvironment> pe_list) throws RuntimeException, PersistenceException, EntityExistsException, CommandNotFoundException{
		List<Job> jobs;

		JobDAO jobDao = Factories.persistence.createJobDAO();

		for(User user : users){
			// Parses one user's jobs from the last jobs_last_days days.
			jobs = this.jobParser.parseUserJobsDaysFromNow(user, queues, pe_list, jobs_last_days);
			for(Job job : jobs){
				try{
					try{
						jobDao.create(job);
					}catch(EntityExistsException e){}
				}catch(PersistenceException e){}
			}
		}
	}
	
	/**
	 * If the command is missing, the table is neither updated nor pruned, and the failure is passed
	 * on as a RuntimeException.
	 */
	public List<CurrentJob> currentJobsSync() throws RuntimeException, EntityExistsException, PersistenceException{
		// Starts empty, so if the parse throws, nothing is stored or deleted.
		List<CurrentJob> current_jobs = new ArrayList<CurrentJob>();
		List<String> ids = new ArrayList<String>();
		
		CurrentJobDAO dao = Factories.persistence.createCurrentJobDAO();

		//parse jobs from the queue
		try {
			current_jobs = (this.jobParser).parseCurrentJobs();
			
			for(CurrentJob job : current_jobs){
				
				try{
					if(dao.find(job.getJobId()) != null){
						dao.update(job);
					}else{
						dao.create(job);
					}
				}catch(PersistenceException e){}

				// The id is recorded even when storing the job failed, so the delete pass keeps
				// its existing row.
				ids.add(job.getJobId());
			}
			
			//delete obsolete Entries
			List<String> removeList = dao.findAllIDs();
			removeList.removeAll(ids);
			// Rows for jobs no longer reported by the resource manager are removed.
			for(String jobId : removeList){
				dao.delete(jobId);
			}
		} catch (CommandNotFoundException e) {
			throw new RuntimeException(e);
		}

		return current_jobs;
	}
	//====end of sync====
	
	@Override
	public boolean isHostRunningJob(String hostname){
		try {
			// A throwaway HostParser is built with no lookups and zero thresholds, because only
			// checkExecutingJob is called on it.
			return ((new HostParser(commandExecutor, null, null, null, 0.0, 0, 0)).checkExecutingJob(hostname));
		} catch (CommandNotFoundException e) {
			e.printStackTrace();
			// A missing command is printed, then rethrown unchecked, so the caller never gets a
			// false answer.
			throw new RuntimeException(e);
		}		
	}
}
