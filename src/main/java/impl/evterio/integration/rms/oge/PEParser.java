/*
 * Reads the parallel environments from Paths.QCONF: one run lists their names, one per line, and
 * parseParallelEnvironment then runs a second query per name to read its allocation_rule and slots
 * lines. N environments therefore cost N+1 commands, and the returned list keeps the listing
 * order. A "command not found" line becomes CommandNotFoundException, while
 * CommandExecutionException or IOException is wrapped in RuntimeException.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.ParallelEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PEParser
{

    private CommandExecutor commandExecutor;
    
    public PEParser(CommandExecutor commandExecutor)
    {
        this.commandExecutor = commandExecutor;
    }
    
    public List<ParallelEnvironment> parseParallelEnvironments() throws CommandNotFoundException
    {
        List<ParallelEnvironment> pe_list = new ArrayList<ParallelEnvironment>();
        String line;
        
        try
        {
            // Program and option are passed as separate arguments here, unlike the single command
            // strings in JobParser.
            Process p = commandExecutor.executeMasterShell(Paths.QCONF, "-spl");
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            
            while((line = reader.readLine()) != null)
            {
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }
            
                // Each output line is taken whole as a PE name, without trimming.
                ParallelEnvironment pe = parseParallelEnvironment(line);
                pe_list.add(pe);                
            }
            
            reader.close();
            input.close();
            
            p.destroy();
            
            return pe_list;
        }
        catch (CommandExecutionException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    private ParallelEnvironment parseParallelEnvironment(String name) throws CommandNotFoundException
    {
        ParallelEnvironment pe = new ParallelEnvironment(name);
        String line;
        
        try
        {
            Process p = commandExecutor.executeMasterShell(Paths.QCONF, "-sp", pe.getName());
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            
            while((line = reader.readLine()) != null)
            {
                if(line.contains("command not found"))
                {
                	System.out.println("Paths.QCONF: "+Paths.QCONF);
                    throw new CommandNotFoundException(line);
                }
                
                String[] tokens = line.split("(\\s+)");
                
                // A key with no value gives one token and is skipped; other keys return -1 from
                // getPeFied and match no case.
                if(tokens.length>1)
                {
                    switch(getPeFied(tokens[0]))
                    {
                        case 0: // allocation_rule
                        	pe.setAllocationRule(tokens[1]);
                        	// Type 1 marks the "$pe_slots" rule, and type 2 marks every other
                        	// rule.
                        	if(pe.getAllocationRule().equals("$pe_slots"))
                        	{
                        		pe.setType(1);
                        	}
                        	else
                        	{
                        		pe.setType(2);
                        	}
                            break;
                            
                        case 1: // slots
                            // Not caught here, so a non-integer slots value throws
                            // NumberFormatException out of parseParallelEnvironments.
                            int slots = Integer.parseInt(tokens[1]);
                            pe.setSlots(slots);
                        break;
                    }
                }
            }
            
            reader.close();
            input.close();
            
            p.destroy();
            
            return pe;
        }
        catch (CommandExecutionException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private int getPeFied(String token)
    {
        // The index in this array is the case number used in parseParallelEnvironment.
        String pe_fields[] = {"allocation_rule", "slots"};
        
        for(int i=0; i<pe_fields.length; i++)
        {
            if(token.equals(pe_fields[i]))
            {
                return i;
            }
        }
        
        return -1;
    }
    
}
