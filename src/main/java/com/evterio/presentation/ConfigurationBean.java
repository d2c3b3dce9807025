package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.model.Queue;
import com.evterio.model.UserRealm;
import com.evterio.model.fuzzy.FuzzyRulesUtilityFunction;
import com.evterio.model.fuzzy.FuzzySet;
import com.evterio.model.fuzzy.FuzzySystem;
import com.evterio.model.fuzzy.Rule;
import com.evterio.model.fuzzy.RulesFuzzyConfiguration;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.primefaces.PrimeFaces;

/**
 * Backing bean for the Configuration page. This bean loads at the page load the
 * data that are needed by the page's components, stores the page data and
 * provides business logic for the components.
 */
@ManagedBean(name = "configurationBean")
@SessionScoped
public class ConfigurationBean {

    /**
     * The queues that are loaded
     */
    private List<Queue> queues;
    /**
     * The sublist of queues resulting from the filtering done in the GUI table
     * that displays the queues
     */
    private List<Queue> filteredQueues;

    /**
     * The loaded information about the hosts
     */
    private List<Host> hosts;

    /**
     * The queue that is selected in the GUI table that displays the queues
     */
    private Queue selectedQueue;

    /**
     * The fuzzy rules configuration entered by the user through the GUI, so
     * that it will be stored as new rules configuration in the Database
     */
    private RulesFuzzyConfiguration newRulesConfiguration;

    /**
     * When editing a rules configuration through the GUI, this variable stores
     * it while it is edited until this edit is finished
     */
    private RulesFuzzyConfiguration editQueueConfig;

    /**
     * The rules configurations that are stored for the selected queue
     */
    private List<RulesFuzzyConfiguration> selectedQueueConfigurations;

    /* NOTE
     The rules configuration in the Database stays intact while this is edited 
     through the GUI
     */
    /**
     * When loading an existing configuration for editing, the weight1 of that
     * configuration is stored in this variable (and displayed in the GUI). When
     * changed, the edited configuration in Database gets the new value.
     */
    private double w1 = 0.0;
    /**
     * When loading an existing configuration for editing, the weight2 of that
     * configuration is stored in this variable (and displayed in the GUI). When
     * changed, the edited configuration in Database gets the new value.
     */
    private double w2 = 0.0;
    /**
     * When loading an existing configuration for editing, the weight3 of that
     * configuration is stored in this variable (and displayed in the GUI). When
     * changed, the edited configuration in Database gets the new value.
     */
    private double w3 = 0.0;
    /**
     * When loading an existing configuration for editing, the weight4 of that
     * configuration is stored in this variable (and displayed in the GUI). When
     * changed, the edited configuration in Database gets the new value.
     */
    private double w4 = 0.0;
    /**
     * When loading an existing configuration for editing, the weight5 of that
     * configuration is stored in this variable (and displayed in the GUI). When
     * changed, the edited configuration in Database gets the new value.
     */
    private double w5 = 0.0;

    /**
     * The loaded information about the users
     */
    private List<UserRealm> users;
    /**
     * The sublist of users resulting from the filtering done in the GUI table
     * that displays the users
     */
    private List<UserRealm> filteredUsers;
    /**
     * The user entered through the GUI, so that it will be stored in the
     * Database
     */
    private UserRealm newUser;

    /**
     * The variables keeps an existing user, while this is edited, until the
     * edit is finished
     */
    private UserRealm editUser;

    /**
     * Edited password which is not stored in plain format
     */
    private String newPassword;

    /**
     * Called upon the page loading and retrieves the queues, hosts and users
     * that will be displayed in the page's tables
     *
     * @return no return value
     * @throws PersistenceException
     */
    public String load() throws PersistenceException {

        // Queues are loaded first, and loading them also resets the edit state. A failure in one
        // loader does not stop the others, because each returns an outcome instead of throwing,
        // and that outcome is discarded here.
        this.loadQueues();
        this.loadHosts();
        loadUsers();
        return null;
    }

