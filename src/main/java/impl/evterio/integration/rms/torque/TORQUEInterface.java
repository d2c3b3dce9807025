/*
 * Mirrors TORQUE scheduler state into persistence through DAOs. sync runs queue, host, job and
 * current-job synchronisation in that order, then writes status logs. The queue list parsed first
 * is passed to the host step and to the status log. Each step parses command output through the
 * shared command executor and creates or updates rows. The queue, host and current-job steps also
 * delete stored rows whose IDs were not seen in the latest parse. An exception in any step skips
 * every later step and is printed.
 */
package impl.evterio.integration.rms.torque;

import com.evterio.infrastructure.Factories;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.integration.rms.RMSInterface;
import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.Job;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.model.User;
import com.evterio.model.HostStatusLog;
import com.evterio.model.QueueStatusLog;
import com.evterio.persistence.dao.CurrentJobDAO;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.dao.HostStatusLogDAO;
import com.evterio.persistence.dao.JobDAO;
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
import java.util.List;

public class TORQUEInterface extends RMSInterface
{    
     private HostInfoLookup hostInfoLookup;
     private MACInfoLookup macInfoLookup; 
     private UserInfoLookup userInfoLookup;
     private IPMIInfoLookup ipmiInfoLookup;
     /**
      * The two status-log DAOs are created once per instance in the constructors, whereas the
      * other DAOs are created anew on each call.
      */
     private HostStatusLogDAO hostStatusLogDao;
     private QueueStatusLogDAO queueStatusLogDao;
     
    /**
     * Leaves the load threshold and timeouts to the superclass's single-argument constructor.
     */
    public TORQUEInterface(CommandExecutor commandExecutor, HostInfoLookup hostInfoLookup, MACInfoLookup macInfoLookup,
			UserInfoLookup userInfoLookup, IPMIInfoLookup ipmiInfoLookup) {
		super(commandExecutor);
		this.hostInfoLookup = hostInfoLookup;
		this.macInfoLookup = macInfoLookup;
		this.userInfoLookup = userInfoLookup;
		this.ipmiInfoLookup = ipmiInfoLookup;
		this.hostStatusLogDao = Factories.persistence.createHostStatusLogDAO();
		this.queueStatusLogDao = Factories.persistence.createQueueStatusLogDAO();
	}
    
    public TORQUEInterface(double loadThresholdPowerRead, int startTimeout, int shutdownTimeout,
    		CommandExecutor commandExecutor, HostInfoLookup hostInfoLookup, MACInfoLookup macInfoLookup,
			UserInfoLookup userInfoLookup, IPMIInfoLookup ipmiInfoLookup) {
		super(loadThresholdPowerRead, startTimeout, shutdownTimeout, commandExecutor);
		this.hostInfoLookup = hostInfoLookup;
		this.macInfoLookup = macInfoLookup;
		this.userInfoLookup = userInfoLookup;
		this.ipmiInfoLookup = ipmiInfoLookup;
		this.hostStatusLogDao = Factories.persistence.createHostStatusLogDAO();
		this.queueStatusLogDao = Factories.persistence.createQueueStatusLogDAO();
	}

