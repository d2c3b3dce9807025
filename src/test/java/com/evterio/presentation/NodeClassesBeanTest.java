/*
 * Tests the node classes page bean. Before each test there are three hosts, node1 and node2 in
 * class xeon and node3 without a class. Each test loads or drives the bean, moves hosts between
 * the source and target lists of its host pickers, saves, and then checks through the DAOs which
 * hosts hold which class.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.model.NodeClass;
import com.evterio.persistence.dao.HostDAO;

import impl.evterio.persistence.TestDatabase;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.extensions.component.gchart.model.GChartModel;
import org.primefaces.extensions.component.gchart.model.GChartModelRow;

public class NodeClassesBeanTest {

    /**
     * Used to check class membership after a save, an update or a delete.
     */
    private final HostDAO hosts = Factories.persistence.createHostDAO();

    /** Three hosts; node1 and node2 are of class xeon (100 W at high load). */
    @Before
    public void hostsAndOneClass() throws Exception {
        TestDatabase.clear();
        NodeClass xeon = new NodeClass();
        xeon.setName("xeon");
        xeon.setServerOperatingHighPowerConsumption(100);
        Factories.persistence.createNodeClassDAO().create(xeon);
        for (String name : new String[] {"node1", "node2", "node3"}) {
            Host host = new Host(name);
            // node3 is left without a class, so it is the only host offered to a new class.
            host.setNodeClass(name.equals("node3") ? null : xeon);
            hosts.create(host);
        }
    }

    /** Job: list the classes with their hosts, and chart hosts per class and classes per power range. */
    @Test
    public void listsClassesWithTheirHosts() throws Exception {
        NodeClassesBean bean = new NodeClassesBean();
        assertNull(bean.loadNodeClasses());

        NodeClass xeon = bean.getNodeClasses().get(0);
        // Hosts of a class are joined with ", ".
        assertEquals("node1, node2", bean.getNodesListString(xeon));
        // A class stored without a picture is shown with the default image path.
        assertEquals("/images/no_available_image.jpg", xeon.getPic());
        assertEquals(2, count(bean.getHostPieModel(), "xeon"));
        // Hosts without a class are counted under their own slice, Unspecified class.
        assertEquals(1, count(bean.getHostPieModel(), "Unspecified class"));
        // 100 W falls in Up to 100 Watts, so that bound is included.
        assertEquals(1, count(bean.getPowerPieModel(), "Up to 100 Watts"));
    }

    /** Job: create a class and give it hosts; values left at 0 take the defaults of a new class. */
    @Test
    public void savedClassTakesItsHostsAndDefaults() throws Exception {
        NodeClassesBean bean = new NodeClassesBean();
        bean.loadNodeClasses();
        bean.getNewNodeClass().setName("gpu");
        bean.getNewNodeClass().setServerOperatingHighPowerConsumption(520);
        bean.getNewNodeClass().setServerBaseAFR(0);
        // The source list holds only the hosts without a class when the page loads.
        assertEquals("[node3]", bean.getNewNodeClassHosts().getSource().toString());
        // Moving node3 from source to target is what assigns it to the new class on save.
        bean.getNewNodeClassHosts().getTarget().add(bean.getNewNodeClassHosts().getSource().remove(0));

        assertNull(bean.saveNewNodeClass());

        assertEquals("[node3]", hosts.findNamesByNodeClass("gpu").toString());
        // After the save, node3 is gone from the source list too.
        assertEquals("[]", bean.getNewNodeClassHosts().getSource().toString());
        NodeClass gpu = Factories.persistence.createNodeClassDAO().find("gpu");
        assertEquals(520, gpu.getServerOperatingHighPowerConsumption(), 0);
        assertEquals(new NodeClass().getServerBaseAFR(), gpu.getServerBaseAFR(), 0);
    }

    /** Job: edit a class; a host taken off its list loses the class. */
    @Test
    public void updateTakesDeselectedHostsOutOfTheClass() throws Exception {
        NodeClassesBean bean = new NodeClassesBean();
        bean.loadNodeClasses();
        // Choosing a class to edit fills the picker's target list with its current hosts.
        bean.setEditNodeClass(bean.getNodeClasses().get(0));
        assertEquals("[node1, node2]", bean.getEditNodeClassHosts().getTarget().toString());
        bean.getEditNodeClass().setDescription("Dual Xeon");
        // Removing a host from the target list takes it out of the class on update.
        bean.getEditNodeClassHosts().getTarget().remove("node2");

        assertNull(bean.updateNodeClass());

        assertEquals("[node1]", hosts.findNamesByNodeClass("xeon").toString());
        assertEquals("Dual Xeon", Factories.persistence.createNodeClassDAO().find("xeon").getDescription());
    }

    /** Job: delete a class; its hosts are left without one. */
    @Test
    public void deleteRemovesTheClass() throws Exception {
        NodeClassesBean bean = new NodeClassesBean();

        // Works without loading the bean first.
        assertNull(bean.deleteNodeClass("xeon"));

        assertNull(Factories.persistence.createNodeClassDAO().find("xeon"));
        // The class's hosts are left with a null class, not removed.
        assertNull(hosts.find("node1").getNodeClass());
    }

    /** The new-class picker offers the hosts without a class as they are when the page loads. */
    @Test
    public void reloadOffersTheHostsADeleteFreed() throws Exception {
        NodeClassesBean bean = new NodeClassesBean();
        bean.loadNodeClasses();
        // Deleting alone does not refresh the picker; the load that follows does.
        bean.deleteNodeClass("xeon");

        bean.loadNodeClasses();

        // After the reload, all three hosts are free and offered in the new-class picker.
        assertEquals("[node1, node2, node3]", bean.getNewNodeClassHosts().getSource().toString());
    }

    /**
     * Same lookup as in JobsBeanTest: the first value of the labelled row, or null, compared as an
     * Integer.
     */
    private static Object count(GChartModel chart, String label) {
        for (GChartModelRow row : chart.getRows()) {
            if (row.getLabel().equals(label)) {
                return row.getValues().iterator().next();
            }
        }
        return null;
    }
}
