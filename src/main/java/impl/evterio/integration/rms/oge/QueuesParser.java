/*
 * Builds the queue list from Paths.QCONF: one listing run gives the queue names, and parseQueue
 * runs one more query per name to read qtype, slots and pe_list. Parallel environment names in a
 * queue's configuration are resolved against the pe_list the caller passes, so those environments
 * must be parsed first. Only environments found in that list are attached. A "command not found"
 * line becomes CommandNotFoundException, while CommandExecutionException or IOException is wrapped
 * in RuntimeException.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class QueuesParser
{

    private CommandExecutor commandExecutor;
    
    public QueuesParser(CommandExecutor commandExecutor)
    {
        this.commandExecutor = commandExecutor;
    }
    
    public List<Queue> parseQueues(List<ParallelEnvironment> pe_list) throws CommandNotFoundException
    {
        List<Queue> queues = new ArrayList<Queue>();
        String line;
        
        try
        {
            Process p = commandExecutor.executeMasterShell(Paths.QCONF + " -sql");
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            
            while((line = reader.readLine()) != null)
            {
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }
                
                // Each listing line is used whole as the queue name.
                Queue queue = parseQueue(line, pe_list);
                
                if(queue != null)
                {
                    queues.add(queue);
                }
            }
            
            reader.close();
            input.close();
            
            p.destroy();
            
            return queues;
        }
        catch (CommandExecutionException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    private Queue parseQueue(String name, List<ParallelEnvironment> pe_list) throws CommandNotFoundException
    {
        Queue queue = new Queue(name);
        String line;
        
        try
        {
            Process p = commandExecutor.executeMasterShell(Paths.QCONF, "-sq", name);
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            
            while((line = reader.readLine()) != null)
            {
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }
                
                // Commas also split, so "pe_list pe1,pe2" gives ["pe_list", "pe1", "pe2"], and
                // "slots 1,[h=2]" leaves only "1" in tokens[1].
                String[] tokens = line.split("(,|\\s+)");
                
                if(tokens.length>1)
                {
                    switch(getQueueFied(tokens[0]))
                    {
                        case 0: // qtype
                            // Only the first type word is stored: "BATCH INTERACTIVE" gives
                            // "BATCH".
                            queue.setType(tokens[1]);
                        break;
                            
                        case 1: // slots
                            // Not caught here, so a non-integer slots value throws
                            // NumberFormatException out of parseQueues.
                            int slots = Integer.parseInt(tokens[1]);
                            queue.setSlots(slots);
                        break;
                            
                        case 2: // pe_list
                            List<ParallelEnvironment> queue_pe_list = new ArrayList<ParallelEnvironment>(); 
                            // Each token after the key is looked up by exact name. A name with no
                            // matching PE, such as "NONE", is dropped. The inner loop has no
                            // break, so every PE with that name is added.
                            for(int i=1; i<tokens.length; i++)
                            {
                                for(ParallelEnvironment pe:pe_list)
                                {
                                    if(pe.getName().equals(tokens[i]))
                                    {
                                        queue_pe_list.add(pe);
                                    }
                                }
                            }
                            queue.setPe_list(queue_pe_list);
                        break;
                    }
                }
            }
            
            reader.close();
            input.close();
            
            p.destroy();
            
            return queue;
        }
        catch (CommandExecutionException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private int getQueueFied(String token)
    {
        // The index in this array is the case number used in parseQueue.
        String queue_fields[] = {"qtype", "slots", "pe_list"};
        
        for(int i=0; i<queue_fields.length; i++)
        {
            if(token.equals(queue_fields[i]))
            {
                return i;
            }
        }
        
        return -1;
    }
    
}