    /**
     * If any step throws, the later steps are skipped, so status logs are only written after every
     * sync step has finished.
     */
    @Override
    public void sync()
    {
        try
        {
            List<Queue> queues = queueSync();
            hostSync(queues);
            jobSync(queues);
            currentJobsSync();
            logStatus(queues);
        }
        catch (Exception ex)
        {
    		// Each failure is printed with a timestamp to both standard output and standard error,
    		// then the stack trace follows.
    		System.out.println("[ERROR][" + new java.sql.Timestamp((new java.util.Date()).getTime()) + "]"
					+ "TORQUEInterface Sync error: " + ex.getMessage());
    		System.err.println("[ERROR][" + new java.sql.Timestamp((new java.util.Date()).getTime()) + "]"
					+ "TORQUEInterface Sync error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    private void logStatus(List<Queue> queues) throws RuntimeException, PersistenceException, EntityExistsException {
    	
    	QueueStatusLog queueStatusLog;
    	HostStatusLog hostStatusLog;
    	int running_idle_hosts = 0;
    	int executing_job_hosts = 0;
		int running_slots = 0; 
		int executing_jobs = 0;
		int used_slots = 0;
		int requested_slots = 0;
		
		// A single timestamp is shared by every queue and host log row of one call, so these rows
		// can be grouped per sync.
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
		
		HostDAO hostDao = Factories.persistence.createHostDAO();
		CurrentJobDAO currentJobDao = Factories.persistence.createCurrentJobDAO();
		List<Host> hosts;
		List<CurrentJob> currentJobs;
		
    	for(Queue queue : queues) {
    		
    		// The counters are reset for each queue, so each QueueStatusLog holds only that
    		// queue's figures.
    		running_idle_hosts = 0;
    		executing_job_hosts = 0;
			running_slots = 0; 
			executing_jobs = 0;
			used_slots = 0;
			requested_slots = 0;
    		
    		// Hosts are read back from the DAO, so the counts reflect what hostSync just stored.
    		hosts = hostDao.findByQueue(queue.getName());
    		
    		for(Host host : hosts) {
    			// host status 2: running idle, 3: running a job
    			switch (host.getStatus()) {
				case Host.RUNNING_IDLE:
					running_idle_hosts++;
					break;
				case Host.EXECUTING_JOB:
					executing_job_hosts++;
					break;
				default:
					break;
				}
    			// Slots count only for running hosts, and only from the usage entry for this
    			// queue. For example, a running host with q1:4 and q2:8 adds 4 to q1's running
    			// slots.
    			if(host.getStatus() == Host.EXECUTING_JOB || host.getStatus() == Host.RUNNING_IDLE) {
    				for(QueueResourceUsage queueResourceUsage : host.getQueues_resource_usages()) {
    					if(queueResourceUsage.getQueue_name().equals(queue.getName())) {
    						running_slots += queueResourceUsage.getSlots();
    					}
    				}
    			}
    		}
    		
    		currentJobs = currentJobDao.findByQueue(queue.getName());
    		
    		// Requested slots count every current job, but used slots count only running ones. For
    		// example, a running job with 2 slots and a waiting job with 3 give used 2 and
    		// requested 5.
    		for(CurrentJob currentJob : currentJobs) {
    			// job status 1: running
    			if(currentJob.getStatus() == CurrentJob.RUNNING) {
    				executing_jobs++;
    				used_slots += currentJob.getSlots();
    			}
    			requested_slots += currentJob.getSlots();
    		}
    		
    		queueStatusLog = new QueueStatusLog();
			queueStatusLog.setTimestamp(now);
			queueStatusLog.setQueuename(queue.getName());
			queueStatusLog.setRunning_idle_hosts(running_idle_hosts);
			queueStatusLog.setExecuting_job_hosts(executing_job_hosts);
			queueStatusLog.setRunning_hosts(running_idle_hosts+executing_job_hosts);
			queueStatusLog.setExecuting_jobs(executing_jobs);
			queueStatusLog.setRunning_slots(running_slots);
			queueStatusLog.setUsed_slots(used_slots);
			queueStatusLog.setRequested_slots(requested_slots);
			
    		queueStatusLogDao.create(queueStatusLog);
    	}
    	
    	// One status row is written for every stored host, independent of queue membership.
    	hosts = hostDao.findAll();
    	for(Host host : hosts) {
			hostStatusLog = new HostStatusLog();
			hostStatusLog.setTimestamp(now);
			hostStatusLog.setHost_name(host.getName());
			hostStatusLog.setStatus(host.getStatus());
			
			hostStatusLogDao.create(hostStatusLog);
    	}
    }

    /**
     * Upserts each parsed queue, then deletes stored queues that are absent from the parse.
     */
    private List<Queue> queueSync() throws RuntimeException, PersistenceException, EntityExistsException
    {
        List<String> ids = new ArrayList<>();
        
        List<Queue> queues = new QueuesParser(this.commandExecutor).parseQueues();
        
        QueueDAO q = Factories.persistence.createQueueDAO();

        for (Queue current : queues)
        {
            try
            {
                if(q.find(current.getName()) != null) {
                    q.updateStatus(current);
                } 
                else { 
                    q.create(current);
                }
            } catch (PersistenceException ex) {}
            
            ids.add(current.getName());
            System.out.println(current);
        }
        
        // The IDs left after removing the parsed names are stale. For example, stored {a,b,c} with
        // parsed {a,c} deletes only b.
        List<String> removeList = q.findAllIDs();

        removeList.removeAll(ids);

        for (String queue : removeList)
        {
            q.delete(queue);
        }
        
        return queues;
    }

    private List<Host> hostSync(List<Queue> queues) throws RuntimeException,
            PersistenceException, EntityExistsException, CommandNotFoundException
    {
        List<String> ids = new ArrayList<>();
        // Hosts are parsed with the host parser from the oge package, using the queue list
        // together with the lookups, load threshold and timeouts held by this instance.
        List<Host> hosts = new impl.evterio.integration.rms.oge.HostParser(this.commandExecutor, this.hostInfoLookup, this.macInfoLookup, this.ipmiInfoLookup, this.loadThresholdPowerRead, this.startTimeout, this.shutdownTimeout).parseHosts(queues);
        HostDAO h = Factories.persistence.createHostDAO();
        for (Host current : hosts)
        {
        	try 
        	{
	            if(h.find(current.getName()) != null)
	            {
	            		h.updateStatus(current);
	            }
	            else
	            {
	                h.create(current);             
	            }
        	} catch (PersistenceException ex) {
        		System.err.println(ex.getMessage());
        	}
            
            ids.add(current.getName());
            System.out.println(current);
        }
        
        List<String> removeList = h.findAllIDs();

        removeList.removeAll(ids);

        for (String host : removeList)
        {
            h.delete(host);
        }
        
        return hosts;
    }
    
    
    /**
     * Adds the CPU time of newly seen jobs to per-user totals and then stores every user. It must
     * run before jobSync stores the jobs, because the job-existence check decides what is counted.
     */
    private List<User> UserSync(List<Job> jobs) throws RuntimeException, PersistenceException, EntityExistsException
    {
    	
    	UserDAO u = Factories.persistence.createUserDAO();        
        JobDAO j = Factories.persistence.createJobDAO();
        
    	List<User> users = u.findAll();
    	
    	for (Job job : jobs) {
    		
    		String username = job.getUsername();
    		
    		User aux = null;
    		
    		// Linear search by username. New users are appended to the list, so later jobs by the
    		// same user find the same object.
    		for (User user : users) {	
				if(user.getUsername().equals(username)) {
					aux = user;
					break;
				}
			}
    		if(aux == null) {
    			aux = new User();
    			aux.setUsername(job.getUsername());
    			// The full name comes from the user lookup, run through its own command executor.
    			aux.setFullname(this.userInfoLookup.parseUserPasswd(job.getUsername()));
    			users.add(aux);
    		}
    		// Only jobs not yet stored add time, so repeated syncs do not double-count. For
    		// example, utime 10 and stime 5 add 15 to wallclock, 10 to utime and 5 to stime.
    		if(j.find(job.getJobId()) == null) {
	    		aux.setWallclock(aux.getWallclock() + job.getUtime() + job.getStime());
	    		aux.setUtime(aux.getUtime() + job.getUtime());
	    		aux.setStime(aux.getStime() + job.getStime());    				
    		}
    	}
    	
        // Every user is written, including users loaded from storage that gained no new jobs this
        // time.
        for (User current : users)
        {
            try
            {
                if(u.find(current.getUsername()) != null) {
                    u.update(current);
                } 
                else { 
                    u.create(current);
                }
            } catch (PersistenceException ex) {}
            
            System.out.println(current);
        }
        return users;
    }
    
    /**
     * Job rows are only ever created, never updated or deleted. Jobs that already exist are
     * skipped through the ignored EntityExistsException.
     */
    private List<Job> jobSync(List<Queue> queues) throws RuntimeException, PersistenceException, EntityExistsException
    {
        JobDAO j = Factories.persistence.createJobDAO();
        List<Job> jobs = new JobParser(this.commandExecutor).parseJobs();
        
        // Called before the create loop so that the check for already-stored jobs in UserSync
        // still sees the new jobs as missing.
        UserSync(jobs);
        
        for (Job current : jobs)
        {
            try
            {
                 j.create(current);
            }
            catch (EntityExistsException ex) {}
            catch (PersistenceException ex) {}
            
            System.out.println(current);
        }
        
        return jobs;
    }
    
    /**
     * Uses the same upsert-then-prune pattern keyed by job ID, so the stored current jobs end up
     * matching the latest parse.
     */
    public List<CurrentJob> currentJobsSync() throws RuntimeException, EntityExistsException, PersistenceException, CommandNotFoundException
    {
        List<String> ids = new ArrayList<>();
        List<CurrentJob> current_jobs = new ArrayList<>();
        
        CurrentJobDAO dao = Factories.persistence.createCurrentJobDAO();
        
        JobParser jobParser = new JobParser(this.commandExecutor);
        
        current_jobs = jobParser.parseCurrentJobs();
        
        for (CurrentJob job : current_jobs)
        {
        	System.out.println(job);
        	
            try
            {
	            if(dao.find(job.getJobId()) != null) {
	            	dao.update(job);
	            } else {
	            	dao.create(job);
	            }
            }
            catch (PersistenceException ex) {}
            
            ids.add(job.getJobId());
            
        }
        
        List<String> removeList = dao.findAllIDs();

        removeList.removeAll(ids);

        for (String jobId : removeList)
        {
            dao.delete(jobId);
        }
        
        return current_jobs;
    }

	@Override
	public boolean isHostRunningJob(String hostname) {
		try {
			// Only checkExecutingJob is used, so the lookups and numeric settings are passed as
			// null and zero; a missing command is passed on, not reported as not running a job.
			return new impl.evterio.integration.rms.oge.HostParser(this.commandExecutor, null, null, null, 0d, 0, 0).checkExecutingJob(hostname);
		} catch (CommandNotFoundException e) {
			// The checked exception is printed and rethrown unchecked, so callers receive a
			// RuntimeException instead of a false result.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
