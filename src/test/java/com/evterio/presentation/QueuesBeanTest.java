/*
 * Checks that the queues bean loads queues together with their parallel environments from the test
 * database. An environment with type 2 is stored, then a queue that lists it. The loaded bean must
 * expose both the queue list and the environment list.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterio.infrastructure.Factories;
import com.evterio.model.ParallelEnvironment;
import com.evterio.model.Queue;

import impl.evterio.persistence.TestDatabase;

import org.junit.Before;
import org.junit.Test;

public class QueuesBeanTest {

    @Before
    public void emptyDatabase() throws Exception {
        // Each test starts from an empty database, so the first queue and the first environment
        // read back are the ones created here.
        TestDatabase.clear();
    }

    /** Job: browse the queues and the parallel environments. */
    @Test
    public void listsQueuesWithTheirParallelEnvironments() throws Exception {
        ParallelEnvironment mpi = new ParallelEnvironment("mpi");
        mpi.setType(2);
        Factories.persistence.createParallelEnvironmentDAO().create(mpi);
        Queue queue = new Queue("all.q");
        queue.getPe_list().add(mpi);
        Factories.persistence.createQueueDAO().create(queue);

        QueuesBean bean = new QueuesBean();
        // The test expects loadQueuesAndPes to return null, and then reads the loaded lists
        // through the getters.
        assertNull(bean.loadQueuesAndPes());

        assertEquals("all.q", bean.getQueues().get(0).getName());
        assertEquals("mpi", bean.getQueues().get(0).getPe_list().get(0).getName());
        // Type 2, set before the environment was stored, must come back through the DAO and
        // through the bean's own environment list.
        assertEquals(2, bean.getPeList().get(0).getType());
    }
}
