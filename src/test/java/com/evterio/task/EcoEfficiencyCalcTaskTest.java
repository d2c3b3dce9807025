/*
 * Checks that the eco-efficiency task turns host status logs into per-host result rows and a
 * single cluster row. Two hosts get timed status changes measured from a start about 1000 seconds
 * in the past. After the task runs, each host's cumulative time per status, reconfiguration count
 * and manufacturing cost are read back. The cluster row must hold the sums over both hosts.
 */
package com.evterio.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.model.HostResultsLog;
import com.evterio.model.HostStatusLog;
import com.evterio.model.NodeClass;
import com.evterio.model.QueueResultsLog;
import com.evterio.persistence.PersistenceFactory;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

public class EcoEfficiencyCalcTaskTest {

    private PersistenceFactory db = Factories.persistence;
    /**
     * Start is 1000 seconds before the test runs. A log at second 730 therefore leaves roughly 270
     * seconds of trailing off time for h1 up to now.
     */
    private long start = System.currentTimeMillis() - 1000 * 1000;

    @Test
    public void storesEachHostsTimesPerStatusAndTheClusterSum() throws Exception {
        TestDatabase.clear();
        NodeClass fast = new NodeClass();
        fast.setName("fast");
        fast.setServerManufacturingCostEuros(1234);
        db.createNodeClassDAO().create(fast);
        Host h1 = new Host("h1");
        h1.setNodeClass(fast);
        db.createHostDAO().create(h1);
        // h2 gets no node class, so its manufacturing cost is expected to equal that of a freshly
        // built NodeClass.
        db.createHostDAO().create(new Host("h2"));
        // h1: off 100 s, starting 60, idle 240, exec 300, shutting down 30, then off until now.
        log("h1", 0, 0);
        log("h1", 100, 1);
        log("h1", 160, 2);
        log("h1", 400, 3);
        log("h1", 700, 4);
        // The assertions expect two reconfigurations for h1. Since the cluster total is also 2,
        // h2, which has no starting or shutting-down entries, counts none.
        log("h1", 730, 0);
        // h2: idle 500 s, then executing until now.
        log("h2", 0, 2);
        log("h2", 500, 3);

        new EcoEfficiencyCalcTask().run();

        HostResultsLog r1 = db.createHostResultsLogDAO().find("h1");
        assertEquals("60 240 300 30 2", r1.getCumulative_time_starting() + " " + r1.getCumulative_time_idle() + " "
                + r1.getCumulative_time_exec() + " " + r1.getCumulative_time_shuttingDown() + " " + r1.getCumulative_reconfigurations());
        // Off time is the 100 seconds before starting plus about 270 seconds from second 730 to
        // now. The upper bound allows for the time the test itself takes to run.
        assertTrue(r1.getCumulative_time_off() >= 370 && r1.getCumulative_time_off() < 380);
        assertEquals(1234, r1.getManufacturingIndirectEnergyCost_euros(), 0);
        HostResultsLog r2 = db.createHostResultsLogDAO().find("h2");
        assertEquals(500, r2.getCumulative_time_idle());
        assertEquals(new NodeClass().getServerManufacturingCostEuros(), r2.getManufacturingIndirectEnergyCost_euros(), 0);

        List<QueueResultsLog> results = db.createQueueResultsLogDAO().findAll();
        assertEquals(1, results.size());
        QueueResultsLog cluster = results.get(0);
        assertEquals("cluster", cluster.getQueue_name());
        // Cluster idle time is h1's 240 seconds plus h2's 500 seconds.
        assertEquals(740, cluster.getCumulative_time_idle());
        assertEquals(r1.getCumulative_time_exec() + r2.getCumulative_time_exec(), cluster.getCumulative_time_exec());
        assertEquals(2, cluster.getCumulative_reconfigurations());
        // Direct energy cost is compared with a small tolerance because it is a sum of doubles.
        assertEquals(r1.getCumulativeDirectEnergyCost_Wh() + r2.getCumulativeDirectEnergyCost_Wh(),
                cluster.getCumulativeDirectEnergyCost_Wh(), 1e-6);
    }

    /**
     * Writes one status log for the host at start plus the given number of seconds.
     */
    private void log(String host, long second, int status) throws Exception {
        HostStatusLog log = new HostStatusLog();
        log.setHost_name(host);
        log.setTimestamp(new Timestamp(start + second * 1000));
        log.setStatus(status);
        db.createHostStatusLogDAO().create(log);
    }
}
