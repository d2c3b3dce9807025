/*
 * Stores a host with one CPU, GPU and queue slot usage, plus an IPMI card created separately
 * through its own DAO under the host name "n1". It then checks that find rebuilds the host with
 * all four kinds of child rows. A second test checks that a duplicate host name is refused. The
 * database is cleared before each test.
 */
package impl.evterio.persistence.dao;

import static org.junit.Assert.assertEquals;

import com.evterio.infrastructure.Factories;
import com.evterio.model.CPU;
import com.evterio.model.GPU;
import com.evterio.model.Host;
import com.evterio.model.IPMICard;
import com.evterio.model.QueueResourceUsage;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.exception.EntityExistsException;

import impl.evterio.persistence.TestDatabase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class JDBCHostDAOTest {

    private HostDAO dao = Factories.persistence.createHostDAO();

    @Before
    public void setUp() throws Exception {
        TestDatabase.clear();
    }

    @Test
    public void aHostReadsBackWithItsCpusGpusQueueSlotsAndIpmiCards() throws Exception {
        Host host = new Host("n1");
        CPU cpu = new CPU();
        cpu.setModel_name("Xeon");
        cpu.setMhz(2000);
        host.setCpus(Arrays.asList(cpu));
        GPU gpu = new GPU();
        gpu.setId("0000:03:00.0");
        host.setGpus(Arrays.asList(gpu));
        QueueResourceUsage usage = new QueueResourceUsage();
        usage.setQueue_name("batch");
        usage.setSlots(8);
        usage.setSlots_used(3);
        host.setQueues_resource_usages(Arrays.asList(usage));
        dao.create(host);
        // The card is written through a different DAO after the host exists and is linked only by
        // the name "n1", yet the host's find returns it.
        Factories.persistence.createIPMICardDAO().create(new IPMICard("n1-ipmi", "admin", "secret", "n1"));

        Host back = dao.find("n1");
        assertEquals("Xeon 2000", back.getCpus().get(0).getModel_name() + " " + back.getCpus().get(0).getMhz());
        assertEquals("0000:03:00.0", back.getGpus().get(0).getId());
        QueueResourceUsage slots = back.getQueues_resource_usages().get(0);
        assertEquals("batch 8 3", slots.getQueue_name() + " " + slots.getSlots() + " " + slots.getSlots_used());
        IPMICard card = back.getIpmi_cards().get(0);
        assertEquals("n1-ipmi admin secret", card.getCard_address() + " " + card.getUsername() + " " + card.getPassword());
        // findByQueue finds the host through its queue slot usage row for batch.
        assertEquals(1, dao.findByQueue("batch").size());
    }

    @Test(expected = EntityExistsException.class)
    public void aSecondHostOfTheSameNameIsRefused() throws Exception {
        dao.create(new Host("n1"));
        // The second create with the same name must throw EntityExistsException rather than
        // overwrite or add a row.
        dao.create(new Host("n1"));
    }
}
