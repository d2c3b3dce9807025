/*
 * Tests the configuration page bean. Before each test the database holds queues all.q and gpu.q
 * and one enabled basic configuration named default on all.q, and the bean has all.q selected.
 * Tests drive the bean the way the page would, through its setters and action methods, and then
 * read back what the DAOs stored. TestFacesContext lets the message dialog of deleteUser run
 * outside a web request, and the After method releases it so it does not carry over into the next
 * test.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evterio.core.RulesConfiguration;
import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.model.Queue;
import com.evterio.model.UserRealm;
import com.evterio.model.fuzzy.RulesFuzzyConfiguration;
import com.evterio.persistence.dao.FuzzyRulesConfigurationDAO;

import impl.evterio.persistence.TestDatabase;

import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContextWrapper;
import javax.faces.validator.ValidatorException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.primefaces.context.PrimeRequestContext;

public class ConfigurationBeanTest {

    /**
     * Reads configurations back in their fuzzy form, so the tests can inspect the rule consequents
     * that hold the weights.
     */
    private final FuzzyRulesConfigurationDAO configs = Factories.persistence.createFuzzyRulesConfigurationDAO();
    private ConfigurationBean bean;

    @Before
    public void queuesAndOneConfiguration() throws Exception {
        TestDatabase.clear();
        Factories.persistence.createQueueDAO().create(new Queue("all.q"));
        Factories.persistence.createQueueDAO().create(new Queue("gpu.q"));
        bean = new ConfigurationBean();
        // Loads the bean before selecting a queue, so the queue list and the forms exist first.
        bean.load();
        select("all.q");
        // The weights w1 to w5 are 0.1, 0.3, 0.5, 0.7 and 0.9; later tests check against 0.5 for
        // w3 and 0.9 for w5.
        saveBasic("default", true, 0.1, 0.3, 0.5, 0.7, 0.9);
    }

    @After
    public void noFacesContext() {
        // FacesContext keeps its current instance per thread, so a context one test sets would
        // otherwise still be seen by the next test on the same thread.
        if (TestFacesContext.getCurrentInstance() != null) {
            TestFacesContext.getCurrentInstance().release();
        }
    }

    /** Jobs: list the queues, the hosts and the web users. */
    @Test
    public void loadListsQueuesHostsAndUsers() throws Exception {
        Factories.persistence.createHostDAO().create(new Host("node1"));
        saveUser("admin", "secret", UserRealm.ADMIN_GROUP);

        // Loading again picks up the host and the user added after setup.
        assertNull(bean.load());

        assertEquals("[all.q, gpu.q]", bean.getQueuesNames().toString());
        assertEquals("[node1]", bean.getHostNames().toString());
        // The group is shown by its display name, here Administrator for ADMIN_GROUP.
        assertEquals("Administrator", bean.getUsers().get(0).getSecurityGroupname());
    }

    /** Job: pick a queue and see its rules configurations. */
    @Test
    public void selectingAQueueShowsItsConfigurations() throws Exception {
        assertEquals("default", bean.getSelectedQueueConfigurations().get(0).getConfname());
        assertTrue(bean.getNewRulesConfiguration().isEnabled());

        select("gpu.q");

        // gpu.q has no configuration, so the list is empty rather than null.
        assertTrue(bean.getSelectedQueueConfigurations().isEmpty());
    }

    /**
     * Job: create a configuration; an enabled one becomes the only enabled one of its queue, and
     * the one the daemon's controller reads, its weights its utility function.
     */
    @Test
    public void savingAnEnabledConfigurationDisablesTheOthers() throws Exception {
        bean.getNewRulesConfiguration().setConfname("hgfs");
        bean.getNewRulesConfiguration().setMax_idle_time(1800);
        bean.setW5(1);
        assertNull(bean.saveNewQueueConfigHGFS());

        RulesConfiguration hgfs = Factories.persistence.createRulesConfigurationDAO().findActiveConfigurationQueue("all.q");
        // The stored type is HGFS because it was saved through saveNewQueueConfigHGFS, and the
        // idle limit 1800 set on the form is kept.
        assertEquals("hgfs HGFS 1800", hgfs.getConfname() + " " + hgfs.getType() + " " + hgfs.getMax_idle_time());
        assertEquals(1.0, hgfs.getUtilityFunction().getFuzzySystem().getRules()[4].getConsequent(), 0);
        // Saving hgfs as enabled turned off the default configuration of the same queue.
        assertFalse(configs.find("default", "all.q").isEnabled());
    }

    /** Job: edit a configuration's limits and weights. */
    @Test
    public void editingStoresTheNewWeights() throws Exception {
        bean.setEditQueueConfig(bean.getSelectedQueueConfigurations().get(0));
        // Choosing a configuration to edit loads its weights into w1 to w5, so w3 reads the 0.5
        // saved in setup.
        assertEquals(0.5, bean.getW3(), 0);
        bean.getEditQueueConfig().setMin_queued_jobs(7);
        bean.setW3(0.6);

        assertNull(bean.updateQueueConfig());

        RulesFuzzyConfiguration stored = configs.find("default", "all.q");
        assertEquals(7, stored.getMin_queued_jobs());
        // Rule index 2 holds w3, now 0.6, while rule index 4 keeps the untouched w5 of 0.9.
        assertEquals(0.6, stored.getUtilityFunction().getFuzzySystem().getRules()[2].getConsequent(), 0);
        assertEquals(0.9, stored.getUtilityFunction().getFuzzySystem().getRules()[4].getConsequent(), 0);
    }

    /** Job: delete a configuration. */
    @Test
    public void deleteRemovesTheConfiguration() throws Exception {
        assertNull(bean.deleteQueueConfig(bean.getSelectedQueueConfigurations().get(0)));

        assertNull(configs.find("default", "all.q"));
    }

    /** Job: create a web user; the password is kept as its SHA-256 digest. */
    @Test
    public void savedUserKeepsOnlyThePasswordDigest() throws Exception {
        saveUser("operator", "secret", UserRealm.REGULAR_USER_GROUP);

        UserRealm stored = Factories.persistence.createUserRealmDAO().find("operator");
        // The stored password equals the hex SHA-256 digest of "secret", so the plain text is not
        // what is kept.
        assertEquals(SessionBean.hash256("secret"), stored.getPassword());
        assertEquals(UserRealm.REGULAR_USER_GROUP, stored.getSecurityGroup());
    }

    /** Job: change a web user's group and password. */
    @Test
    public void updateUserChangesGroupAndPassword() throws Exception {
        saveUser("operator", "secret", UserRealm.REGULAR_USER_GROUP);
        bean.setEditUser(bean.getUsers().get(0));
        bean.getEditUser().setSecurityGroup(UserRealm.ADMIN_GROUP);
        bean.setNewPassword("other");

        assertNull(bean.updateUser());

        UserRealm stored = Factories.persistence.createUserRealmDAO().find("operator");
        assertEquals(SessionBean.hash256("other"), stored.getPassword());
        assertEquals(UserRealm.ADMIN_GROUP, stored.getSecurityGroup());
    }

    /** Job: delete a web user; the page is told so in a message dialog. */
    @Test
    public void deleteUserRemovesItAndSaysSo() throws Exception {
        saveUser("operator", "secret", UserRealm.REGULAR_USER_GROUP);
        // The context has to exist before deleteUser runs, so the dialog script is queued on it.
        TestFacesContext faces = new TestFacesContext();

        assertNull(bean.deleteUser(bean.getUsers().get(0)));

        assertNull(Factories.persistence.createUserRealmDAO().find("operator"));
        // The confirmation is read from the first script queued for the request.
        assertTrue(PrimeRequestContext.getCurrentInstance(faces).getScriptsToExecute().get(0)
                .contains("operator deleted successfully."));
    }

    /** Weights are accepted from 0 to 1, both included. */
    @Test
    public void weightsMustLieBetweenZeroAndOne() {
        // Null component and context are enough here; both bounds, 0 and 1, pass.
        bean.validateWeights(null, null, 0.0);
        bean.validateWeights(null, null, 1.0);
        // Values 0.01 outside each bound must throw ValidatorException.
        for (double outside : new double[] {-0.01, 1.01}) {
            try {
                bean.validateWeights(null, null, outside);
                fail(outside + " accepted");
            } catch (ValidatorException expected) {
            }
        }
    }

    /** A configuration name is taken only within its own queue. */
    @Test
    public void configurationNameMustBeNewInTheSelectedQueue() throws Exception {
        try {
            // Throws because all.q already has a configuration named default.
            bean.validateConfname(null, null, "default");
            fail("a second 'default' accepted for all.q");
        } catch (ValidatorException expected) {
        }
        select("gpu.q");
        // The same name passes once gpu.q is selected, because the check looks only at the
        // selected queue.
        bean.validateConfname(null, null, "default");
    }

    private void select(String queue) throws Exception {
        bean.setSelectedQueue(new Queue(queue));
        // Setting the queue alone does not refresh the bean; reloadSelectedQueue is what loads
        // that queue's configurations.
        assertNull(bean.reloadSelectedQueue());
    }

    private void saveBasic(String name, boolean enabled, double... w) throws Exception {
        bean.getNewRulesConfiguration().setConfname(name);
        bean.getNewRulesConfiguration().setEnabled(enabled);
        bean.setW1(w[0]);
        bean.setW2(w[1]);
        bean.setW3(w[2]);
        bean.setW4(w[3]);
        bean.setW5(w[4]);
        bean.saveNewQueueConfigBasic();
        // Selecting the same queue again refreshes the list so the configuration just saved shows
        // up in it.
        select(bean.getSelectedQueue().getName());
    }

    private void saveUser(String name, String password, int group) {
        bean.getNewUser().setUsername(name);
        bean.getNewUser().setSecurityGroup(group);
        bean.setNewPassword(password);
        bean.saveNewUser();
        // Reloads the users so getUsers includes the one just saved.
        bean.loadUsers();
    }

    /** The FacesContext of a request, as far as PrimeFaces' message dialog needs one. */
    static class TestFacesContext extends FacesContextWrapper {
        private final Map<Object, Object> attributes = new HashMap<>();

        TestFacesContext() {
            // Wraps no context, so only the two overridden methods can be relied on; registering
            // itself makes it the current instance.
            super(null);
            setCurrentInstance(this);
        }

        @Override
        public Map<Object, Object> getAttributes() {
            return attributes;
        }

        @Override
        public void release() {
            // Clearing the current instance undoes what the constructor registered.
            setCurrentInstance(null);
        }
    }
}
