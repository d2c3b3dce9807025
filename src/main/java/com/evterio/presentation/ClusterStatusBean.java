/*
 * Backs a session-scoped JSF page that shows cluster activity: the action log, a slot chart for
 * one queue and a per-host status timeline. Construction calls load, which sets a seven-day window
 * ending now, reads the queues, selects the first one, and reads the action and host status logs.
 * Only after that does it build the chart strings, since they read the window, the selection and
 * the host logs. Both charts are JavaScript array literals assembled as text for the page, and
 * each row ends in a comma.
 */
package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ActionLog;
import com.evterio.model.Host;
import com.evterio.model.HostStatusLog;
import com.evterio.model.Queue;
import com.evterio.model.QueueStatusLog;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean(name = "clusterStatusBean")
@SessionScoped
public class ClusterStatusBean {

	private List<ActionLog> actionLog;
	private List<HostStatusLog> hostStatusLogs;
	private List<QueueStatusLog> queueStatusLogs;
	/**
	 * Rows of "[new Date(ms), requested, running]," for the selected queue between dateIni and
	 * dateEnd, rebuilt by generateClusterStatusTrace.
	 */
	private String clusterStatusLogChart;
        private String clusterStatusLogChartLW;
	/**
	 * Timeline rows built by generateHostStatusTrace; it stays empty when no host log lies before
	 * now.
	 */
	private String hostStatusTrace;
        private int chartVAxisMax;
        private List<ActionLog> filteredActionLogs;
        /**
         * Queue name used to query slot logs; load sets it to the first queue, and it stays null
         * if there are no queues.
         */
        private String queueSelected;
        /**
         * Bounds of the slot-chart query, set by loadTimeframe to the last seven days.
         */
        private Date dateIni;
        private Date dateEnd;
        List<Queue> queues;
        List<String> queuesNames;
	
	public ClusterStatusBean() {
            
		load();
	}

	/**
	 * Returns the JSF outcome "error" on a RuntimeException and null otherwise, which keeps the
	 * current page. A PersistenceException is only logged, and any fields read before it keep
	 * their new values.
	 */
	public String load() {
		
		try {
                        loadTimeframe();
                    
                        queues=Factories.persistence.createQueueDAO().findAll();
                        queuesNames=new ArrayList<String>();
                        for (Queue q:queues){queuesNames.add(q.getName());}
                        if (queuesNames.size()>0){
                            queueSelected=queuesNames.get(0);
                        }
			actionLog = Factories.persistence.createActionLogDAO().findAll();
			hostStatusLogs= Factories.persistence.createHostStatusLogDAO().findAll();
			// Must come after the steps above, since the charts read dateIni, dateEnd,
			// queueSelected and hostStatusLogs.
			loadChartsModels();
		} catch (RuntimeException e) {
			return "error";
		} catch (PersistenceException e) {
			Logger.getLogger(ClusterStatusBean.class.getName()).log(Level.SEVERE, null, e);
		}
		return null;
	}

