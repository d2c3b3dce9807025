/*
 * Checks the host and MAC lookups against the StubCluster after a reset. The host lookup reads
 * node01's CPU frequency over SSH and parses coprocessor fields from canned micinfo text run
 * locally. The MAC lookup resolves node01's address through the local executor.
 */
package impl.evterio.integration.infoLookup;

import static org.junit.Assert.assertEquals;

import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.model.MIC;

import impl.evterio.integration.StubCluster;
import impl.evterio.integration.command.LocalCommandExecutor;
import impl.evterio.integration.command.SSHCommandExecutor;

import org.junit.Before;
import org.junit.Test;

public class InfoLookupTest {

    @Before
    public void setUp() throws Exception {
        StubCluster.reset();
    }

    @Test
    public void hostLookupReadsTheCpuFrequencyAndTheMicCoreFields() throws Exception {
        // The first CPU of node01 reports 2000 MHz.
        assertEquals(2000, new HostInfoLookup(new SSHCommandExecutor()).getHostCPUInfo("node01").get(0).getMhz());

        // micinfo as on a node with one coprocessor, through the lookup's own sed.
        HostInfoLookup mics = new HostInfoLookup(new SSHCommandExecutor() {
            // Instead of reaching the host, the lookup's command runs locally after a shell
            // function named micinfo is defined. The lookup's own pipeline then parses the canned
            // text.
            public Process executeHost(String hostname, String... commands) throws CommandExecutionException {
                return new LocalCommandExecutor().executeMasterShell("micinfo() { printf '"
                        + "Device No: 0, Device Name: mic0\\n\\tCores\\n\\t\\tTotal No of Active Cores : 57\\n"
                        + "\\t\\tFrequency\\t\\t : 1100000 kHz\\n\\tThermal\\n\\t\\tDie Temp\\t\\t : 55 C\\n"
                        + "\\tGDDR\\n\\t\\tGDDR Size\\t\\t : 5952 MB\\n\\t\\tGDDR Frequency\\t\\t : 2500000 kHz\\n'; };",
                        commands[0]);
            }
        });
        MIC mic = mics.getHostMICsInfo("node01").get(0);
        // Frequency, temperature and memory keep their units, so these fields hold the text after
        // each colon rather than numbers.
        assertEquals("0 mic0 57 1100000 kHz 55 C 5952 MB", mic.getId() + " " + mic.getModel_name() + " "
                + mic.getActive_cores() + " " + mic.getFrequency() + " " + mic.getTemp() + " " + mic.getMemory());
    }

    @Test
    public void macLookupFindsAHostThatItsPingPutInTheArpCache() throws Exception {
        assertEquals("02:00:00:00:00:01", new MACInfoLookup(new LocalCommandExecutor()).getHostMACAddress("node01"));
    }
}
