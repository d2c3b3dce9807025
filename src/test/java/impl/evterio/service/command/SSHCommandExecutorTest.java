package impl.evterio.service.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The web part's ssh executor against the ssh stand-in of stubs/bin and its master "master".
 */
public class SSHCommandExecutorTest {

    private static String output(Process p) throws Exception {
        // readAllBytes reads to the end of the stream, so the whole output is compared, decoded in
        // the default charset.
        return new String(p.getInputStream().readAllBytes());
    }

    @Test(timeout = 60000)
    public void masterCommandsRunOnTheMasterAndReturnAllTheirOutput() throws Exception {
        SSHCommandExecutor ssh = new SSHCommandExecutor("master");
        assertEquals("hello\n", output(ssh.executeMasterShell("echo", "hello")));
        // The long output checks that the last line arrives, and the timeout turns a hang into a
        // failure.
        assertTrue(output(ssh.executeMaster("seq 1 100000")).endsWith("\n100000\n"));
    }
}
