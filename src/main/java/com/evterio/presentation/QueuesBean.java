package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

/**
 *
 * This ManagedBean is attached to the queues page and contains the list of queues and parallel environments registered in the application.
 * 
 */
@ManagedBean(name = "queuesBean")
@SessionScoped
public class QueuesBean{
    
    //List of queues
    private List<Queue> queues;
    
    //List of filtered (by name, visible when searching) queues
    private List<Queue> filteredQueues;
    
    //List of parallel environments
    private List<ParallelEnvironment> peList;
    
    //List of filtered PEs
    private List<ParallelEnvironment> filteredPeList;

    /**
     * This function loads the queues and the parallel environments from the persistence layer.
     * 
     * @return null in case of success, "error" in case of RuntimeException
     */
    public String loadQueuesAndPes()throws PersistenceException
    {  
        //Queue queries
        try{
            queues = Factories.persistence.createQueueDAO().findAll();
            // If the queue lookup fails, the PE list is not loaded either. Both lists keep their
            // earlier values.
            peList = Factories.persistence.createParallelEnvironmentDAO().findAll();
        }
        catch (RuntimeException e) {
            //Persistence layer runtime exceptions
            return "error";
        }
        return null;
    }

    public List<Queue> getQueues() {
        return queues;
    }

    public List<Queue> getFilteredQueues() {
        return filteredQueues;
    }

    public void setFilteredQueues(List<Queue> filteredQueues) {
        this.filteredQueues = filteredQueues;
    }

    public List<ParallelEnvironment> getPeList() {
        return peList;
    }

    public List<ParallelEnvironment> getFilteredPeList() {
        return filteredPeList;
    }

    public void setFilteredPeList(List<ParallelEnvironment> filteredPeList) {
        this.filteredPeList = filteredPeList;
    }

}
