/*
 * Checks the TORQUE integration end to end: a factory-built RMSInterface syncs queues, hosts,
 * finished and current jobs and status logs into the database, and the test reads them back
 * through the DAOs. Two tests feed a HostParser fixed pbsnodes output from StubCluster.printing.
 * One shows that a missing command and a failed connection surface as exceptions. The other shows
 * which queues each host is given. Every test starts from an emptied schema and a reset
 * StubCluster, so the counts asserted are exact.
 */
package impl.evterio.integration.rms.torque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evterio.infrastructure.Factories;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.integration.rms.RMSInterface;
import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.Job;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.model.User;
import com.evterio.persistence.PersistenceFactory;

import impl.evterio.integration.StubCluster;
import impl.evterio.persistence.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TORQUEInterfaceTest {

    /**
     * The same persistence factory the sync writes through, so reads here see what sync stored.
     */
    private PersistenceFactory db = Factories.persistence;

    @Before
    public void setUp() throws Exception {
        // Clearing tables before resetting the stub leaves each test with no rows from an earlier
        // test and fresh stub state.
        TestDatabase.clear();
        StubCluster.reset();
    }

    @Test
    public void syncStoresQueuesHostsUsersAndJobsFromTheMaster() throws Exception {
        // masterNodeLocation=local (stubs/conf): qstat and the accounting file run through sh -c.
        RMSInterface rms = new TORQUEFactory().createRMSInterface();
        // Syncing twice checks that a repeated sync does not duplicate rows or add job times
        // again: the host, job and user counts and alice's utime below would grow otherwise.
        rms.sync();
        rms.sync();

        List<String> queues = new ArrayList<String>();
        for (Queue q : db.createQueueDAO().findAll()) {
            queues.add(q.getName() + " " + q.getPriority() + " " + q.getMax_walltime() + " " + q.isEnabled());
        }
        // Sorted so the assertion does not depend on the order findAll returns.
        java.util.Collections.sort(queues);
        assertEquals("[batch 10 48:00:00 true, gpu 20 24:00:00 true]", queues.toString());

        Host node01 = db.createHostDAO().find("node01");
        // Raw status codes as stored for each host, compared without interpreting them.
        assertEquals(3, node01.getStatus());
        QueueResourceUsage usage = node01.getQueues_resource_usages().get(0);
        assertEquals("batch 8", usage.getQueue_name() + " " + usage.getSlots());
        assertEquals(0, db.createHostDAO().find("node03").getStatus());
        assertEquals(3, db.createHostDAO().findAll().size());

        // Today's accounting file: four ended jobs; users get their passwd names and job times once.
        assertEquals(4, db.createJobDAO().findAll().size());
        Job mpi = db.createJobDAO().find("1004.master");
        assertEquals("batch alice 0", mpi.getQueue_name() + " " + mpi.getUsername() + " " + mpi.getExit_status());
        assertTrue(mpi.getEnd_time().after(mpi.getStart_time()));
        assertEquals(1, db.createJobDAO().find("1003.master").getExit_status());
        User alice = db.createUserDAO().find("alice");
        assertEquals("Alice Example", alice.getFullname());
        // alice's utime is exactly the sum of her two jobs, 1001 and 1004, so the second sync did
        // not add them a second time.
        assertEquals(db.createJobDAO().find("1001.master").getUtime() + mpi.getUtime(), alice.getUtime(), 0.001);
        assertEquals(3, db.createUserDAO().findAll().size());

        // qstat -a: three running jobs and the waiting one, which has no start time.
        assertEquals(4, db.createCurrentJobDAO().findAll().size());
        CurrentJob waiting = db.createCurrentJobDAO().find("2003.master");
        assertEquals("batch carol 0", waiting.getQueue_name() + " " + waiting.getUsername() + " " + waiting.getStatus());
        assertEquals(1, db.createCurrentJobDAO().find("2004.master").getStatus());
        // 4 queue logs and 6 host logs fit one row per queue and per host on each of the two
        // syncs: 2 × 2 and 3 × 2.
        assertEquals(4, db.createQueueStatusLogDAO().findAll().size());
        assertEquals(6, db.createHostStatusLogDAO().findAll().size());
    }

    @Test
    public void pbsnodesFailuresReachTheCaller() throws Exception {
        List<Queue> queues = Arrays.asList(new Queue("batch"));
        // The "command not found" text must map to CommandNotFoundException rather than being
        // parsed as node data.
        HostParser missing = new HostParser(StubCluster.printing("-bash: pbsnodes: command not found"), null, null, null, 0, 120, 120);
        assertThrows(CommandNotFoundException.class, () -> missing.parseHosts(queues));
        HostParser down = new HostParser(StubCluster.printing("pbsnodes: cannot connect to server master, error=111 (Connection refused)"),
                null, null, null, 0, 120, 120);
        // Any other pbsnodes error text must still throw; RuntimeException also accepts
        // subclasses.
        assertThrows(RuntimeException.class, () -> down.parseHosts(queues));
    }

    @Test
    public void pbsnodesHostsServeTheQueuesWhosePropertiesTheyHave() throws Exception {
        // conf/torque_configuration.properties (stubs/conf): queue gpu takes hosts of property gpu2.
        String xml = "<Data><Node><name>node01</name><state>down</state><properties>gpu</properties></Node>"
                + "<Node><name>node02</name><state>down</state><properties>fast,gpu2</properties></Node></Data>";
        List<String> usages = new ArrayList<String>();
        // Both nodes are down, yet each is still given queue batch; only node02 gets gpu, because
        // its property list holds gpu2, while node01's plain gpu does not match.
        for (Host h : new HostParser(StubCluster.printing(xml), null, null, null, 0, 120, 120)
                .parseHosts(Arrays.asList(new Queue("batch"), new Queue("gpu")))) {
            for (QueueResourceUsage u : h.getQueues_resource_usages()) {
                usages.add(h.getName() + ":" + u.getQueue_name());
            }
        }
        // Entries come in host order, then queue order within a host.
        assertEquals("[node01:batch, node02:batch, node02:gpu]", usages.toString());
    }
}