	/**
	 * this method asks the model of the charts and sets the model in this Bean
	 * 
	 * @throws RuntimeException
	 */
	private void loadChartsModels() throws RuntimeException,
			PersistenceException {
		// Each failure is logged and swallowed, so if the cluster trace throws, the host trace is
		// not rebuilt and keeps its previous value.
		try {
			generateClusterStatusTrace();
			generateHostStatusTrace();
		} catch (FileNotFoundException e) {
			Logger.getLogger(ClusterStatusBean.class.getName()).log(Level.SEVERE, null, e);
		} catch (IOException e) {
			Logger.getLogger(ClusterStatusBean.class.getName()).log(Level.SEVERE, null, e);
		} catch (ParseException e) {
			Logger.getLogger(ClusterStatusBean.class.getName()).log(Level.SEVERE, null, e);
		} catch (EntityExistsException e) {
			Logger.getLogger(ClusterStatusBean.class.getName()).log(Level.SEVERE, null, e);
		} catch (PersistenceException e) {
			Logger.getLogger(ClusterStatusBean.class.getName()).log(Level.SEVERE, null, e);
		}
	}
        /**
         * Example: called at noon on the 10th, dateEnd is noon on the 10th and dateIni is noon on
         * the 3rd; Calendar.add rolls across month boundaries.
         */
        public void loadTimeframe(){
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());            
            dateEnd=new java.util.Date(cal.getTimeInMillis());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            dateIni=new java.util.Date(cal.getTimeInMillis());
        }

	/**
	 * this method generates the trace of requested and running slots of the selected queue
	 * 
	 * @throws EntityExistsException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws ParseException 
	 */
	public void generateClusterStatusTrace() throws FileNotFoundException, IOException, ParseException, EntityExistsException, PersistenceException {
		// Reset so that a repeated call replaces the chart instead of appending to it.
		clusterStatusLogChart = "";
		String datetime;
		String requestedSlots;
		String runningSlots;

                    queueStatusLogs=Factories.persistence.createQueueStatusLogDAO().findByQueueInterval(queueSelected, new java.sql.Timestamp(dateIni.getTime()), new java.sql.Timestamp(dateEnd.getTime()));
                    
                    for (QueueStatusLog queueStatusLog : queueStatusLogs) {
                            datetime = "new Date(" + queueStatusLog.getTimestamp().getTime() + ")";
                            requestedSlots = String.valueOf(queueStatusLog.getRequested_slots());
                            runningSlots = String.valueOf(queueStatusLog.getRunning_slots());
                            
                            // Example: a log at 1000 ms with 5 requested and 3 running slots
                            // appends "[new Date(1000), 5, 3],"; the comma after the last row
                            // remains.
                            clusterStatusLogChart = clusterStatusLogChart + 
                                    "[" + datetime
                                            + ", " + requestedSlots + ", "  + runningSlots 
                                    + "]," ;
                                             
                    }
	}

	/**
	 * Treats consecutive logs with the same host name as one host's history, so it relies on
	 * hostStatusLogs being grouped by host and ordered by time within each host. Example: h1 Idle
	 * at 100, h1 Executing job at 200, then h2 Starting at 150 give [ 'h1', 'Idle', new Date(100),
	 * new Date(200) ], [ 'h1', 'Executing job', new Date(200), new Date(now) ], [ 'h2',
	 * 'Starting', new Date(150), new Date(now) ].
	 */
	private void generateHostStatusTrace() throws FileNotFoundException,
			IOException, ParseException, EntityExistsException, PersistenceException {
		this.hostStatusTrace = "";
		String node;
		String status;
		String datetimeBegin;
		String datetimeEnd;
		List<HostStatusLog> filteredHostStatusLogs = new LinkedList<HostStatusLog>();
		HostStatusLog hostStatusLog;
		HostStatusLog currentHostStatusLog;
		HostStatusLog nextHostStatusLog;
		
		Timestamp now = new Timestamp(System.currentTimeMillis());
		
		// keep only the host status logs with timestamps before now
		for(int i = 0; i < hostStatusLogs.size(); i++) {
			hostStatusLog = hostStatusLogs.get(i);
			// Logs stamped exactly at now or later are dropped as well.
			if (hostStatusLog.getTimestamp().before(now)){
				filteredHostStatusLogs.add(hostStatusLog);
			}
		}
		// With no log before now (e.g. a fresh installation) there is no status to draw.
		if (filteredHostStatusLogs.isEmpty()) {
			return;
		}
		// The first remaining log opens the first segment.
		currentHostStatusLog = filteredHostStatusLogs.get(0);
		nextHostStatusLog = null;
		
		node = "'" + currentHostStatusLog.getHost_name() + "'";
		status = "'" + getStatus(currentHostStatusLog.getStatus()) + "'";
		datetimeBegin = "new Date("
				+ currentHostStatusLog.getTimestamp().getTime() + ")";
		datetimeEnd = null;
		String output;
		
		long nowt = now.getTime();
		
		// Each emitted row is "[ 'host', 'status', begin, end ], ", an interval for a timeline
		// chart. The segment still open after the last log is closed at now below the loop.
		for(int i = 1; i < filteredHostStatusLogs.size(); i++) {
			nextHostStatusLog = filteredHostStatusLogs.get(i);
				// A host change closes the previous host's open segment at now, because no later
				// log of that host follows in the list.
				if (!currentHostStatusLog.getHost_name().equals(nextHostStatusLog.getHost_name())) {
					//there is a new host name
					datetimeEnd = "new Date("
						+ nowt + ")";
					output = "[ " + node + ", " + status +  ", " + datetimeBegin + ", " + datetimeEnd + " ], ";
					this.hostStatusTrace += output;
		
					currentHostStatusLog = nextHostStatusLog;
					node = "'" + currentHostStatusLog.getHost_name() + "'";
				status = "'" + getStatus(currentHostStatusLog.getStatus()) + "'";
				datetimeBegin = "new Date("
						+ currentHostStatusLog.getTimestamp().getTime() + ")";
				} else { 
					// Repeated statuses extend the open segment; a status change at the same
					// millisecond as the open segment's start replaces the open segment's status.
					if (currentHostStatusLog.getStatus() != nextHostStatusLog.getStatus() 						
							&& (currentHostStatusLog.getTimestamp().getTime() != nextHostStatusLog.getTimestamp().getTime())
							) {
	
						// The segment ends where the next status begins, so adjacent segments
						// share that timestamp.
						datetimeEnd = "new Date("
								+ nextHostStatusLog.getTimestamp().getTime() + ")";
						output = "[ " + node + ", " + status +  ", " + datetimeBegin + ", " + datetimeEnd + " ], ";
						this.hostStatusTrace += output;
						
						// currentHostStatusLog advances only on a status change. For a repeated
						// status it stays on the segment's first log, so the same-millisecond test
						// compares against that log's timestamp.
						currentHostStatusLog = nextHostStatusLog;
						node = "'" + currentHostStatusLog.getHost_name() + "'";
						status = "'" + getStatus(currentHostStatusLog.getStatus()) + "'";
						datetimeBegin = "new Date("
								+ currentHostStatusLog.getTimestamp().getTime() + ")";
	
					} else if (currentHostStatusLog.getStatus() != nextHostStatusLog.getStatus()) {
						currentHostStatusLog = nextHostStatusLog;
						status = "'" + getStatus(currentHostStatusLog.getStatus()) + "'";
					}
				}
		}
		// The segment of the last log is still open; it ends now.
		output = "[ " + node + ", " + status +  ", " + datetimeBegin + ", new Date(" + nowt + ") ], ";
		this.hostStatusTrace += output;
		
		
	}
	/**
	 * Maps Host status codes to chart labels; an unknown code returns null, which the trace's
	 * string concatenation turns into 'null'.
	 */
	public String getStatus(int status) {
		switch (status) {
		case Host.POWERED_OFF:
			return "Powered off";
		case Host.STARTING:
			return "Starting";
		case Host.RUNNING_IDLE:
			return "Idle";
		case Host.EXECUTING_JOB:
			return "Executing job";
		case Host.SHUTTING_DOWN:
			return "Shutting down";
		default:
			return null;
		}
	}

	/**
	 * Builds a new Date on each call, so each read gives the time of that read.
	 */
	public Date getCurrendDate() {
		return new Date();
	}

	public List<ActionLog> getActionLog() {
		return actionLog;
	}

	public void setActionLog(List<ActionLog> actionLog) {
		this.actionLog = actionLog;
	}

	public String getClusterStatusLogChart() {
		return clusterStatusLogChart;
	}

	public void setClusterStatusLogChart(String clusterStatusLogChart) {
		this.clusterStatusLogChart = clusterStatusLogChart;
	}

	public String getHostStatusTrace() {
		return hostStatusTrace;
	}

	public void setHostStatusTrace(String hostStatusTrace) {
		this.hostStatusTrace = hostStatusTrace;
	}

	public List<HostStatusLog> getHostStatusLogs() {
		return hostStatusLogs;
	}

	public void setHostStatusLogs(List<HostStatusLog> hostStatusLogs) {
		this.hostStatusLogs = hostStatusLogs;
	}

	public List<QueueStatusLog> getQueueStatusLogs() {
		return queueStatusLogs;
	}

	public void setQueueStatusLogs(List<QueueStatusLog> queueStatusLogs) {
		this.queueStatusLogs = queueStatusLogs;
	}

	public List<ActionLog> getFilteredActionLogs() {
		return filteredActionLogs;
	}

	public void setFilteredActionLogs(List<ActionLog> filteredActionLogs) {
		this.filteredActionLogs = filteredActionLogs;
	}

    public Date getDateIni() {
        return dateIni;
    }

    public void setDateIni(Date dateIni) {
        this.dateIni = dateIni;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getClusterStatusLogChartLW() {
        return clusterStatusLogChartLW;
    }

    public void setClusterStatusLogChartLW(String clusterStatusLogChartLW) {
        this.clusterStatusLogChartLW = clusterStatusLogChartLW;
    }

    public int getChartVAxisMax() {
        return chartVAxisMax;
    }

    public void setChartVAxisMax(int chartVAxisMax) {
        this.chartVAxisMax = chartVAxisMax;
    }

    public String getQueueSelected() {
        return queueSelected;
    }

    public void setQueueSelected(String queueSelected) {
        this.queueSelected = queueSelected;
    }

    public List<String> getQueuesNames() {
        return queuesNames;
    }

    public void setQueuesNames(List<String> queuesNames) {
        this.queuesNames = queuesNames;
    }

    
}
