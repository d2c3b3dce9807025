/*
 * Exercises the Grid Engine interface against the StubCluster and the test database, both cleared
 * before each test. A full sync must store queues with their parallel environments, hosts with
 * hardware and usage, users, finished and current jobs, and status logs. A second sync after
 * editing the cluster must move the ended job and record node02 going off. The job parser must
 * list an array job once, and a failing qhost must raise an exception.
 */
package impl.evterio.integration.rms.oge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.evterio.infrastructure.Factories;
import com.evterio.integration.rms.RMSInterface;
import com.evterio.model.CurrentJob;
import com.evterio.model.Host;
import com.evterio.model.HostStatusLog;
import com.evterio.model.Job;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.model.QueueResourceUsage;
import com.evterio.model.User;
import com.evterio.persistence.PersistenceFactory;

import impl.evterio.integration.StubCluster;
import impl.evterio.integration.command.LocalCommandExecutor;
import impl.evterio.persistence.TestDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class SGEInterfaceTest {

    private PersistenceFactory db = Factories.persistence;

    @Before
    public void setUp() throws Exception {
        TestDatabase.clear();
        StubCluster.reset();
    }

    @Test
    public void syncStoresTheClusterAndASecondSyncFollowsItsChanges() throws Exception {
        RMSInterface rms = Factories.rms.createRMSInterface();
        rms.sync();

        // A TreeMap keyed by name and slot count, with each environment list sorted, gives a fixed
        // string whatever order the DAO returns rows in.
        TreeMap<String, List<String>> queues = new TreeMap<String, List<String>>();
        for (Queue q : db.createQueueDAO().findAll()) {
            List<String> pes = new ArrayList<String>();
            for (ParallelEnvironment pe : q.getPe_list()) {
                pes.add(pe.getName() + "/" + pe.getType());
            }
            java.util.Collections.sort(pes);
            queues.put(q.getName() + ":" + q.getSlots(), pes);
        }
        assertEquals("{batch:8=[mpi/2, smp/1], gpu:4=[smp/1]}", queues.toString());

        Host node01 = db.createHostDAO().find("node01");
        // node01 is executing, status 3, after the first sync, while node03 is off.
        assertEquals(3, node01.getStatus());
        assertEquals("02:00:00:00:00:01", node01.getMAC_address());
        assertEquals(" Intel(R) Xeon(R) CPU E5-2640 v2 @ 2.00GHz", node01.getCpus().get(0).getModel_name());
        // RAM is compared within 0.1 GB.
        assertEquals(31.4, node01.getRam_gb(), 0.1);
        QueueResourceUsage usage = node01.getQueues_resource_usages().get(0);
        // node01's batch usage: 8 slots, 5 of them used.
        assertEquals("batch 8 5", usage.getQueue_name() + " " + usage.getSlots() + " " + usage.getSlots_used());
        assertEquals(2, db.createHostDAO().find("node02").getGpus().size());
        assertEquals(0, db.createHostDAO().find("node03").getStatus());

        User alice = db.createUserDAO().find("alice");
        assertEquals("Alice Example", alice.getFullname());
        assertEquals(3, db.createUserDAO().findAll().size());
        Job mpi = db.createJobDAO().find("1004");
        assertEquals("batch alice mpi 16", mpi.getQueue_name() + " " + mpi.getUsername() + " " + mpi.getPe().getName() + " " + mpi.getSlots());
        assertEquals(4, db.createJobDAO().findAll().size());
        CurrentJob waiting = db.createCurrentJobDAO().find("2003");
        // Job 2003 is waiting: 20 slots in batch, status 0.
        assertEquals("batch 20 0", waiting.getQueue_name() + " " + waiting.getSlots() + " " + waiting.getStatus());
        assertEquals(4, db.createCurrentJobDAO().findAll().size());
        // The first sync writes two queue status logs and three host status logs, matching the two
        // queues and three hosts.
        assertEquals(2, db.createQueueStatusLogDAO().findAll().size());
        assertEquals(3, db.createHostStatusLogDAO().findAll().size());

        // Job 2004 ends on node02 and node02 goes off.
        StubCluster.edit("j = [j for j in c['current_jobs'] if j['id'] == '2004'][0]\n"
                + "c['current_jobs'].remove(j)\n"
                + "j.update(ended_min_ago=1, exit_status=0, utime=10.0, stime=1.0)\n"
                + "c['finished_jobs'].append(j)\n"
                + "s.host(c, 'node02')['power'] = 'off'");
        // The edit moves job 2004 into the finished jobs with an exit status and CPU times, and
        // sets node02's power off.
        rms.sync();

        assertNull(db.createCurrentJobDAO().find("2004"));
        assertEquals(3, db.createCurrentJobDAO().findAll().size());
        // After the second sync, 2004 is gone from the current jobs but is kept as a job of the
        // gpu queue.
        assertEquals("gpu", db.createJobDAO().find("2004").getQueue_name());
        assertEquals(0, db.createHostDAO().find("node02").getStatus());
        HostStatusLog last = db.createHostStatusLogDAO().findLastHostLog("node02");
        assertEquals(0, last.getStatus());
        // The second sync adds exactly one host status log, the off entry for node02.
        assertEquals(4, db.createHostStatusLogDAO().findAll().size());
    }

    @Test
    public void anArrayJobIsListedOnceThoughQacctHasARecordPerTask() throws Exception {
        // Setting tasks to 3 on finished job 1002 gives it three accounting records.
        StubCluster.edit("[j for j in c['finished_jobs'] if j['id'] == '1002'][0]['tasks'] = 3");
        User bob = new User();
        bob.setUsername("bob");
        JobParser parser = new JobParser(new LocalCommandExecutor(), "batch");
        List<Queue> queues = Collections.emptyList();
        List<ParallelEnvironment> pes = Collections.emptyList();

        // Both the listing of all jobs and the listing of the last seven days must return that one
        // job.
        assertEquals(1, parser.parseAllUserJobs(bob, queues, pes).size());
        assertEquals(1, parser.parseUserJobsDaysFromNow(bob, queues, pes, 7).size());
    }

    @Test
    public void aHostIsNotReportedIdleWhenQhostFails() throws Exception {
        // The qmaster does not answer, or qhost is missing: the controller must not power off.
        RMSInterface down = new SGEInterface(StubCluster.printing("error: commlib error: got select error (Connection refused)"),
                null, null, null, null, 7, "batch");
        // A refused connection and a missing command must each throw rather than return an answer.
        assertThrows(RuntimeException.class, () -> down.isHostRunningJob("node01"));
        RMSInterface missing = new SGEInterface(StubCluster.printing("sh: qhost: command not found"), null, null, null, null, 7, "batch");
        assertThrows(RuntimeException.class, () -> missing.isHostRunningJob("node01"));
    }
}
