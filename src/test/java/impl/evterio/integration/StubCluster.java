package impl.evterio.integration;

import com.evterio.integration.command.CommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the stand-in cluster of stubs/, whose state folder the tests get in
 * $EVTERIO_STUB_STATE.
 */
public class StubCluster {

    /** Back to stubs/cluster.json with every host in its described power state. */
    public static void reset() throws Exception {
        // With ignore_errors set to True, a missing state folder raises no error, so reset works
        // before any state exists or twice in a row.
        run("import shutil; shutil.rmtree(os.environ['EVTERIO_STUB_STATE'], True)");
    }

    /**
     * Changes the state copy of the description: the python statements see it as c, and the
     * stand-ins' helpers as s.
     */
    public static void edit(String statements) throws Exception {
        // Statements are joined with newlines at module level, so each one must start at column 0,
        // and each may span several lines.
        run("c = s.load()\n" + statements + "\ns._write(os.path.join(s.state_dir(), 'cluster.json'), json.dumps(c))");
    }

    /** A master on which every command prints OUTPUT, e.g. an error instead of what was asked. */
    public static CommandExecutor printing(final String output) {
        return new CommandExecutor() {
            public Process executeMasterShell(String... command) throws CommandExecutionException {
                return executeMaster(command);
            }

            public Process executeMaster(String... command) throws CommandExecutionException {
                try {
                    // printf with "%s\n" prints OUTPUT as given, without reading any % or
                    // backslash in it as a format; the command that was asked for is ignored.
                    return new ProcessBuilder("printf", "%s\\n", output).start();
                } catch (IOException e) {
                    throw new CommandExecutionException(e.getMessage());
                }
            }
        };
    }

    private static void run(String statements) throws Exception {
        // stubs/lib is a relative path, so the tests must run with the project root as the working
        // directory.
        String script = "import json, os, sys\nsys.path.insert(0, 'stubs/lib')\nimport stubcommon as s\n" + statements;
        Process p = new ProcessBuilder("python3", "-c", script).inheritIO().start();
        // On timeout, waitFor returns false and exitValue is never called, since exitValue throws
        // for a process still running.
        if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IllegalStateException("stub cluster edit failed: " + statements);
        }
    }
}
