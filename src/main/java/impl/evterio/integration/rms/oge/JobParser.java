/*
 * Builds job models by running accounting and status commands through the CommandExecutor and
 * parsing their text or XML output. The two user-job methods list a user's job numbers from
 * Paths.QACCT, then call parseJob once per distinct number; that second, per-job query returns
 * "key value" lines that fill a Job, and queue and parallel environment names are resolved against
 * the lists the caller passes in. parseCurrentJobs instead reads the XML from Paths.QSTAT and maps
 * each job_list element to a CurrentJob, falling back to the defaultQueue given to the
 * constructor. Each method starts its own process and destroys it before returning, and a "command
 * not found" line in any output becomes CommandNotFoundException.
 */
package impl.evterio.integration.rms.oge;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.CurrentJob;
import com.evterio.model.Job;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JobParser
{

    /**
     * Runs every command built below; set once in the constructor and shared by all methods.
     */
    private CommandExecutor commandExecutor;
    /**
     * Queue name given to a current job whose XML names no queue or names "?"; read only at the
     * end of parseCurrentJobs.
     */
    private String defaultQueue;
    
    public JobParser(CommandExecutor commandExecutor, String defaultQueue)
    {
        this.commandExecutor = commandExecutor;
        this.defaultQueue = defaultQueue;
    }

    /**
     * Returns one Job per distinct job number in the user's accounting history, in the order first
     * seen. An IOException or CommandExecutionException is printed, and the jobs parsed up to that
     * point are returned. CommandNotFoundException, whether raised by this output or by any
     * parseJob call, propagates to the caller. queues and pe_list are only passed through to
     * parseJob for name lookup.
     */
    public List<Job> parseAllUserJobs(User user, List<Queue> queues, List<ParallelEnvironment> pe_list) throws CommandNotFoundException
    {
        List<Job> jobs = new ArrayList<Job>();
        List<String> jobIds = new ArrayList<String>();
        String line;
        Process p = null;
        
        try
        {
            // The pipe needs a shell, so the user name goes through shellQuote; grep keeps only
            // the lines that contain "jobnumber".
            p = commandExecutor.executeMasterShell(Paths.QACCT + " -o " + shellQuote(user.getUsername()) + " -j | grep jobnumber");
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            
            while((line = reader.readLine()) != null)
            {
                // A missing binary shows up as shell text in the output stream and not as an
                // exception, so it is detected by matching the text and rethrown; the finally block
                // below then destroys the process.
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }

                // Splitting on runs of whitespace turns "jobnumber    42" into ["jobnumber",
                // "42"], so tokens[1] is the id; a line with leading spaces would give an empty
                // tokens[0] and move the id to tokens[2].
                String[] tokens = line.split("(\\s+)");
                
                if(tokens.length >= 2 && !jobIds.contains(tokens[1]))
                {
                    // Each job id costs one more qacct run, so N jobs mean N+1 shell commands; a
                    // job that appears several times in accounting (an array job has one record
                    // per task) is added once.
                    jobIds.add(tokens[1]);
                    Job job = parseJob(tokens[1], user, queues, pe_list);
                    jobs.add(job);    
                }             
            }
            
            reader.close();
            input.close();
            
            // The finally block destroys the process again and also covers the exception paths,
            // where this line is not reached.
            p.destroy();
            
            return jobs;
        }
        catch (CommandExecutionException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } 
        finally
        {
            if(p != null)
            {
                p.destroy();
            }
        }

        // Reached only after a caught exception, and returns the partial list.
        return jobs;
    }
    
    /**
     * Same flow and error handling as parseAllUserJobs, except that jobs_last_days is passed to -d
     * to limit the listing. Because it is an int, the count is added to the command without
     * shellQuote.
     */
    public List<Job> parseUserJobsDaysFromNow(User user, List<Queue> queues, List<ParallelEnvironment> pe_list, int jobs_last_days) throws CommandNotFoundException
    {
        List<Job> jobs = new ArrayList<Job>();
        List<String> jobIds = new ArrayList<String>();
        String line;
        Process p = null;
        
        try
        {
            p = commandExecutor.executeMasterShell(Paths.QACCT + " -o " + shellQuote(user.getUsername()) + " -d " + jobs_last_days + " -j | grep jobnumber");
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            
            while((line = reader.readLine()) != null)
            {
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }
                
                String[] tokens = line.split("(\\s+)");
                
                // Deduplicates by id as in parseAllUserJobs, so an id that appears twice costs no
                // second per-job query.
                if(tokens.length >= 2 && !jobIds.contains(tokens[1]))
                {
                    jobIds.add(tokens[1]);
                    Job job = parseJob(tokens[1], user, queues, pe_list);
                    jobs.add(job);    
                }             
            }
            
            reader.close();
            input.close();
            
            p.destroy();
            
            return jobs;
        }
        catch (CommandExecutionException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } 
        finally
        {
            if(p != null)
            {
                p.destroy();
            }
        }

        return jobs;
    }
    
    /**
     * Returns one CurrentJob per job_list element in the Paths.QSTAT XML, covering all users
     * ('*'). Unlike the user-job methods, every checked failure is printed and rethrown as
     * RuntimeException, including an XML parse error. Callers therefore get either the full list
     * or an exception, never a partial list.
     */
    public List<CurrentJob> parseCurrentJobs() throws CommandNotFoundException
    {
        List<CurrentJob> jobs = new ArrayList<CurrentJob>();
        String line;
        Process p = null;
        
        try
        {
            /*Check first for errors*/
            
            // '-r' ask for resource
            // '-ext' extra fields (priority)

            p = commandExecutor.executeMasterShell(Paths.QSTAT + " -u '*' " + " -ext -urg -r -xml ");
            
            // The first run is read only to look for a "command not found" line; that text would
            // otherwise reach the XML parser, which cannot parse it.
            InputStream input = p.getInputStream();
        	BufferedReader reader = new BufferedReader(new InputStreamReader(input));    
            
            while((line = reader.readLine()) != null)
            {
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }                
            }
            reader.close();
            p.destroy();
            
            // The second run gives a fresh stream for the DOM parser, so the job list comes from a
            // later snapshot than the one that was checked; the first process is closed and
            // destroyed first.
            p = commandExecutor.executeMasterShell(Paths.QSTAT + " -u '*' " + " -ext -urg -r -xml ");
            
            input = p.getInputStream();
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature on, any input that carries a DOCTYPE makes parse throw
            // SAXException, which is rethrown as RuntimeException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setIgnoringElementContentWhitespace(true);

            DocumentBuilder builder = factory.newDocumentBuilder();
            // Parses directly from the process stream, so the XML is read before any job is built.
            Document doc = builder.parse(input);
                        
            // Merges adjacent text nodes, so each field value below can be read as a single first
            // child.
            doc.getDocumentElement().normalize();
            
            // Matches job_list elements at any depth; each one becomes one CurrentJob, in document
            // order.
            NodeList jobnodelist = doc.getElementsByTagName("job_list");            

            for (int i = 0; i < jobnodelist.getLength(); i++)
            {
                Node jobnode = jobnodelist.item(i);                
                
                CurrentJob job = new CurrentJob();
                
                // Children are matched by element name, so whitespace text nodes and unlisted
                // elements fall through every branch. An element with no child (an empty element)
                // is skipped by the item(0) null checks.
                NodeList childnodes = jobnode.getChildNodes();    
                
                for(int j=0; j<childnodes.getLength(); j++)
                {
                	Node node = childnodes.item(j);
                	
                	if(node.getNodeName().equals("JB_job_number"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			job.setJobId(node.getChildNodes().item(0).getNodeValue());
                		}
            		}
                	else if(node.getNodeName().equals("JAT_prio"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			try
                			{
                				// A non-numeric priority is ignored and the priority stays unset;
                				// slots below follows the same rule.
                				job.setPriority(Double.parseDouble(node.getChildNodes().item(0).getNodeValue()));
                			}
                			catch (NumberFormatException e) {}
                		}
            		}
                	else if(node.getNodeName().equals("JB_name"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			job.setJobname(node.getChildNodes().item(0).getNodeValue());
                		}
            		}
                	else if(node.getNodeName().equals("JB_owner"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			job.setUsername(node.getChildNodes().item(0).getNodeValue());
                		}
            		}
                	else if(node.getNodeName().equals("state"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			String state = node.getChildNodes().item(0).getNodeValue();
                			
                			// String.matches must match the whole state, so "qw" becomes PENDING
                			// while "Eqw" falls through to ERROR. A state found in none of the
                			// five lists, such as "hr", leaves the status unset.
                			if(state.matches("(qw|hqw|hRwq)"))
                			{
                				job.setStatus(CurrentJob.PENDING);
                			}
                			else if(state.matches("(r|t|Rr|Rt)"))
                			{
                				job.setStatus(CurrentJob.RUNNING);
                			}
                			else if(state.matches("(s|ts|S|tS|T|tT|Rs|Rts|RS|RtS|RT|RtT)"))
                			{
                				job.setStatus(CurrentJob.SUSPENDED);
                			}
                			else if(state.matches("(Eqw|Ehqw|EhRqw)"))
                			{
                				job.setStatus(CurrentJob.ERROR);
                			}
                			else if(state.matches("(dr|dt|dRr|dRt|ds|dS|dT|dRs|dRS|dRT)"))
                			{
                				job.setStatus(CurrentJob.DELETED);
                			}
                		}
            		}
                	else if(node.getNodeName().equals("JB_submission_time"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			String sub_time = node.getChildNodes().item(0).getNodeValue();
                			
                			// A value in the form date "T" time is rejoined with a space to fit
                			// the pattern below; a value with no "T" is parsed as it is. One that
                			// still fails to parse leaves the field unset.
                			String[] tokens = sub_time.split("T");
                			if(tokens.length>1)
                			{
                				sub_time=tokens[0]+" "+tokens[1];
                			}
                			
                			try
                			{
                    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    			// parse reads from the start and may stop before the end, so text
                    			// after the seconds, such as a zone suffix, does not make it fail.
                    			Date parsedDate = dateFormat.parse(sub_time);
                    			Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
                    			
                				job.setStart_time(timestamp);
                				
                			}
                			catch(ParseException e){}
                		}
            		}
                	else if(node.getNodeName().equals("JAT_start_time"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			// Same rewrite and parse as JB_submission_time; both branches write
                			// the start time, so when both elements are present, the one later in
                			// the XML is kept.
                			String start_time = node.getChildNodes().item(0).getNodeValue();
                			
                			String[] tokens = start_time.split("T");
                			if(tokens.length>1)
                			{
                				start_time=tokens[0]+" "+tokens[1];
                			}
                			
                			try
                			{
                    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    			Date parsedDate = dateFormat.parse(start_time);
                    			Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
                    			
                				job.setStart_time(timestamp);
                				
                			}
                			catch(ParseException e){}
                		}
            		}
                	else if(node.getNodeName().equals("queue_name"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			String queue_name = node.getChildNodes().item(0).getNodeValue();
                			
                			// Keeps the part before "@", so "q1@node1" becomes "q1"; a name with
                			// no "@" is kept whole.
                			queue_name = queue_name.split("@")[0];
                			
                			job.setQueue_name(queue_name);
                		}
            		}
                	else if(node.getNodeName().equals("slots"))
            		{
                		if(node.getChildNodes().item(0) != null)
                		{
                			try
                			{
                				job.setSlots(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
                			}
                			catch (NumberFormatException e) {}
                		}
            		}
                	else if(node.getNodeName().equals("master_hard_req_queue"))
            		{
                		// Used only while no usable queue is known, so a queue_name element
                		// earlier in the XML wins; a queue_name that comes later overwrites this
                		// value.
                		if(job.getQueue_name()==null || job.getQueue_name().equals("?"))
                		{
	                		if(node.getChildNodes().item(0) != null)
	                		{
	                			job.setQueue_name(node.getChildNodes().item(0).getNodeValue());
	                		}
                		}
            		}
                	else if(node.getNodeName().equals("hard_req_queue"))
            		{
                		if(job.getQueue_name()==null || job.getQueue_name().equals("?"))
                		{
	                		if(node.getChildNodes().item(0) != null)
	                		{
	                			job.setQueue_name(node.getChildNodes().item(0).getNodeValue());
	                		}
                		}
            		}
                	// Missing interactive
            		// Missing pe_slots
                }
            	
            	// Runs after all children are read, so the default replaces only a queue that is
            	// still missing or "?".
            	if(job.getQueue_name()==null || job.getQueue_name().equals("?"))
            	{
            		job.setQueue_name(defaultQueue); //assign default queue
            	}
                    
                jobs.add(job);
            }
                        
            input.close();
            
            p.destroy();
            
            return jobs;
            
        }
        catch (CommandExecutionException e)
        {
            e.printStackTrace();
            // Wrapped as unchecked, so these exceptions do not appear in the throws clause;
            // finally still destroys whichever process p holds at that point.
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        } 
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            if(p != null)
            {
                p.destroy();
            }
        }
    }
        
    /**
     * Runs the per-job accounting query and fills a Job from its "key value" lines. Once the
     * command has started, the Job gets its id and user before any output is read, so a later
     * IOException still returns a Job with those two set. All other fields stay unset in that
     * case.
     */
    private Job parseJob(String jobnumber, User user, List<Queue> queues, List<ParallelEnvironment> pe_list) throws CommandNotFoundException
    {
        Job job = new Job();
        String line;
        Process p = null;
        
        try
        {
            // Both values are quoted, so the job number from the listing is passed as one literal
            // word.
            p = commandExecutor.executeMasterShell(Paths.QACCT + " -o " + shellQuote(user.getUsername()) + " -j " + shellQuote(jobnumber));
            InputStream input = p.getInputStream();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                           
            job.setJobId(jobnumber);
            job.setUser(user);
            
            while((line = reader.readLine()) != null)
            {            
                if(line.contains("command not found"))
                {
                    throw new CommandNotFoundException(line);
                }
                
                String[] tokens = line.split("(\\s+)");
                
                // A line with one token, such as a key with an empty value, is skipped.
                if(tokens.length >= 2)
                {
                    // case values are indices into the field list of getJobField
                    switch(getJobField(tokens[0]))
                    {
                        case 1: // jobname
                            job.setJobname(tokens[1]);
                            break;
                            
                        case 2: // priority
                            try
                            {
                                // A non-integer value leaves priority unset; the numeric fields
                                // below use the same catch-and-skip rule.
                                int priority = Integer.parseInt(tokens[1]);
                                job.setPriority(priority);
                            }
                            catch (NumberFormatException e) {}                            
                            break;    
                            
                        case 3: // qsub_time
                            // Tokens from index 1 on are rejoined with single spaces, which
                            // collapses a double space before a one-digit day so that it matches
                            // "d". The trailing space does no harm because parse can stop early.
                            String aux = "";
                            for (int i = 1; i < tokens.length; i++)
                            {
                               aux += tokens[i] + " ";
                            }
                            
                            try
                            {
                    			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US);
                    			Date parsedDate = dateFormat.parse(aux);
                    			Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
                    			
                				job.setSubmission_time(timestamp);
                				
                			}
                			catch(ParseException e){}
                            
                            break;    
                                   
                        case 4: // start_time
                            String aux1 = "";
                            for (int i = 1; i < tokens.length; i++)
                            {
                               aux1 += tokens[i] + " ";
                            }
                            
                            try
                            {
                    			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US);
                    			Date parsedDate = dateFormat.parse(aux1);
                    			Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
                    			
                				job.setStart_time(timestamp);
                				
                			}
                			catch(ParseException e){}
                            
                            break;    
                                
                        case 5: // end_time
                            String aux2 = "";
                            for (int i = 1; i < tokens.length; i++)
                            {
                               aux2 += tokens[i] + " ";
                            }
                            
                            try
                            {
                    			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US);
                    			Date parsedDate = dateFormat.parse(aux2);
                    			Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
                    			
                				job.setEnd_time(timestamp);
                				
                			}
                			catch(ParseException e){}
                            
                            break;    
                         
                        case 0: // qname
                            // Matched by exact name, and the first match wins; a name not found in
                            // queues leaves the queue unset.
                            for(Queue queue:queues)
                            {
                                if(queue.getName().equals(tokens[1]))
                                {
                                    job.setQueue(queue);
                                    break;
                                }
                            }
                            
                            break;
                            
                        case 6: // granted_pe
                            String pe_name = tokens[1];
                        
                            // NONE sets the PE explicitly to null, and this break leaves the
                            // switch, skipping the lookup; an unknown name instead leaves the PE
                            // unset.
                            if(pe_name.equals("NONE"))
                            {
                                job.setPe(null);
                                break;
                            }
                            
                            for(ParallelEnvironment pe:pe_list)
                            {
                                if(pe.getName().equals(pe_name))
                                {
                                    job.setPe(pe);
                                    break;
                                }
                            }               

                            break;
                            
                        case 7: // slots
                            try
                            {
                                int slots = Integer.parseInt(tokens[1]);
                                job.setSlots(slots);
                            }
                            catch (NumberFormatException e) {}                            
                            break;    
                            
                        case 8: // exit_status
                            try
                            {
                                int exit_status = Integer.parseInt(tokens[1]);
                                job.setExit_status(exit_status);
                            }
                            catch (NumberFormatException e) {}                            
                            break;
                            
                        case 9: // ru_utime
                            try
                            {
                                // Float.parseFloat accepts decimal values such as "0.25", unlike
                                // the integer fields above.
                                float utime = Float.parseFloat(tokens[1]);
                                job.setUtime(utime);
                            }
                            catch (NumberFormatException e) {}                            
                            break;
                            
                        case 10: // ru_stime
                            try
                            {
                                float stime = Float.parseFloat(tokens[1]);
                                job.setStime(stime);
                            }
                            catch (NumberFormatException e) {}                           
                            break;
                            
                        case 11: // cpu
                            try
                            {
                                float cputime = Float.parseFloat(tokens[1]);
                                job.setCputime(cputime);
                            }
                            catch (NumberFormatException e) {}                         
                            break;
                    }
                }
            }
            
            reader.close();
            input.close();
            p.destroy();
            
            return job;
        }
        catch (CommandExecutionException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }  
        finally
        {
            if(p != null)
            {
                p.destroy();
            }
        }
        
        // Reached only after a caught exception.
        return job;
    }
    
    private static String shellQuote(String value)
    {
        // Wraps the value in single quotes and turns each inner ' into '\'' (close, escaped quote,
        // reopen), so a'b becomes 'a'\''b' and the shell reads it as one literal word.
        return "'" + value.replace("'", "'\\''") + "'";
    }
    
    /**
     * Maps a key to its index in job_fields, which is the number parseJob's switch uses; an
     * unknown key returns -1, which no case handles, so that line is ignored.
     */
    private int getJobField(String token)
    {
        // This order defines the case numbers in parseJob, so inserting or reordering a name means
        // renumbering those cases.
        String job_fields[] = {"qname", "jobname", "priority", "qsub_time", "start_time", "end_time", "granted_pe", "slots", "exit_status", "ru_utime", "ru_stime", "cpu"};
        
        for(int i=0; i<job_fields.length; i++)
        {
            if(token.equals(job_fields[i]))
            {
                return i;
            }
        }
        
        return -1;
    }
}
