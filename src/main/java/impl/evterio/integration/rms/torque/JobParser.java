/*
 * Reads Torque job data from the master through the command executor and turns it into model
 * objects. parseJobs reads the current day's accounting file, keeps only job-end records and maps
 * each record's key=value attributes onto a Job through getJobField. parseCurrentJobs runs qstat
 * twice, once to detect a missing command and once to parse, and maps each table row onto a
 * CurrentJob by column position. parseJobs logs failures and returns what it has so far, while
 * parseCurrentJobs rethrows them.
 */
package impl.evterio.integration.rms.torque;

import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.CurrentJob;
import com.evterio.model.Job;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Parse Torque's jobs logs.
 *  
 * 
 */
public class JobParser {

	/** The command executor. */
	private CommandExecutor commandExecutor;

	/**
	 * Instantiates a new torque job parser.
	 * 
	 * @param commandExecutor
	 *            the command executor
	 */
	public JobParser(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	/**
	 * Parses the executed jobs for the current day.
	 * 
	 * @return the list of RMS jobs
	 */
	public List<Job> parseJobs() {

		List<Job> jobs = new ArrayList<Job>();

		try {

			// The accounting file is named by the current local day in yyyyMMdd form, so only
			// records written to today's file are read.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			Calendar cal = Calendar.getInstance();

			// grep keeps only lines containing ';E;', the end-of-job records, so each Job built
			// below describes a finished job.
			Process process = commandExecutor
					.executeMasterShell("cat /var/spool/torque/server_priv/accounting/"
							+ dateFormat.format(cal.getTime())
							+ " | grep ';E;' ");
			InputStream input = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					input));
			String line;

			while ((line = reader.readLine()) != null) {

				// A record splits on semicolons into date, record type, job id and the
				// space-separated attribute list; records with fewer than four fields are skipped.
				String[] fields = line.split("(;)");
				if (fields.length > 3) {

					Job job = new Job();
					job.setJobId(fields[2]);
					String[] j_fields = fields[3].split("(\\s+)");

					for (String field : j_fields) {

						// An attribute such as queue=batch gives ["queue","batch"]; a word with no
						// '=' yields one element and is ignored.
						String[] aux = field.split("=");

						if (aux.length > 1) {
							switch (this.getJobField(aux[0])) {
							case 0:
								job.setUsername(aux[1]);
								break;
							case 1:
								job.setJobname(aux[1]);
								break;
							case 2:
								job.setQueue_name(aux[1]);
								break;
							// Unlike slots and exit status, the parseLong calls in cases 3, 4 and
							// 6 are not caught locally, so a non-numeric time ends the whole loop
							// through the outer catch.
							case 3:
								// timestamps are in seconds, we need
								// milliseconds
								long sub_millis = Long.parseLong(aux[1]) * 1000;
								job.setSubmission_time(new Timestamp(sub_millis));
								break;
							case 4:
								long start_millis = Long.parseLong(aux[1]) * 1000;
								job.setStart_time(new Timestamp(start_millis));
								break;
							case 5:
								try {
									job.setSlots(Integer.parseInt(aux[1]));
								} catch (NumberFormatException e) {
								}
								break;
							case 6:
								long end_millis = Long.parseLong(aux[1]) * 1000;
								job.setEnd_time(new Timestamp(end_millis));
								break;
							case 7:
								try {
									job.setExit_status(Integer.parseInt(aux[1]));
								} catch (NumberFormatException e) {
								}
								break;
							case 8:
								try {
									// Walltime is HH:MM:SS; for 01:02:03 the sum is 3 + 2*60 +
									// 1*3600 = 3723 seconds. Any other shape leaves utime unset.
									String[] time = aux[1].split("(:)");
									if (time.length == 3) {
										long seconds = Integer
												.parseInt(time[2]);
										seconds += Integer.parseInt(time[1]) * 60;
										seconds += Integer.parseInt(time[0]) * 60 * 60;
										job.setUtime(seconds);
									}
								} catch (NumberFormatException e) {
								}
								break;
							}
						}

					}

					jobs.add(job);

				}
			}
			input.close();

		} catch (Exception e) {
			// Errors are logged to stdout and stderr and swallowed, so callers get the jobs parsed
			// before the failure, possibly none.
			System.out.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "JobsParser parseJobs error: " + e.getMessage());
			System.err.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "JobsParser parseJobs error: " + e.getMessage());
			e.printStackTrace();
		}
		return jobs;

	}

	/**
	 * Parses the current jobs.
	 * 
	 * @return the list of current jobs
	 * @throws CommandNotFoundException
	 *             if the qstat command is not found.
	 */
	public List<CurrentJob> parseCurrentJobs() throws CommandNotFoundException {

		List<CurrentJob> current_jobs = new ArrayList<CurrentJob>();
		Process process = null;

		try {

			// This first run only scans the output for a shell "command not found" message so it
			// can raise CommandNotFoundException; its output is discarded and the command is run
			// again for parsing.
			process = commandExecutor
					.executeMasterShell(" qstat -a -e | tail -n+6 ");
			InputStream input = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					input));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("command not found")) {
					throw new CommandNotFoundException(line);
				}
			}
			reader.close();
			process.destroy();
			// tail -n+6 drops the first five lines of qstat's output, its header, so each
			// remaining line is one job row.
			process = commandExecutor.executeMasterShell(" qstat -a -e | tail -n+6 ");
			input = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(
					input));

			while ((line = reader.readLine()) != null) {
				// Rows split on whitespace; only rows with more than ten columns are used, reading
				// index 5 as slots and index 9 as the state letter.
				String[] fields = line.split("\\s+");
				if (fields.length > 10) {

					CurrentJob job = new CurrentJob();
					job.setJobId(fields[0]);
					job.setUsername(fields[1]);
					job.setQueue_name(fields[2]);
					job.setJobname(fields[3]);
					try {
						// get the number of slots
						job.setSlots(Integer.parseInt(fields[5]));
					} catch (NumberFormatException e) {
					}
					// Q, T and W map to pending, R to running and S to suspended; any other state
					// leaves status at the CurrentJob default. Since contains is used, the first
					// matching branch wins.
					if (fields[9].contains("Q")
							|| fields[9].contains("T")
							|| fields[9].contains("W")) {
						job.setStatus(CurrentJob.PENDING);
					} else if (fields[9].contains("R")) {
						job.setStatus(CurrentJob.RUNNING);
					} else if (fields[9].contains("S")) {
						job.setStatus(CurrentJob.SUSPENDED);
					}

					current_jobs.add(job);

				}

			}
			input.close();

		} catch (CommandNotFoundException e) {
			throw e;
		} catch (Exception e) {
			// Other failures are logged and rethrown as RuntimeException, so unlike parseJobs no
			// partial list is returned; the finally block destroys whichever process is current.
			System.out.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "JobsParser parseCurrentJobs error: " + e.getMessage());
			System.err.println("[ERROR]["
					+ new Timestamp(new Date().getTime())
					+ "] "
					+ "JobsParser parseCurrentJobs error: " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("JobsParser parseCurrentJobs error: " + e.getMessage(), e);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return current_jobs;

	}

	/**
	 * Gets the job field. Valid Job fields are :
	 * "user" "jobname" "queue" "ctime"
	 * "start" "Resource_List.nodect" "end" "Exit_status" and
	 * "resources_used.walltime"
	 * 
	 * @param token
	 *            the token
	 * @return the job field or -1, if the field is not a valid field
	 */
	private int getJobField(String token) {
		String[] job_fields = { "user", "jobname",
				"queue", "ctime", "start", "Resource_List.nodect",
				"end", "Exit_status", "resources_used.walltime" };
		for (int i = 0; i < job_fields.length; i++) {
			// Matching uses contains, so a key maps to the first listed name it includes and the
			// array order decides which case in parseJobs runs; unmatched keys return -1 and hit
			// no case.
			if (token.contains(job_fields[i])) {
				return i;
			}
		}
		return -1;
	}

}
