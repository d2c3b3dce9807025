/*
 * Stores host status, queue status and queue results logs with timestamps inserted out of order.
 * It then checks the order each DAO query returns them in. The database is cleared before each
 * test.
 */
package impl.evterio.persistence.dao;

import static org.junit.Assert.assertEquals;

import com.evterio.infrastructure.Factories;
import com.evterio.model.HostStatusLog;
import com.evterio.model.QueueResultsLog;
import com.evterio.model.QueueStatusLog;
import com.evterio.persistence.PersistenceFactory;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The orders the sync, the eco-efficiency task and the pages rely on. */
public class LogOrderingTest {

    private PersistenceFactory db = Factories.persistence;

    @Before
    public void setUp() throws Exception {
        TestDatabase.clear();
    }

    @Test
    public void hostStatusLogsComeByHostThenTimeAndTheLastIsTheNewest() throws Exception {
        // Arguments are host, seconds after the base time and status; inserted out of time order.
        hostLog("b", 20, 3);
        hostLog("a", 30, 2);
        hostLog("a", 10, 0);
        hostLog("b", 5, 2);
        List<String> all = new ArrayList<String>();
        for (HostStatusLog log : db.createHostStatusLogDAO().findAll()) {
            all.add(log.getHost_name() + log.getStatus());
        }
        // By host then time: a at 10 s (0), a at 30 s (2), b at 5 s (2), b at 20 s (3).
        assertEquals("[a0, a2, b2, b3]", all.toString());
        // The last log for a is the one at 30 s, status 2, not the last inserted one at 10 s.
        assertEquals(2, db.createHostStatusLogDAO().findLastHostLog("a").getStatus());
        // Interval results run oldest first: a's log at 10 s with status 0 comes first.
        assertEquals(0, db.createHostStatusLogDAO().findByHostInterval("a", at(0), at(100)).get(0).getStatus());
    }

    @Test
    public void theLastTwoQueueStatusLogsComeNewestFirst() throws Exception {
        for (int second : new int[]{20, 30, 10}) {
            QueueStatusLog log = new QueueStatusLog();
            log.setTimestamp(at(second));
            log.setQueuename("batch");
            // Used slots equal the second, so each value shows which log came back where.
            log.setUsed_slots(second);
            db.createQueueStatusLogDAO().create(log);
        }
        List<QueueStatusLog> last = db.createQueueStatusLogDAO().findLastTwoQueueLogs("batch");
        // Newest first and only two: 30 s then 20 s; the 10 s log is dropped.
        assertEquals("30 20", last.get(0).getUsed_slots() + " " + last.get(1).getUsed_slots());
    }

    @Test
    public void queueResultsComeNewestFirst() throws Exception {
        for (int second : new int[]{20, 30, 10}) {
            QueueResultsLog log = new QueueResultsLog();
            log.setTimestamp(at(second));
            log.setQueue_name("cluster");
            log.setCumulative_time_idle(second);
            db.createQueueResultsLogDAO().create(log);
        }
        // The first row of findAll is the newest, at 30 s.
        assertEquals(30, db.createQueueResultsLogDAO().findAll().get(0).getCumulative_time_idle());
    }

    private void hostLog(String host, int second, int status) throws Exception {
        HostStatusLog log = new HostStatusLog();
        log.setHost_name(host);
        log.setTimestamp(at(second));
        log.setStatus(status);
        db.createHostStatusLogDAO().create(log);
    }

    private static Timestamp at(int second) {
        // Offsets are in seconds here; at(30) is 1700000030000 ms.
        return new Timestamp(1700000000000L + second * 1000L);
    }
}
