/*
 * Builds Queue objects from the full queue listing that qstat prints on the master. The output is
 * read line by line as a small state machine: a line holding "Queue:" starts a new Queue and
 * flushes the previous one, and each "name = value" line after it is mapped onto the current Queue
 * through getQueueFied. Unparseable numbers are skipped, and any other failure is logged and ends
 * parsing with the queues gathered so far.
 */
package impl.evterio.integration.rms.torque;

import com.evterio.integration.command.CommandExecutor;
import com.evterio.model.Queue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parse Torque's queues information.
 *
 * 
 */
public class QueuesParser {

	/** The command executor. */ 
    private CommandExecutor commandExecutor;

    /**
     * Instantiates a new queues parser.
     *
     * @param commandExecutor
     *        - the command executor.
     */
    public QueuesParser(CommandExecutor commandExecutor) {
            this.commandExecutor = commandExecutor; 
    }
    
    
    /**
     * Parses the queues info. Valid queue status fields are
     * "queue_type" "Priority"
     * "max_user_queuable" "total_jobs" "max_running" "resources_max.walltime"
     * "resources_assigned.nodect" "enabled" and "started".
     *
     * @return the list of queues.
     */
    public List<Queue> parseQueues() {
            
    	List<Queue> queues = new ArrayList<Queue>();
           
        try {
            
            // sed strips leading spaces and tabs so each attribute line starts with the attribute
            // name.
            Process process = commandExecutor.executeMasterShell(" qstat -Q -f  |  sed -e 's/^[ \t]*//' ");
            InputStream input = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            // Holds the queue whose attributes are being read; it is added to the list only when
            // the next header or the end of output is reached.
            Queue queue = null;
            
            while ((line = reader.readLine()) != null) {
                if (line.contains("Queue:")) {
                    if (queue != null) {
                        queues.add(queue);
                    }
                    // "Queue: batch" splits on the colon and following whitespace into
                    // ["Queue","batch"], giving the queue name.
                    String[] tokens = line.split("(:\\s+)");
                    if (tokens.length > 1) {
                        queue = new Queue(tokens[1]);
                    }
                    continue;
                }
                // "queue_type = Execution" splits into ["queue_type ","Execution"]; the key keeps
                // its trailing space, which is why getQueueFied uses contains. This step expects a
                // header to have set queue first; an attribute line before any header leaves queue
                // null and the resulting exception is caught below.
                String[] tokens = line.split("(=\\s+)");
                if (tokens.length > 1) {
                    switch (this.getQueueFied(tokens[0])) {
                    case 0: queue.setType(tokens[1]);
                    break;
                    case 1: 
                    	 try {
				            queue.setPriority(Integer.parseInt(tokens[1]));
				        } catch (NumberFormatException e) {
				        }
                    break;
                    case 2: 
                         try {
                            queue.setMax_queued_jobs_per_user(Integer.parseInt(tokens[1]));
                        } catch (NumberFormatException e) {
                        }
                    break;
                    case 3: 
                         try {
                            queue.setTotal_jobs(Integer.parseInt(tokens[1]));
                        } catch (NumberFormatException e) {
                        }
                    break;
                    case 4:
                        try {
                            queue.setMax_running_jobs(Integer.parseInt(tokens[1]));
                        } catch (NumberFormatException e) {
                        }
                    break;
                    // The walltime limit is kept as the raw string, not converted.
                    case 5: queue.setMax_walltime(tokens[1]);
                    break;
                    case 6:
                         try {
                            // The assigned node count is stored as the queue's slots.
                            queue.setSlots(Integer.parseInt(tokens[1]));
                        } catch (NumberFormatException e) {
                        }
                    break;
                    case 7: 
                    	// Any value containing True enables the queue; anything else disables it.
                    	if (tokens[1].contains("True")) {
                    		queue.setEnabled(true);
                    	} else {
                    		queue.setEnabled(false);
                    	}
                     
                    break;
                    case 8: 
                    	if (tokens[1].contains("True")) {
                    		queue.setStarted(true);
                    	} else {
                    		queue.setStarted(false);
                    		
                    	}  
                    break;
                    }
                }
            }
            // The last queue has no following header to flush it, so it is added here.
            if (queue != null) {
                queues.add(queue);
            }
            
        } catch (Exception e) {
            // Errors are logged to both streams and swallowed; the queues completed before the
            // failure are still returned.
            System.out.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "QueuesParser parseQueues error: " + e.getMessage()); 
            System.err.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "QueuesParser parseQueues error: " + e.getMessage());
            e.printStackTrace();
        }
        return queues;
    }
    
    /**
	 * Gets the queue field.
	 * 
	 * Valid queue status fields are
	 * "queue_type" "Priority"
	 * "max_user_queuable" "total_jobs" "max_running" "resources_max.walltime"
	 * "resources_assigned.nodect" "enabled" and "started".
	 * 
	 * 
	 * 
	 * @param token
	 *            the token
	 * @return the status field
	 */
    private int getQueueFied(String token) {
		String[] queue_fields = { "queue_type", "Priority",
				"max_user_queuable", "total_jobs", "max_running",
				"resources_max.walltime", "resources_assigned.nodect",
				"enabled", "started" };
		for (int i = 0 ; i < queue_fields.length ; i ++) {
			// The first listed name contained in the key wins; keys matching none return -1 and
			// leave the queue unchanged.
			if (token.contains(queue_fields[i])) {
				return i;
			}
		}
		return -1;
	}
}
