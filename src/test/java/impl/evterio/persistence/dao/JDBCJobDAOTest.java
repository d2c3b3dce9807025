/*
 * Inserts four jobs of one queue in shuffled submission order and checks that findByQueueInterval
 * returns those in the interval sorted by submission time.
 */
package impl.evterio.persistence.dao;

import static org.junit.Assert.assertEquals;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Job;
import com.evterio.persistence.dao.JobDAO;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JDBCJobDAOTest {

    /** The simulator takes a queue's jobs in list order, so they must come oldest first. */
    @Test
    public void aQueuesJobsOfAnIntervalComeOldestSubmittedFirst() throws Exception {
        TestDatabase.clear();
        JobDAO dao = Factories.persistence.createJobDAO();
        // Pairs are id and minute: submissions at 20, 30, 10 and 99 minutes, inserted out of
        // order.
        for (String[] j : new String[][]{{"3", "20"}, {"1", "30"}, {"2", "10"}, {"4", "99"}}) {
            Job job = new Job();
            job.setJobId(j[0]);
            job.setQueue_name("batch");
            job.setSubmission_time(at(Integer.parseInt(j[1])));
            dao.create(job);
        }
        List<String> ids = new ArrayList<String>();
        // Expected [2, 3, 1] is minutes 10, 20, 30; job 4 at minute 99 is left out, so the
        // interval's upper end excludes that instant.
        for (Job job : dao.findByQueueInterval("batch", at(0), at(99))) {
            ids.add(job.getJobId());
        }
        assertEquals("[2, 3, 1]", ids.toString());
    }

    private static Timestamp at(int minute) {
        // The long factor keeps the multiplication in long arithmetic; at(10) is 1700000600000 ms.
        return new Timestamp(1700000000000L + minute * 60000L);
    }
}