    /**
     * Called by the GUI table to load the data that will be displayed
     *
     * @return no return value
     */
    public String loadUsers() {

        try {
            users = Factories.persistence.createUserRealmDAO().findAll();
            // newUser is recreated only when findAll succeeds. If the lookup fails, the previous
            // newUser stays, including a null on the first load.
            newUser = new UserRealm();

            // A new user starts in security group 1 unless the form changes it.
            newUser.setSecurityGroup(UserRealm.REGULAR_USER_GROUP);

        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Stores the new user entered through the GUI in the Database
     *
     * @return no return value
     */
    public String saveNewUser() {

        try {
            // newPassword is hashed before storage and cleared only after create succeeds. On a
            // failure it stays in session for a retry. A null newPassword depends on hash256's
            // handling.
            newUser.setPassword(SessionBean.hash256(newPassword));
            Factories.persistence.createUserRealmDAO().create(newUser);
            newPassword = null;
        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (EntityExistsException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Method for validating the username component's value, before the user is
     * saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException If the username is not
     * specified, or when the user exists.
     * @throws com.evterio.persistence.exception.PersistenceException when a
     * persistence error occurs
     * @throws java.lang.RuntimeException when an application error occurs
     */
    public void validateUsername(FacesContext context, UIComponent component, Object value)
            throws ValidatorException, RuntimeException, PersistenceException {

        String username = (String) value;

        if (username == null || username.equals("")) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The username must be specified", ""));
        } else if (Factories.persistence.createUserRealmDAO().find(username) != null) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "Username already in use", ""));
        }
    }

    /**
     * Sends the edited user to be updated in the Database
     *
     * @return no return value
     */
    public String updateUser() {

        try {
            // The password is always rehashed from newPassword. Whatever newPassword holds at
            // update time, including null, is what gets hashed for editUser.
            editUser.setPassword(SessionBean.hash256(newPassword));
            Factories.persistence.createUserRealmDAO().update(editUser);
            // Reached only if update did not throw. clearEditUser also clears the password when
            // the dialog closes.
            newPassword = null;
        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;

    }

    /**
     * Sends comand for a stored user to be deleted
     *
     * @param user specifies the user to be deleted
     * @return no return value
     */
    public String deleteUser(UserRealm user) {
        System.out.println("Deleting " + user.getUsername());
        try {

            Factories.persistence.createUserRealmDAO().delete(user.getUsername());
        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

            // A runtime failure returns the "error" outcome, while a PersistenceException returns
            // null and stays on the page. In both cases the success message is skipped.
            return "error";
        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        // Reached only when delete did not throw.
        showMessage(user.getUsername() + " deleted successfully.");
        return null;

    }

    /**
     * Called by the GUI table to load the data that will be displayed
     *
     * @return no return value
     * @throws PersistenceException
     */
    public String loadQueues() throws PersistenceException {
        try {
            queues = Factories.persistence.createQueueDAO().findAll();

            // Reloading queues also abandons any configuration edit in progress and zeroes the
            // weights.
            editQueueConfig = null;
            w1 = w2 = w3 = w4 = w5 = 0.0;

        } catch (RuntimeException e) {

            // A runtime failure yields the "error" outcome without logging. queues keeps its
            // previous value.
            return "error";
        }
        return null;

    }

    /**
     * Called by the GUI table to load the data that will be displayed
     *
     * @return no return value
     * @throws PersistenceException
     */
    public String loadHosts() throws PersistenceException {

        try {
            hosts = Factories.persistence.createHostDAO().findAll();

        } catch (RuntimeException e) {
            return "error";
        }
        return null;

    }

    /**
     * When selecting a queue, reload the selected queue and loads the fuzzy
     * configurations for this queue
     *
     * @return no return value
     * @throws PersistenceException
     */
    public String reloadSelectedQueue() throws PersistenceException {
        try {

            // selectedQueue must already be set by the table selection, otherwise a
            // NullPointerException is thrown here. It is then replaced by a fresh copy looked up
            // by name. If that lookup returns null, the next line throws a NullPointerException,
            // which is not caught.
            selectedQueue = Factories.persistence.createQueueDAO().find(selectedQueue.getName());

            // Must run after the re-find above so the configurations match the refreshed queue's
            // name.
            selectedQueueConfigurations = Factories.persistence.createFuzzyRulesConfigurationDAO().findAllByQueue(selectedQueue.getName());

            // Each queue selection starts a fresh, enabled configuration for the create form, so a
            // previous unsaved entry is discarded.
            newRulesConfiguration = new RulesFuzzyConfiguration();
            newRulesConfiguration.setEnabled(true);

        } catch (RuntimeException e) {
            return "error";
        }
        return null;

    }

    /**
     * Called when the GUI dialog, in which an existing configuration is edited,
     * is closed.
     */
    public void clearEditQueueConfig() {
        // Clearing the edit state also zeroes the weights, so the create form does not inherit
        // values from a cancelled edit.
        this.editQueueConfig = null;
        w1 = w2 = w3 = w4 = w5 = 0.0;

    }

    /**
     * Called when the GUI dialog, in which an existing user is edited, is
     * closed.
     */
    public void clearEditUser() {
        // The pending password is dropped together with the user, so it cannot be applied to a
        // different user later.
        this.editUser = null;
        this.newPassword = null;
    }

    /**
     * Creates a new HGFS rules configuration according to the new configuration data entered by the user and stores it to the
     * Database
     *
     * @return no return value
     */
    public String saveNewQueueConfigHGFS() {
        FuzzySet[] fuzzySets = new FuzzySet[1];
        // One fuzzy set with 5 as its first argument, so the five rules below use the indices 0 to
        // 4 into it. The same set is built in saveNewQueueConfigBasic and updateQueueConfig, and
        // all three must agree with the five-rule layout that setEditQueueConfig reads back.
        fuzzySets[0] = new FuzzySet(5, 0, 1.0368E07);

        Rule[] rules = new Rule[5];
        // Rule i takes the weight w(i+1), and setEditQueueConfig reads rules[0]..rules[4] back
        // into w1..w5 in the same order. Reordering the rules here would swap the weights shown
        // when a configuration is edited.
        rules[0] = new Rule(new int[]{0}, w1);
        rules[1] = new Rule(new int[]{1}, w2);
        rules[2] = new Rule(new int[]{2}, w3);
        rules[3] = new Rule(new int[]{3}, w4);
        rules[4] = new Rule(new int[]{4}, w5);

        FuzzySystem fuzzySystem = new FuzzySystem(fuzzySets, rules);
        FuzzyRulesUtilityFunction utilityFunction = new FuzzyRulesUtilityFunction(fuzzySystem);

        // Only the type string differs between this method and saveNewQueueConfigBasic; the fuzzy
        // system built above is identical.
        newRulesConfiguration.setType("HGFS");
        newRulesConfiguration.setUtilityFunction(utilityFunction);
        newRulesConfiguration.setQueuename(selectedQueue.getName());

        try {
            Factories.persistence.createFuzzyRulesConfigurationDAO().create(newRulesConfiguration);
            // The weights are reset only when create succeeds. On a failure they stay as entered,
            // and newRulesConfiguration keeps its utility function and queue name, so another save
            // sends the same data again.
            w1 = w2 = w3 = w4 = w5 = 0.0;
        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

        } catch (EntityExistsException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

        }

        return null;
    }

    /**
     * Creates a new Basic rules configuration according to the new configuration
     * data entered by the user and stores it to the Database
     *
     * @return no return value
     */
    public String saveNewQueueConfigBasic() {
        FuzzySet[] fuzzySets = new FuzzySet[1];
        fuzzySets[0] = new FuzzySet(5, 0, 1.0368E07);

        Rule[] rules = new Rule[5];
        rules[0] = new Rule(new int[]{0}, w1);
        rules[1] = new Rule(new int[]{1}, w2);
        rules[2] = new Rule(new int[]{2}, w3);
        rules[3] = new Rule(new int[]{3}, w4);
        rules[4] = new Rule(new int[]{4}, w5);

        FuzzySystem fuzzySystem = new FuzzySystem(fuzzySets, rules);
        FuzzyRulesUtilityFunction utilityFunction = new FuzzyRulesUtilityFunction(fuzzySystem);

        newRulesConfiguration.setType("basic");
        newRulesConfiguration.setUtilityFunction(utilityFunction);
        newRulesConfiguration.setQueuename(selectedQueue.getName());

        try {
            Factories.persistence.createFuzzyRulesConfigurationDAO().create(newRulesConfiguration);
            // The weights are reset only after create succeeds. On a failure the form keeps the
            // values that were entered.
            w1 = w2 = w3 = w4 = w5 = 0.0;
        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

        } catch (EntityExistsException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

        }

        return null;
    }

    /**
     * Updates an existing rules configuration stored in Database with the
     * modifications done in the GUI
     *
     * @return no return value
     */
    public String updateQueueConfig() {

        FuzzySet[] fuzzySets = new FuzzySet[1];
        fuzzySets[0] = new FuzzySet(5, 0, 1.0368E07);

        Rule[] rules = new Rule[5];
        rules[0] = new Rule(new int[]{0}, w1);
        rules[1] = new Rule(new int[]{1}, w2);
        rules[2] = new Rule(new int[]{2}, w3);
        rules[3] = new Rule(new int[]{3}, w4);
        rules[4] = new Rule(new int[]{4}, w5);

        FuzzySystem fuzzySystem = new FuzzySystem(fuzzySets, rules);
        FuzzyRulesUtilityFunction utilityFunction = new FuzzyRulesUtilityFunction(fuzzySystem);

        // This mutates the in-memory configuration before the update is attempted. If update
        // fails, the object in selectedQueueConfigurations may already show the new weights,
        // although the catches below drop the reference.
        editQueueConfig.setUtilityFunction(utilityFunction);

        try {
            Factories.persistence.createFuzzyRulesConfigurationDAO().update(editQueueConfig);
            // Edit state is cleared on success and on every caught failure, so the dialog always
            // starts empty on the next edit.
            editQueueConfig = null;
            w1 = w2 = w3 = w4 = w5 = 0.0;
        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
            editQueueConfig = null;
            w1 = w2 = w3 = w4 = w5 = 0.0;

        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
            editQueueConfig = null;
            w1 = w2 = w3 = w4 = w5 = 0.0;

        }
        return null;

    }

    /**
     * Sends comand for a stored rules configuration to be deleted
     *
     * @param queueRulesConfig specifies the configuration to be deleted
     * @return no return value
     */
    public String deleteQueueConfig(RulesFuzzyConfiguration queueRulesConfig) {
        try {

            // A configuration is identified by the pair of configuration name and queue name.
            Factories.persistence.createFuzzyRulesConfigurationDAO().delete(queueRulesConfig.getConfname(), queueRulesConfig.getQueuename());

        } catch (RuntimeException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);

            // Same outcome split as deleteUser: runtime failures yield "error", persistence
            // failures yield null.
            return "error";
        } catch (PersistenceException ex) {
            Logger.getLogger(ConfigurationBean.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return null;

    }

    /**
     * Method for validating the rules configuration name's value, before the
     * configuration is saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException If the configuration
     * name is not specified, or when the configuration already exists for the
     * selected queue.
     * @throws com.evterio.persistence.exception.PersistenceException when a
     * persistence error occurs
     * @throws java.lang.RuntimeException when an application error occurs
     */
    public void validateConfname(FacesContext context, UIComponent component, Object value)
            throws ValidatorException, RuntimeException, PersistenceException {

        String name = (String) value;

        if (name == null || name.equals("")) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The configuration name must be specified", ""));
        } else if (Factories.persistence.createFuzzyRulesConfigurationDAO().find(name, selectedQueue.getName()) != null) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "A configuration with that name already exists for the queue " + selectedQueue.getName(), ""));
        }
    }

