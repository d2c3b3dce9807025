package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ActionLog;
import com.evterio.persistence.dao.ActionLogDAO;
import com.evterio.persistence.dao.QueueDAO;
import com.evterio.persistence.dao.QueueStatusLogDAO;
import com.evterio.persistence.exception.PersistenceException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

/**
 * Backing bean for the statistics page
 */
@ManagedBean(name = "statisticsBean")
@SessionScoped
public class StatisticsBean {

	/** List of results of action log */
    private List<ActionLog> actionLogs;
    /** A reference to the Queue DAO */
    private QueueDAO queueDao;
    /** A reference to the QueueStatusLog DAO */
    private QueueStatusLogDAO statusLogDao;
    /** The deletion start date selected */
    private Date deleteDate;
    /** The deletion end date selected */
    private Date deleteUntilDate;
    /** Log table to be deleted */
    private String logTableSelected;
    /** Queue selected */
    private String queueSelected = "all";
    /** Host selected */
    private String hostSelected = "all";

    /**
     * Creates a new instance of StatisticsBean
     */
    public StatisticsBean() {
        this.queueDao = Factories.persistence.createQueueDAO();
        this.statusLogDao = Factories.persistence.createQueueStatusLogDAO();
        // The default is the queue status log, the log of this bean's status log DAO.
        this.logTableSelected = "queueStatusLog";
    }

    /**
     * Loads ActionLog table data
     *
     * @return null to stay at the same page
     * Reloads same page with data updated and delete default date set
     * @throws IOException 
     * @throws RuntimeException
     * @throws PersistenceException 
     */
    public String load() throws IOException,  RuntimeException, PersistenceException {
        // Each load reads the whole action log table again; nothing is cached between page visits
        // in this session-scoped bean.
        ActionLogDAO dao = Factories.persistence.createActionLogDAO();
        this.actionLogs = dao.findAll();

        // The default deletion window runs from seven days ago up to now, both taken from the same
        // Calendar so the two bounds are exactly seven days apart.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        this.deleteUntilDate = new Date(cal.getTimeInMillis());
        
        // DAY_OF_MONTH arithmetic rolls over month and year boundaries, so the start date is valid
        // on the first days of a month.
        cal.add(Calendar.DAY_OF_MONTH, -7);

        this.deleteDate = new Date(cal.getTimeInMillis());
        return null;
    }
    
    /**
     * Method listener for when the table selected changes, otherwise the selected
     * option wouldn't be updated. This method further does nothing.
     */
    public void logTableSelectedChanged() {
    	// The listener only exists so the page submits the selection; the print is its whole body.
    	System.out.println("Value selected:" + logTableSelected);
    }

    /**
     *
     * Get list of results of action log
     */
    public List<ActionLog> getActionLogs() {
        return actionLogs;
    }

    /**
     * Sets the list of results of action log
     *
     * @param actionLogs The list of results
     */
    public void setActionLogs(List<ActionLog> actionLogs) {
        this.actionLogs = actionLogs;
    }

    /**
     * Gets current date
     *
     * @return the current date
     */
    public Date getCurrendDate() {
        // A new Date is built on every call, so each render of the page sees the time of that
        // render.
        return new Date();
    }

    /**
     * Sets the deletion start date
     *
     * @param date The date
     */
    public void setDeleteDate(Date date) {
        this.deleteDate = date;
    }

    /**
     * Gets the deletion start date
     *
     * @return The date
     */
    public Date getDeleteDate() {
        return this.deleteDate;
    }

    /**
     * Get the log table selected
     */
    public String getLogTableSelected() {
        return logTableSelected;
    }

    /**
     * Sets the log table selected
     */
    public void setLogTableSelected(String logTable) {
        this.logTableSelected = logTable;
    }

    /**
     * Get the Queue selected
     */
    public String getQueueSelected() {
        return queueSelected;
    }

    /**
     * Sets the Queue selected
     */
    public void setQueueSelected(String queue) {
        this.queueSelected = queue;
    }

    /**
     * @return the deleteUntilDate
     */
    public Date getDeleteUntilDate() {
        return deleteUntilDate;
    }

    /**
     * @param deleteUntilDate the deleteUntilDate to set
     */
    public void setDeleteUntilDate(Date deleteUntilDate) {
        this.deleteUntilDate = deleteUntilDate;
    }
    
    /**
     * Returns the host selected (by ID). 
     * @return The host ID
     */
    public String getHostSelected() {
		return hostSelected;
	}

    /**
     * Sets the selected host
     * @param hostID The host ID
     */
	public void setHostSelected(String hostID) {
		this.hostSelected = hostID;
	}

	/**
     * Deletes data in chosen log table between selected date
     *
     * @return null to stay at the same page, an error url in case of 
     * Runtime Error
     */
    public String deleteLogs() {
        // get both dates as Timestamp objects
        Timestamp timestamp = new Timestamp(deleteDate.getTime());
        // Both bounds are read directly, so a null deleteDate or deleteUntilDate throws before the
        // try block and is not turned into the "error" outcome.
        Timestamp timestampEnd = new Timestamp(deleteUntilDate.getTime());
        System.out.println("Log table selected: " + logTableSelected);
        try {
	        // delete by log table
	
	        if (logTableSelected.equals("actionLog")) {
	            // Table names are compared by exact string; any other value falls through every
	            // branch and deletes nothing.
	            Factories.persistence.createActionLogDAO().deleteAllOverPeriod(timestamp, timestampEnd);
	
	        } else if (logTableSelected.equals("hostStatusLog")) {
	        	// delete by host
	        	if (hostSelected != null && !hostSelected.equals("all")){
	        		// A specific host narrows the deletion; null or "all" deletes the period for
	        		// every host.
	        		Factories.persistence.createHostStatusLogDAO().deleteByHostOverPeriod(hostSelected, timestamp, timestampEnd);
				} else {
					Factories.persistence.createHostStatusLogDAO().deleteAllOverPeriod(timestamp, timestampEnd);
				}
	        } else if (logTableSelected.equals("queueStatusLog")) {
	            // in case of queueStatusLog, check if a queue has been selected
	            if (queueSelected != null && !queueSelected.equals("all")) {
	                // A specific queue narrows the deletion; null or "all" deletes the period for
	                // every queue.
	                Factories.persistence.createQueueStatusLogDAO().deleteByQueueOverPeriod(queueSelected, timestamp, timestampEnd);
	            } else {
	                Factories.persistence.createQueueStatusLogDAO().deleteAllOverPeriod(timestamp, timestampEnd);
	            }
	        }
	        // The filters go back to "all" only after a successful deletion, so a failed one keeps
	        // the user's choice.
	        queueSelected = "all";
	        hostSelected = "all";
	
	        return null;
	
	    } catch (RuntimeException ex) {
	        Logger.getLogger(StatisticsBean.class.getName()).log(Level.SEVERE, null, ex);
	        // Runtime and persistence failures both navigate to the error page.
	        return "error";
	    } catch (PersistenceException ex) {
	        Logger.getLogger(StatisticsBean.class.getName()).log(Level.SEVERE, null, ex);
	        return "error";
	    }
    }   
}
