package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ActionLog;
import com.evterio.model.HostStatusLog;
import com.evterio.model.QueueStatusLog;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class StatisticsBeanTest {

    /**
     * Milliseconds, as a long so that multiples of days do not overflow an int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final long now = System.currentTimeMillis();
    private StatisticsBean bean;

    /** Logs of node1/node2 and all.q/gpu.q ten, three and one day ago. */
    @Before
    public void logs() throws Exception {
        TestDatabase.clear();
        // Only the logs of three days ago fall inside the purge window of five to two days ago.
        for (long daysAgo : new long[] {10, 3, 1}) {
            Timestamp time = new Timestamp(now - daysAgo * DAY);
            // The reason names the age, so a test can tell which action survived.
            Factories.persistence.createActionLogDAO().create(new ActionLog(time, "node1", 2, daysAgo + " days ago"));
            for (String name : new String[] {"1", "2"}) {
                // No status is set; only host and time matter here.
                HostStatusLog host = new HostStatusLog();
                host.setHost_name("node" + name);
                host.setTimestamp(time);
                Factories.persistence.createHostStatusLogDAO().create(host);
                QueueStatusLog queue = new QueueStatusLog();
                // node1's step logs all.q and node2's logs gpu.q, so there are three logs per
                // queue and six in all.
                queue.setQueuename(name.equals("1") ? "all.q" : "gpu.q");
                queue.setTimestamp(time);
                Factories.persistence.createQueueStatusLogDAO().create(queue);
            }
        }
        bean = new StatisticsBean();
    }

    /** Job: see the action log; the purge window starts as the last seven days. */
    @Test
    public void loadShowsTheActionLog() throws Exception {
        assertNull(bean.load());

        assertEquals(3, bean.getActionLogs().size());
        // The purge window spans seven days, checked to within an hour.
        assertEquals(7 * DAY, bean.getDeleteUntilDate().getTime() - bean.getDeleteDate().getTime(), 3600 * 1000);
    }

    /** Job: purge the action log over a period, and nothing outside it. */
    @Test
    public void purgesTheActionLogInThePeriod() throws Exception {
        purge("actionLog");

        bean.load();
        // Only the three-day-old action goes. The ten-day-old one comes first, as the list is
        // oldest first.
        assertEquals(2, bean.getActionLogs().size());
        assertEquals("10 days ago", bean.getActionLogs().get(0).getReason());
    }

    /** The queue status log is the one purged unless another is chosen. */
    @Test
    public void purgesTheQueueStatusLogByDefault() throws Exception {
        // No log table is selected.
        bean.setDeleteDate(new Date(now - 5 * DAY));
        bean.setDeleteUntilDate(new Date(now - 2 * DAY));
        assertNull(bean.deleteLogs());

        // Six queue logs minus the two from three days ago leaves four.
        assertEquals(4, Factories.persistence.createQueueStatusLogDAO().findAll().size());
    }

    /** Job: purge the status log of one host. */
    @Test
    public void purgesOneHostsStatusLog() throws Exception {
        bean.setHostSelected("node1");
        purge("hostStatusLog");

        // node1 goes from 3 logs to 2, and node2 is left untouched.
        assertEquals(2, Factories.persistence.createHostStatusLogDAO().findByHostInterval("node1", new Timestamp(0), new Timestamp(now)).size());
        assertEquals(3, Factories.persistence.createHostStatusLogDAO().findByHostInterval("node2", new Timestamp(0), new Timestamp(now)).size());
        // After a purge, the host selection goes back to "all".
        assertEquals("all", bean.getHostSelected());
    }

    /** Job: purge the status logs of all queues. */
    @Test
    public void purgesEveryQueueStatusLogForAll() throws Exception {
        purge("queueStatusLog");

        // Both queues lose their three-day-old log, leaving four of six.
        assertEquals(4, Factories.persistence.createQueueStatusLogDAO().findAll().size());
    }

    /** Deletes the chosen log between five and two days ago, which holds the logs of three days ago. */
    private void purge(String log) {
        bean.setLogTableSelected(log);
        bean.setDeleteDate(new Date(now - 5 * DAY));
        bean.setDeleteUntilDate(new Date(now - 2 * DAY));
        assertNull(bean.deleteLogs());
    }
}