    /**
     * Method for validating the weight components' values, before the
     * configuration is saved to Database. Called when needed
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException when the weight value is
     * not between 0 and 1, or it is not specified
     */
    public void validateWeights(FacesContext context, UIComponent component, Object value)
            throws ValidatorException {

        try {
            // The cast assumes the component converter supplies a Double. Any other type throws a
            // ClassCastException, which the NumberFormatException catch does not handle. The
            // bounds are inclusive, so both 0 and 1 are accepted.
            Double weigth = (Double) value;
            if (weigth == null) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "A value must be specified", ""));
            } else if (weigth < 0 || weigth > 1) {

                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The value must be a number between 0 and 1", ""));
            }
        } catch (NumberFormatException nfe) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "A value must be a number", ""));
        }
    }

    /**
     * Method for validating the Max enqueued jobs component's value, before the
     * configuration is saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException when the max enqueued
     * jobs number is not a positive number, or it is not specified
     */
    public void validateMax_queued_jobs(FacesContext context, UIComponent component, Object value)
            throws ValidatorException {

        try {
            Long max_enqueued_jobs = (Long) value;
            if (max_enqueued_jobs == null) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The  max enqueued jobs value must be specified", ""));
            } else if (max_enqueued_jobs < 0) {

                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The  max enqueued jobs value must be a positive number", ""));
            }
        } catch (NumberFormatException nfe) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The  max enqueued jobs value must be a number", ""));
        }
    }

    /**
     * Method for validating the Max idle time component's value, before the
     * configuration is saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException when the max idle time
     * is not a positive number, or it is not specified
     */
    public void validateMax_idle_time(FacesContext context, UIComponent component, Object value)
            throws ValidatorException {

        try {
            Long max_idle_time = (Long) value;
            if (max_idle_time == null) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The  max idle time value must be specified", ""));
            } else if (max_idle_time < 0) {

                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The  max idle time value must be a positive number", ""));
            }
        } catch (NumberFormatException nfe) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The  max idle time value must be a number", ""));
        }
    }

    /**
     * Method for validating the Min enqueued jobs component's value, before the
     * configuration is saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException when the min enqueued
     * jobs number is not a positive number, or it is not specified
     */
    public void validateMin_queued_jobs(FacesContext context, UIComponent component, Object value)
            throws ValidatorException {

        try {
            // No relation between min and max is enforced.
            Long min_queued_jobs = (Long) value;
            if (min_queued_jobs == null) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The min queued jobs value must be specified", ""));
            } else if (min_queued_jobs < 0) {

                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The min queued jobs value must be a positive number", ""));
            }
        } catch (NumberFormatException nfe) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The min queued jobs value must be a number", ""));
        }
    }

    /**
     * Method for validating the Max waiting time component's value, before the
     * configuration is saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException when the max waiting time
     * is not a positive number, or it is not specified
     */
    public void validateMax_waiting_time(FacesContext context, UIComponent component, Object value)
            throws ValidatorException {

        try {
            Long max_waiting_time = (Long) value;
            if (max_waiting_time == null) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The max waiting time value must be specified", ""));
            } else if (max_waiting_time < 0) {

                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The max waiting time value must be a positive number", ""));
            }
        } catch (NumberFormatException nfe) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The max waiting time value must be a number", ""));
        }
    }

    /**
     * Method for validating the Min waiting time component's value, before the
     * configuration is saved to Database
     *
     * @param context the FacesContext containing all the information needed to
     * process the page.
     * @param component the UIComponent to validate.
     * @param value the input value to validate.
     * @throws javax.faces.validator.ValidatorException when the min waiting time
     * is not a positive number, or it is not specified
     */
    public void validateMin_waiting_time(FacesContext context, UIComponent component, Object value)
            throws ValidatorException {

        try {
            // No check is made that the min waiting time is at most the max waiting time.
            Long min_waiting_time = (Long) value;
            if (min_waiting_time == null) {
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The min waiting time value must be specified", ""));
            } else if (min_waiting_time < 0) {

                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                        "The min waiting time value must be a positive number", ""));
            }
        } catch (NumberFormatException nfe) {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "The min waiting time value must be a number", ""));
        }
    }

    /**
     * Returns the loaded queues to be displayed
     *
     * @return queues a list of the loaded queues
     */
    public List<Queue> getQueues() {
        return queues;
    }

    /**
     * Returns the loaded Host to be displayed
     *
     * @return hosts a list of the loaded hosts
     */
    public List<Host> getHosts() {
        return hosts;
    }

    /**
     * Returns a Collection of the loaded queues names, to be used for the GUI
     * dropdown selection dialog of the queues
     *
     * @return a String list containing the queues' names
     */
    public List<String> getQueuesNames() {

        List<Queue> queues = this.getQueues();
        List<String> queuesNames = new ArrayList<>();
        // Throws a NullPointerException if queues was never loaded, for example when loadQueues
        // failed on its first call.
        for (Queue q : queues) {
            queuesNames.add(q.getName());
        }
        return queuesNames;

    }

    /**
     * Returns a Collection of the loaded hosts names, to be used for the GUI
     * dropdown selection dialog of the hosts
     *
     * @return a String list containing the hosts' names
     */
    public List<String> getHostNames() {
        List<Host> hosts = this.getHosts();
        List<String> hostNames = new ArrayList<>();
        // Throws a NullPointerException if hosts was never loaded.
        for (Host h : hosts) {
            hostNames.add(h.getName());
        }
        return hostNames;

    }

    /**
     * The sublist of queues resulting from the filtering done in the GUI table
     * that displays the queues.
     *
     * @return the filteredQueues
     */
    public List<Queue> getFilteredQueues() {
        return filteredQueues;
    }

    /**
     * Sets the sublist of queues resulting from the filtering done in the GUI
     * table that displays the queues.
     *
     * @param filteredQueues the filteredQueues to set
     */
    public void setFilteredQueues(List<Queue> filteredQueues) {
        this.filteredQueues = filteredQueues;
    }

    /**
     * Returns the queue that is selected in the Queues table, or
     * <code>null</code> if no Queue is selected.
     *
     * @return the selectedQueue
     */
    public Queue getSelectedQueue() {
        return selectedQueue;
    }

    /**
     * Sets the queue that is selected in the Queues table.
     *
     * @param selectedQueue the selectedQueue to set
     */
    public void setSelectedQueue(Queue selectedQueue) {

        this.selectedQueue = selectedQueue;

    }

    /**
     * Returns the queue configuration that is being edited using the GUI .
     *
     * @return the editQueueConfig
     */
    public RulesFuzzyConfiguration getEditQueueConfig() {
        return editQueueConfig;
    }

    /**
     * Sets a queue configuration that will be edited using the GUI
     *
     * @param editQueueConfig the editQueueConfig to set
     */
    public void setEditQueueConfig(RulesFuzzyConfiguration editQueueConfig) {
        // Setting a configuration to edit also loads its five rule weights into w1..w5 for
        // display.
        this.editQueueConfig = editQueueConfig;
        // Expects a rules configuration whose fuzzy system holds at least five rules, read in
        // order as w1..w5. A null argument, or one with fewer rules, throws here, after
        // editQueueConfig has already been replaced.
        Rule[] rules = editQueueConfig.getUtilityFunction().getFuzzySystem().getRules();
        w1 = rules[0].getConsequent();
        w2 = rules[1].getConsequent();
        w3 = rules[2].getConsequent();
        w4 = rules[3].getConsequent();
        w5 = rules[4].getConsequent();

    }

    /**
     * Method required for the GUI to be able to deposit the edited
     * configuration to be stored
     *
     * @return the newRulesConfiguration
     */
    public RulesFuzzyConfiguration getNewRulesConfiguration() {
        return newRulesConfiguration;
    }

    /**
     * Method required for the GUI to be able to retrieve a new configuration
     *
     * @param newRulesConfiguration the newRulesConfiguration to set
     */
    public void setNewRulesConfiguration(RulesFuzzyConfiguration newRulesConfiguration) {
        this.newRulesConfiguration = newRulesConfiguration;
    }

    /**
     * Method required for the GUI to be able to retrieve the list of the loaded
     * configurations for the selected queue.
     *
     * @return the selectedQueueConfigurations
     */
    public List<RulesFuzzyConfiguration> getSelectedQueueConfigurations() {
        return selectedQueueConfigurations;
    }

    /**
     * Setting the list of the loaded configurations for the selected queue.
     *
     * @param selectedQueueConfigurations the selectedQueueConfigurations to set
     */
    public void setSelectedQueueConfigurations(List<RulesFuzzyConfiguration> selectedQueueConfigurations) {
        this.selectedQueueConfigurations = selectedQueueConfigurations;
    }

    /**
     * Shows an informational message in a dynamic dialog
     *
     * @param m the message text
     */
    public void showMessage(String m) {

        FacesMessage message = new FacesMessage(
                FacesMessage.SEVERITY_INFO, "Info", m);

        // Opens a PrimeFaces dynamic dialog on the current request, so it must be called during a
        // Faces request.
        PrimeFaces.current().dialog().showMessageDynamic(message);

    }

    /**
     * @return the w1
     */
    public double getW1() {
        return w1;
    }

    /**
     * @param w1 the w1 to set
     */
    public void setW1(double w1) {
        this.w1 = w1;
    }

    /**
     * @return the w2
     */
    public double getW2() {
        return w2;
    }

    /**
     * @param w2 the w2 to set
     */
    public void setW2(double w2) {
        this.w2 = w2;
    }

    /**
     * @return the w3
     */
    public double getW3() {
        return w3;
    }

    /**
     * @param w3 the w3 to set
     */
    public void setW3(double w3) {
        this.w3 = w3;
    }

    /**
     * @return the w4
     */
    public double getW4() {
        return w4;
    }

    /**
     * @param w4 the w4 to set
     */
    public void setW4(double w4) {
        this.w4 = w4;
    }

    /**
     * @return the w5
     */
    public double getW5() {
        return w5;
    }

    /**
     * @param w5 the w5 to set
     */
    public void setW5(double w5) {
        this.w5 = w5;
    }

    /**
     * @return the users
     */
    public List<UserRealm> getUsers() {
        return users;
    }

    /**
     * @param users the users to set
     */
    public void setUsers(List<UserRealm> users) {
        this.users = users;
    }

    /**
     * @return the newUser
     */
    public UserRealm getNewUser() {
        return newUser;
    }

    /**
     * @param newUser the newUser to set
     */
    public void setNewUser(UserRealm newUser) {
        this.newUser = newUser;
    }

    /**
     * @return the editUser
     */
    public UserRealm getEditUser() {
        return editUser;
    }

    /**
     * @param editUser the editUser to set
     */
    public void setEditUser(UserRealm editUser) {
        this.editUser = editUser;
    }

    /**
     * @return the filteredUsers
     */
    public List<UserRealm> getFilteredUsers() {
        return filteredUsers;
    }

    /**
     * @param filteredUsers the filteredUsers to set
     */
    public void setFilteredUsers(List<UserRealm> filteredUsers) {
        this.filteredUsers = filteredUsers;
    }

    /**
     * @return the newPassword
     */
    public String getNewPassword() {
        return newPassword;
    }

    /**
     * @param newPassword the newPassword to set
     */
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

}
