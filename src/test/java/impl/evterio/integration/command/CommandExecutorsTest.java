/*
 * Runs each command executor against the StubCluster after a reset before every test. One test
 * checks that executors return the whole output of a command printing the numbers 1 to 100000. The
 * other checks that a command missing on the master shows up as text on the process output.
 */
package impl.evterio.integration.command;

import static org.junit.Assert.assertTrue;

import impl.evterio.integration.StubCluster;

import org.junit.Before;
import org.junit.Test;

/**
 * The executors against the stand-ins of stubs/bin (ssh, plink, and the master "master").
 */
public class CommandExecutorsTest {

    @Before
    public void setUp() throws Exception {
        StubCluster.reset();
    }

    /**
     * Reads the process's standard output through to its end.
     */
    private static String output(Process p) throws Exception {
        return new String(p.getInputStream().readAllBytes());
    }

    /**
     * The timeout fails the test rather than letting it hang if output larger than the pipe buffer
     * blocks an executor.
     */
    @Test(timeout = 60000)
    public void executorsThatWaitForTheCommandReturnOutputLargerThanThePipe() throws Exception {
        String seq = "seq 1 100000";
        // endsWith checks the final line, so output cut short fails the assertion.
        assertTrue(output(new LocalCommandExecutor().executeMaster("seq", "1", "100000")).endsWith("\n100000\n"));
        assertTrue(output(new SSHCommandExecutor("master").executeMaster(seq)).endsWith("\n100000\n"));
        assertTrue(output(new SSHCommandExecutor().executeHost("node01", seq)).endsWith("\n100000\n"));
        assertTrue(output(new PlinkCommandExecutor("evterio", "secret", "master").executeMasterShell(seq)).endsWith("\n100000\n"));
        assertTrue(output(new PlinkCommandExecutor("evterio", "secret").executeHost("node01", seq)).endsWith("\n100000\n"));
    }

    @Test
    public void aCommandMissingOnTheMasterShowsOnTheOutput() throws Exception {
        assertTrue(output(new SSHCommandExecutor("master").executeMaster("nosuchtool")).contains("nosuchtool: not found"));
        assertTrue(output(new PlinkCommandExecutor("evterio", "secret", "master").executeMaster("nosuchtool")).contains("nosuchtool: not found"));
    }
}
