/*
 * Reads power supply draw from a node's IPMI card by running ipmiutil through a CommandExecutor's
 * executeMasterShell and parsing its text output. getHostPSUsPowerUsage tries the generic sensor
 * listing first, then the Dell OEM power monitor, then the Sun OEM reader, and returns the first
 * non-empty set of readings as an array. Card address, user and password go through shellQuote
 * because executeMasterShell joins all parts into one shell command line, where the unquoted "|"
 * forms a pipe.
 */
package impl.evterio.integration.infoLookup;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.model.IPMICard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class IPMIInfoLookup 
{
	private CommandExecutor commandExecutor;
	
	
	public IPMIInfoLookup(CommandExecutor commandExecutor) {
		super();
		this.commandExecutor = commandExecutor;
	}


	/**
	 * Returns null, not an empty array, when no method yields a reading or when running or reading
	 * the first command fails.
	 */
	public float[] getHostPSUsPowerUsage(IPMICard ipmicard) throws IOException, InterruptedException
	{
		ArrayList<Float> power_usages_aux =new ArrayList<Float> ();
		float[] power_usages = null;
		
		try {
			Process p = commandExecutor.executeMasterShell(Paths.IPMIUTIL, "sensor", "-N", shellQuote(ipmicard.getCard_address()),
					"-U", shellQuote(ipmicard.getUsername()), "-P", shellQuote(ipmicard.getPassword()), "-g", "\"power supply\"", "|", "grep",
					"Watts");
			InputStream input = p.getInputStream();
			BufferedReader reader =	new BufferedReader(new InputStreamReader(input));
			String line;
			String[] tokens;
			
			while((line=reader.readLine())!=null)
			{
				tokens = line.split(" +");
				// Only lines with at least 16 space-separated tokens are used, and the 16th token
				// is taken as the reading; lines where it is not a number are skipped.
				if(tokens.length>=16)
				{
					try 
					{
						power_usages_aux.add(new Float(tokens[15]));
					} 
					catch(NumberFormatException e) {}
				}
			}
			
			if(power_usages_aux.size()>0)
			{
				power_usages = new float[power_usages_aux.size()];
				for(int i=0;i<power_usages_aux.size();i++) power_usages[i]=power_usages_aux.get(i);
			}
			else 
			{
				// An InterruptedException from the Dell fallback is not caught here and reaches
				// the caller.
				power_usages_aux = parseDelloem(ipmicard);
				if(power_usages_aux.size()>0)
				{
					power_usages = new float[power_usages_aux.size()];
					for(int i=0;i<power_usages_aux.size();i++) power_usages[i]=power_usages_aux.get(i);
				}
				else
				{
					power_usages_aux = parseSunoem(ipmicard);
					if(power_usages_aux.size()>0)
					{
						power_usages = new float[power_usages_aux.size()];
						for(int i=0;i<power_usages_aux.size();i++) power_usages[i]=power_usages_aux.get(i);						
					}
				}
			}
		
			reader.close();
			input.close();
			p.destroy();
				
		} catch (CommandExecutionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return power_usages;
	}
	/**
	 * 
	 * @TODO
	 * Power readings through the Sun OEM IPMI extension; not implemented, always returns an empty list.
	 * */
	private ArrayList<Float> parseSunoem(IPMICard ipmicard) throws CommandExecutionException, IOException
	{
		return new ArrayList<Float>();
	}

	/**
	 * 
	 * Reads the peak power reading through the Dell OEM IPMI extension.
	 * */
	private ArrayList<Float> parseDelloem(IPMICard ipmicard) throws CommandExecutionException, IOException, InterruptedException
	{
		ArrayList<Float> power_usages_aux =new ArrayList<Float> ();
		Process p = commandExecutor.executeMasterShell(Paths.IPMIUTIL, "delloem", "powermonitor", "clear", "peakpower",
				"-N", shellQuote(ipmicard.getCard_address()), "-U", shellQuote(ipmicard.getUsername()), "-P", shellQuote(ipmicard.getPassword()));
		// Waiting on the sleep makes the reading come at least two seconds after the clear was
		// started. This holds even with executors whose executeMasterShell returns while the
		// process is still running.
		p = commandExecutor.executeMasterShell(Paths.SLEEP, "2");
		p.waitFor();
		p = commandExecutor.executeMasterShell(Paths.IPMIUTIL, "delloem", "powermonitor", "-N",
				shellQuote(ipmicard.getCard_address()), "-U", shellQuote(ipmicard.getUsername()), "-P", shellQuote(ipmicard.getPassword()), "|", "grep",
				"'Peak Reading.*W'");
		InputStream input = p.getInputStream();
		BufferedReader reader =	new BufferedReader(new InputStreamReader(input));
		String line;
		String[] tokens;

		while((line=reader.readLine())!=null)
		{
			tokens = line.split(" +");
			// The first line whose fourth space-separated token parses as a number supplies the
			// only reading; lines that fail to parse are passed over.
			if(tokens.length>=4)
			{
				try 
				{
					power_usages_aux.add(new Float(tokens[3]));
				} 
				catch(NumberFormatException e) {continue;}
				break;	
			}
		}

		return power_usages_aux;
		
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so it's becomes 'it'\''s'. A null value becomes the literal 'null'.
	 */
	private static String shellQuote(String value)
	{
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
}
