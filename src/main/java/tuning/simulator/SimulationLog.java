/*
 * Writes cluster state as semicolon-separated rows: the constructor creates or empties the file
 * and writes the header, then each log call reopens it in append mode, adds one row and closes it.
 */
package tuning.simulator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;

public class SimulationLog {

	private String pathname;
	private BufferedWriter writer;
	
	public SimulationLog(String pathname) {		
		
		// For example, "out/run1" becomes "out/run1.csv".
		this.pathname=pathname+".csv";
		try {
			File log = new File(this.pathname);
			// The parent folder is made as needed; a bare file name goes in the working
			// directory.
			log.getAbsoluteFile().getParentFile().mkdirs();
			// Without the append flag, any earlier file at this path is truncated.
			writer = new BufferedWriter(new FileWriter(log));
			
			writer.write("time; usedSlots; slots; requestedSlots");
            writer.newLine();
            
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void log(Timestamp time, int usedSlots, int slots, int requestedSlots)
	{
		try {
	        // Closing after each row flushes it to disk; I/O errors are only printed, so the
	        // caller keeps running.
	        writer = new BufferedWriter(new FileWriter(new File(this.pathname), true));
	        writer.write(time+ ";" + usedSlots+ ";" + slots + ";" + requestedSlots);
	        writer.newLine();
	        writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

}
