/*
 * Drives the real controller against the StubCluster and the test database to check which hosts it
 * powers on or off. Each test resets both, syncs, saves a rules configuration for the batch queue
 * and runs one autoscale round. It then reads the action log and host statuses, syncing again to
 * see the power change complete. The assertions show status 1 right after power-on and 2 after the
 * next sync, and status 4 right after power-off and 0 after the next sync.
 */
package impl.evterio.core.controller.real;

import static org.junit.Assert.assertEquals;

import com.evterio.core.RulesConfiguration;
import com.evterio.infrastructure.Factories;
import com.evterio.integration.rms.RMSInterface;
import com.evterio.model.ActionLog;
import com.evterio.model.Host;
import com.evterio.model.IPMICard;
import com.evterio.persistence.PersistenceFactory;

import impl.evterio.core.controller.utilityFunction.FuzzyRulesUtilityFunction;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySet;
import impl.evterio.core.controller.utilityFunction.fuzzy.FuzzySystem;
import impl.evterio.integration.StubCluster;
import impl.evterio.persistence.TestDatabase;
import impl.evterio.persistence.dao.JDBCRulesConfigurationDAO;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RuleRealControllerTest {

    private PersistenceFactory db = Factories.persistence;
    private RMSInterface rms;

    /**
     * Clearing and then syncing once means the hosts, jobs and queues the tests look up exist
     * before any configuration is saved.
     */
    @Before
    public void setUp() throws Exception {
        TestDatabase.clear();
        StubCluster.reset();
        rms = Factories.rms.createRMSInterface();
        rms.sync();
    }

    @Test
    public void basicRulesPowerOnAnOffHostForAWaitingJob() throws Exception {
        // node03 is off; it is powered on by IPMI, the waiting job asks 20 slots of the 16 running.
        Host node03 = db.createHostDAO().find("node03");
        // node03 is flagged for IPMI power control through updateConfig and is given an IPMI card
        // row naming it.
        node03.setPower_on_off_ipmi(true);
        db.createHostDAO().updateConfig(node03);
        db.createIPMICardDAO().create(new IPMICard("192.0.2.103", "admin", "changeme", "node03"));
        // Basic rules with a 60-second idle limit; the hosts synced just before are not yet past
        // it, so only node03 appears in the action log.
        saveConfiguration("batch", "basic", 60, 0.0);

        Factories.controller.createRealController().autoScaleCluster();

        assertEquals("[node03 1 Insufficient resources to run a job]", actions());
        assertEquals(1, db.createHostDAO().find("node03").getStatus());
        rms.sync();
        assertEquals(2, db.createHostDAO().find("node03").getStatus());
    }

    @Test
    public void basicRulesPowerOffTheHostsIdleLongerThanMaxIdleTime() throws Exception {
        idleBatchHosts();
        // A 1-second idle limit; idleBatchHosts has waited until node01 has been idle over 2.1
        // seconds, so both idle hosts are past it.
        saveConfiguration("batch", "basic", 1, 0.0);

        Factories.controller.createRealController().autoScaleCluster();

        // Both hosts are over the limit; a round takes idle hosts until their slots cover that count.
        assertEquals("[node01 2 Idle timeout exceeded]", actions());
        // node01 reads 4 until the next sync reports it off, while node02 is left idle at 2.
        assertEquals(4, db.createHostDAO().find("node01").getStatus());
        rms.sync();
        assertEquals(0, db.createHostDAO().find("node01").getStatus());
        assertEquals(2, db.createHostDAO().find("node02").getStatus());
    }

    @Test
    public void hgfsRulesPowerOffAsManyHostsAsTheSummedIdleUtility() throws Exception {
        // Two idle hosts each worth about 0.6 sum to 1.2: one host goes.
        idleBatchHosts();
        // HGFS type with a zero idle limit, and w1 of 0.6 as the first of the five rule weights.
        saveConfiguration("batch", "HGFS", 0, 0.6);

        Factories.controller.createRealController().autoScaleCluster();

        // A single action logged means a single host was powered off in this round.
        assertEquals(1, db.createActionLogDAO().findAll().size());
        rms.sync();
        int off = 0;
        for (Host h : db.createHostDAO().findAll()) {
            off += h.getStatus() == 0 ? 1 : 0;
        }
        // Two hosts are off after the sync: node03, which starts off, and the one powered off in
        // this round.
        assertEquals(2, off);
    }

    @Test
    public void anExcludedHostIsNeverPoweredOff() throws Exception {
        idleBatchHosts();
        saveConfiguration("batch", "basic", 1, 0.0);
        // excluded_hosts.properties is written into the folder that holds paths.properties on the
        // test class path. The assertions below show node01 kept on during the round.
        File excluded = new File(getClass().getResource("/conf/paths.properties").toURI()).getParentFile();
        excluded = new File(excluded, "excluded_hosts.properties");
        Files.write(excluded.toPath(), "node01=\n".getBytes());
        try {
            Factories.controller.createRealController().autoScaleCluster();
        } finally {
            // The file is deleted in finally so that later tests do not run with node01 excluded.
            excluded.delete();
        }

        assertEquals("[node02 2 Idle timeout exceeded]", actions());
        rms.sync();
        // node01 stays idle, and node02 is powered off in its place.
        assertEquals(2, db.createHostDAO().find("node01").getStatus());
        assertEquals(0, db.createHostDAO().find("node02").getStatus());
    }

    /** Every job ends and the waiting one goes: node01 and node02 sit idle since the first sync. */
    private void idleBatchHosts() throws Exception {
        // Emptying current_jobs and syncing leaves node01 and node02 idle. The sleep then lasts
        // until node01's last exec time is more than 2.1 seconds old, or not at all if it already
        // is.
        StubCluster.edit("c['current_jobs'] = []");
        rms.sync();
        long idleSince = db.createHostDAO().find("node01").getLast_exec().getTime();
        Thread.sleep(Math.max(0, idleSince + 2100 - System.currentTimeMillis()));
    }

    private void saveConfiguration(String queue, String type, long maxIdleTime, double w1) throws Exception {
        // One fuzzy set, with rules built from a five-weight array whose first weight is w1 and
        // whose others are zero.
        FuzzySystem fuzzySystem = new FuzzySystem(new FuzzySet[]{new FuzzySet(5, 0.0, 2.0 * 60 * 24 * 60 * 60)},
                JDBCRulesConfigurationDAO.getRules(new double[]{w1, 0, 0, 0, 0}));
        db.createRulesConfigurationDAO().create(new RulesConfiguration(type, 3600, 0, 10, 0, maxIdleTime,
                new FuzzyRulesUtilityFunction(fuzzySystem), type + "-test", true, queue));
    }

    /**
     * Renders each action log entry as "host action reason" and sorts the strings, so the
     * comparison does not depend on the order the rows come back.
     */
    private String actions() throws Exception {
        List<String> actions = new ArrayList<String>();
        for (ActionLog a : db.createActionLogDAO().findAll()) {
            actions.add(a.getHostname() + " " + a.getAction() + " " + a.getReason());
        }
        Collections.sort(actions);
        return actions.toString();
    }
}
