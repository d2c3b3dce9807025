package impl.evterio.integration.command;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A started process whose output is read in full on creation, so the child never blocks on a full
 * pipe while an executor waits for its exit; the caller then reads that output from memory.
 */
public class DrainedProcess extends Process {

	private Process process;
	private InputStream output;

	/**
	 * Reads standard output until it closes, normally when the child exits, and keeps all of it in
	 * memory. Nothing written to stdin after this reaches the child.
	 */
	public DrainedProcess(Process process) throws IOException {
		this.process = process;
		this.output = new ByteArrayInputStream(process.getInputStream().readAllBytes());
	}

	public InputStream getInputStream() {
		return output;
	}

	public OutputStream getOutputStream() {
		return process.getOutputStream();
	}

	/**
	 * Returns the wrapped stream directly, because only standard output is read at construction.
	 */
	public InputStream getErrorStream() {
		return process.getErrorStream();
	}

	public int waitFor() throws InterruptedException {
		return process.waitFor();
	}

	public int exitValue() {
		return process.exitValue();
	}

	public void destroy() {
		process.destroy();
	}
}
