/*
 * Stores a current job with a fractional priority and reads it back through find, then through
 * findByQueue after an update, to show the priority column keeps fractions.
 */
package impl.evterio.persistence.dao;

import static org.junit.Assert.assertEquals;

import com.evterio.infrastructure.Factories;
import com.evterio.model.CurrentJob;
import com.evterio.persistence.dao.CurrentJobDAO;

import impl.evterio.persistence.TestDatabase;

import org.junit.Test;

public class JDBCCurrentJobDAOTest {

    /** SGE gives a job a fractional priority (e.g. 0.605); it must read back as stored. */
    @Test
    public void aJobKeepsItsFractionalPriority() throws Exception {
        TestDatabase.clear();
        CurrentJobDAO dao = Factories.persistence.createCurrentJobDAO();
        CurrentJob job = new CurrentJob();
        job.setJobId("2001");
        job.setQueue_name("batch");
        job.setPriority(0.605);
        dao.create(job);
        // A delta of 0.0 requires exact equality, so any rounding or integer storage fails.
        assertEquals(0.605, dao.find("2001").getPriority(), 0.0);

        job.setPriority(1.5);
        dao.update(job);
        // Reading via findByQueue after update covers the second read path and the update
        // statement.
        assertEquals(1.5, dao.findByQueue("batch").get(0).getPriority(), 0.0);
    }
}
