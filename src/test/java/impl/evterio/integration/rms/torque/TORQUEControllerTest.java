/*
 * Checks the real controller with a TORQUE interface on the StubCluster. After a sync, node03 is
 * set for IPMI power control and a basic rules configuration for batch is saved, then one
 * autoscale round runs. The action log and node03's status after a second sync show the host was
 * powered on for the waiting job.
 */
package impl.evterio.integration.rms.torque;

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

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TORQUEControllerTest {

    private PersistenceFactory db = Factories.persistence;

    @Before
    public void setUp() throws Exception {
        TestDatabase.clear();
        StubCluster.reset();
    }

    @Test
    public void aWaitingJobWithoutStartTimeStillGetsItsQueueADecision() throws Exception {
        // The interface is built from TORQUEFactory directly, so this test syncs through TORQUE
        // rather than through whatever Factories.rms creates.
        RMSInterface rms = new TORQUEFactory().createRMSInterface();
        rms.sync();
        // Job 2003 waits in batch; node03 is off and powered on by IPMI. More than 0 queued jobs
        // (basic rules) asks for one more host.
        Host node03 = db.createHostDAO().find("node03");
        node03.setPower_on_off_ipmi(true);
        db.createHostDAO().updateConfig(node03);
        db.createIPMICardDAO().create(new IPMICard("192.0.2.103", "admin", "changeme", "node03"));
        FuzzySystem fuzzySystem = new FuzzySystem(new FuzzySet[]{new FuzzySet(5, 0.0, 2.0 * 60 * 24 * 60 * 60)},
                JDBCRulesConfigurationDAO.getRules(new double[]{0, 0, 0, 0, 0}));
        db.createRulesConfigurationDAO().create(new RulesConfiguration("basic", 3600, 0, 0, 0, 3600,
                new FuzzyRulesUtilityFunction(fuzzySystem), "basic-test", true, "batch"));

        Factories.controller.createRealController().autoScaleCluster();

        List<String> actions = new ArrayList<String>();
        for (ActionLog a : db.createActionLogDAO().findAll()) {
            actions.add(a.getHostname() + " " + a.getAction() + " " + a.getReason());
        }
        // One power-on action for node03, logged with the reason about max queued jobs.
        assertEquals("[node03 1 exceeded max queued jobs]", actions.toString());
        rms.sync();
        // The second sync sees node03 up and idle, status 2.
        assertEquals(2, db.createHostDAO().find("node03").getStatus());
    }
}
