/*
 * Creates two parallel environments, then a queue that lists both, and checks that the queue reads
 * back with them sorted by name. It then checks that deleting a PE removes it from the queue's
 * list.
 */
package impl.evterio.persistence.dao;

import static org.junit.Assert.assertEquals;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;
import com.evterio.persistence.PersistenceFactory;

import impl.evterio.persistence.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JDBCQueueDAOTest {

    private PersistenceFactory db = Factories.persistence;

    @Test
    public void aQueueReadsBackWithItsParallelEnvironmentsAndDropsThemWithThePe() throws Exception {
        TestDatabase.clear();
        ParallelEnvironment smp = new ParallelEnvironment("smp");
        smp.setType(1);
        // The PEs are created before the queue, which refers to them.
        db.createParallelEnvironmentDAO().create(smp);
        db.createParallelEnvironmentDAO().create(new ParallelEnvironment("mpi"));
        Queue queue = new Queue("batch");
        // mpi is passed as a new object with only the name, so the link is made by name and its
        // stored type is read back.
        queue.setPe_list(Arrays.asList(smp, new ParallelEnvironment("mpi")));
        db.createQueueDAO().create(queue);

        // Read back as mpi before smp although listed smp first; mpi has type 0 since it was never
        // set.
        assertEquals("[mpi 0, smp 1]", pes(db.createQueueDAO().find("batch")));
        db.createParallelEnvironmentDAO().delete("mpi");
        // Deleting the PE drops its link while the queue itself remains.
        assertEquals("[smp 1]", pes(db.createQueueDAO().find("batch")));
    }

    private String pes(Queue queue) {
        List<String> pes = new ArrayList<String>();
        for (ParallelEnvironment pe : queue.getPe_list()) {
            pes.add(pe.getName() + " " + pe.getType());
        }
        return pes.toString();
    }
}
