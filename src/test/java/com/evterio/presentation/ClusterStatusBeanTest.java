/*
 * Tests the cluster status page bean against a database that is emptied before each test. Each
 * test writes rows through the persistence factories at offsets from one fixed instant, then calls
 * the bean's load or chart method and compares its lists and chart strings. Every timestamp is
 * derived from the field now, so the expected strings can be built with the same arithmetic.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ActionLog;
import com.evterio.model.HostStatusLog;
import com.evterio.model.Queue;
import com.evterio.model.QueueStatusLog;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class ClusterStatusBeanTest {

    /**
     * One hour in milliseconds; the long suffix keeps multiples such as 3 * HOUR in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Read once per test, since JUnit makes a new instance for each test method; every stored time
     * and every expected Date is an offset from it.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void emptyDatabase() throws Exception {
        // Without this, rows left by an earlier test would change the counts and chart strings
        // that are asserted.
        TestDatabase.clear();
    }

    /** Job: see the controller's power actions. */
    @Test
    public void loadShowsTheActionLog() throws Exception {
        Factories.persistence.createActionLogDAO().create(new ActionLog(at(-2 * HOUR), "node1", 2, "idle"));
        Factories.persistence.createActionLogDAO().create(new ActionLog(at(-HOUR), "node1", 1, "jobs waiting"));
        hostLog("node1", -HOUR, 1);

        ClusterStatusBean bean = new ClusterStatusBean();
        // A null outcome from a JSF action keeps the browser on the same page.
        assertNull(bean.load());

        assertEquals(2, bean.getActionLog().size());
        // The second entry is the action logged at -1 h, so the log is expected oldest first.
        assertEquals("jobs waiting", bean.getActionLog().get(1).getReason());
    }

    /**
     * Job: see each host's status over time. A segment lasts until the host's next status change
     * (a repeated status extends it) and the last one until now; a host with one log has one segment.
     */
    @Test
    public void statusTraceHasOneSegmentPerStatusChange() throws Exception {
        hostLog("node1", -3 * HOUR, 2);
        hostLog("node1", -2 * HOUR, 2);
        hostLog("node1", -HOUR, 3);
        hostLog("node2", -HOUR, 0);

        ClusterStatusBean bean = new ClusterStatusBean();
        assertNull(bean.load());

        // Rows are separated by "], ", so every piece but the last loses its closing bracket and
        // ends in ") ".
        String[] rows = bean.getHostStatusTrace().split("\\], ");
        // Three segments: node1's two Idle logs at -3 h and -2 h merge into one, then node1
        // Executing from -1 h, then node2's single Off log.
        assertEquals(3, rows.length);
        // The Idle segment ends at -1 h, the time of the next differing status, not at the
        // repeated Idle log at -2 h.
        assertEquals("[ 'node1', 'Idle', new Date(" + (now - 3 * HOUR) + "), new Date(" + (now - HOUR) + ") ", rows[0]);
        // Only the start is checked, because the open segment ends at the bean's own clock
        // reading, which is taken after now.
        assertTrue(rows[1].startsWith("[ 'node1', 'Executing job', new Date(" + (now - HOUR) + "), new Date("));
        assertTrue(rows[2].startsWith("[ 'node2', 'Powered off', new Date(" + (now - HOUR) + "), new Date("));
    }

    /** A fresh installation, with no host status logged yet, shows an empty timeline. */
    @Test
    public void statusTraceIsEmptyWithoutHostStatus() throws Exception {
        ClusterStatusBean bean = new ClusterStatusBean();
        assertNull(bean.load());

        // The empty case yields an empty string, not null.
        assertEquals("", bean.getHostStatusTrace());
    }

    /** Job: see requested and running slots of the chosen queue in the chosen window. */
    @Test
    public void slotsChartShowsTheChosenQueueInTheWindow() throws Exception {
        Factories.persistence.createQueueDAO().create(new Queue("all.q"));
        Factories.persistence.createQueueDAO().create(new Queue("gpu.q"));
        queueLog("gpu.q", -3 * HOUR, 1, 2);
        queueLog("gpu.q", -2 * HOUR, 8, 4);
        queueLog("gpu.q", -HOUR, 3, 4);
        queueLog("all.q", -2 * HOUR, 9, 9);
        ClusterStatusBean bean = new ClusterStatusBean();
        bean.load();
        bean.setQueueSelected("gpu.q");
        // The window starts one second before the -2 h log, so that log falls inside it and the -3
        // h log falls outside.
        bean.setDateIni(new Date(now - 2 * HOUR - 1000));
        bean.setDateEnd(new Date(now));

        bean.generateClusterStatusTrace();

        // Only the gpu.q rows at -2 h and -1 h appear, with requested slots before running slots,
        // and each row ends with a comma, the last one included; the all.q row at -2 h is left out
        // by its queue.
        assertEquals("[new Date(" + (now - 2 * HOUR) + "), 8, 4],[new Date(" + (now - HOUR) + "), 3, 4],",
                bean.getClusterStatusLogChart());
    }

    /**
     * Turns a millisecond offset from now into a stored timestamp; negative offsets lie in the
     * past.
     */
    private Timestamp at(long offset) {
        return new Timestamp(now + offset);
    }

    private void hostLog(String host, long offset, int status) throws Exception {
        HostStatusLog log = new HostStatusLog();
        log.setHost_name(host);
        log.setTimestamp(at(offset));
        log.setStatus(status);
        Factories.persistence.createHostStatusLogDAO().create(log);
    }

    /**
     * Stores one queue sample with its requested and running slot counts at the given offset.
     */
    private void queueLog(String queue, long offset, int requested, int running) throws Exception {
        QueueStatusLog log = new QueueStatusLog();
        log.setQueuename(queue);
        log.setTimestamp(at(offset));
        log.setRequested_slots(requested);
        log.setRunning_slots(running);
        Factories.persistence.createQueueStatusLogDAO().create(log);
    }
}
