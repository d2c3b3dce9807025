package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.User;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import org.primefaces.extensions.component.gchart.model.GChartModel;
import org.primefaces.extensions.component.gchart.model.GChartModelBuilder;
import org.primefaces.extensions.component.gchart.model.GChartType;

/**
 * Backing bean for the users page
 */
@ManagedBean(name = "usersBean")
@SessionScoped
public class UsersBean {
    
    /** List of users */
    private List<User> users;
    /** Filtered list of users */
    private List<User> filteredUsers;
    
    /** Graph wallclock for the given list of users */
    private GChartModel wallclockModelG;
    /** Graph memory for the given list of users */
    private GChartModel memoryModelG;
    /** Graph input output for the given list of users */
    private GChartModel inputOutputModelG;

    /** Creates a new instance of UsersBean */
    public UsersBean() {
    }

    /**
     * Loads data of users and charts
     * @return null to stay at the same page. "error" in case of errors.
     * @throws PersistenceException 
     */
	public String loadUsers() throws PersistenceException {
    	// Only runtime exceptions are caught here; a PersistenceException from the user DAO
    	// propagates to the caller.
    	try {
	        // Retrieve users
	    	users = Factories.persistence.createUserDAO().findAll();
	        // Updates statistics graphs
	        loadChartsModels();
	
	        // The charts are rebuilt from the freshly loaded list, so they always match the users
	        // shown after this call.
	        return null;
    	} catch (RuntimeException e) {
    		return "error";
    	}
    }

	/**
     * Loads graphs
     *
     */
    private void loadChartsModels() {
        GChartModelBuilder wallclockModelBuilder = new GChartModelBuilder();
        wallclockModelBuilder.setChartType(GChartType.LINE);
        wallclockModelBuilder.addColumns("Seconds", "User Count");
        wallclockModelBuilder.addOption("backgroundColor.fill", "transparent");
        wallclockModelBuilder.addOption("backgroundColor", "transparent");
        wallclockModelBuilder.addOption("theme", "material");
        wallclockModelBuilder.addOption("fontName", "sans-serif");

        GChartModelBuilder memoryModelBuilder = new GChartModelBuilder();
        memoryModelBuilder.setChartType(GChartType.LINE);
        memoryModelBuilder.addColumns("GBytes", "User Count");
        memoryModelBuilder.addOption("backgroundColor.fill", "transparent");
        memoryModelBuilder.addOption("backgroundColor", "transparent");
        memoryModelBuilder.addOption("theme", "material");
        memoryModelBuilder.addOption("fontName", "sans-serif");

        GChartModelBuilder inputoutputModelBuilder = new GChartModelBuilder();
        inputoutputModelBuilder.setChartType(GChartType.LINE);
        inputoutputModelBuilder.addColumns("Ops", "User Count");
        inputoutputModelBuilder.addOption("backgroundColor.fill", "transparent");
        inputoutputModelBuilder.addOption("backgroundColor", "transparent");
        inputoutputModelBuilder.addOption("theme", "material");
        inputoutputModelBuilder.addOption("fontName", "sans-serif");

        // Maxima start at zero, so with no users or only non-positive values every bucket width is
        // zero and all counts stay zero.
        double maxInputOutput = 0;
        double maxMemory = 0;
        double maxWallclock = 0;

        for (User user : users) {
            if (user.getWallclock() > maxWallclock) {
                maxWallclock = user.getWallclock();
            }
            if (user.getMemory() > maxMemory) {
                maxMemory = user.getMemory();
            }
            if (user.getIo() > maxInputOutput) {
                maxInputOutput = user.getIo();
            }
        }
        // Each chart splits zero to its maximum into 12 equal buckets; with a maximum of 1200 each
        // bucket is 100 wide.
        double rangeWallclock = maxWallclock / 12;
        double rangeMemory = maxMemory / 12;
        double rangeInputOutput = maxInputOutput / 12;

        for (int i = 1; i <= 12; i++) {
            int countInputOutput = 0;
            int countMemory = 0;
            int countWallclock = 0;

            for (User user : users) {
                // Buckets are open at the bottom and closed at the top, so a value of exactly zero
                // lands in no bucket and the maximum lands in the last one.
                if (user.getWallclock() > (i - 1) * rangeWallclock && user.getWallclock() <= (i) * rangeWallclock) {
                    countWallclock++;
                }
                if (user.getMemory() > (i - 1) * rangeMemory && user.getMemory() <= (i) * rangeMemory) {
                    countMemory++;
                }
                if (user.getIo() > (i - 1) * rangeInputOutput && user.getIo() <= (i) * rangeInputOutput) {
                    countInputOutput++;
                }
            }
            // Labels use the same half-open notation as the counting test, for example "(0k-0k]"
            // for a first bucket of 0 to 100.
            String swallclock = "(" + coolFormat((i - 1) * rangeWallclock, 0) + "-" + coolFormat((i) * rangeWallclock, 0) + "]";
            String smemory = "(" + coolFormat((i - 1) * rangeMemory, 0) + "-" + coolFormat((i) * rangeMemory, 0) + "]";

            String sinputoutput = "(" + coolFormat((i - 1) * rangeInputOutput, 0) + "-" + coolFormat((i) * rangeInputOutput, 0) + "]";

            wallclockModelBuilder.addRow(swallclock, countWallclock);
            memoryModelBuilder.addRow(smemory, countMemory);
            inputoutputModelBuilder.addRow(sinputoutput, countInputOutput);
        }
        wallclockModelG = wallclockModelBuilder.build();
        memoryModelG = memoryModelBuilder.build();
        inputOutputModelG = inputoutputModelBuilder.build();
    }

    /**
     * Suffix order matters: each recursion step divides by a thousand and moves one position
     * further.
     */
    private static char[] suffixes = {'k', 'm', 'b', 't'};

    /**
     * Format a number as 0.1k, 0.1m, 0.1b, 0.1t respectively
     * @param number double number to format
     * @param iteration index of the suffix to use
     * @return the formatted number
     */
    private static String coolFormat(double number, int iteration) {
        // The value is truncated to whole units, then scaled to thousands with one decimal: 12345
        // becomes 12.3.
        double d = ((long) number / 100) / 10.0;
        boolean isRound = (d * 10) % 10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
        // At 1000 or more the scaled value recurses with the next suffix, so 12345678 gives 12.3m;
        // values beyond the last suffix would index past the array.
        return (d < 1000 ? ((d > 99.9 || isRound || (!isRound && d > 9.99) ? (int) d * 10 / 10 : d + "") + "" + suffixes[iteration]) : coolFormat(d, iteration + 1));
    }

    /**
     *
     * @return The list of users
     */
    public List<User> getUsers() {
        return users;
    }

    /**
     *
     * @return The list of filtered users
     */
    public List<User> getFilteredUsers() {
        return filteredUsers;
    }

    /**
     * Sets the list of filtered users
     *
     * @param filteredUsers
     */
    public void setFilteredUsers(List<User> filteredUsers) {
        this.filteredUsers = filteredUsers;
    }

    /**
     *
     * @return graph wallclock model
     */
    public GChartModel getWallclockModelG() {
        return wallclockModelG;
    }

    /**
     *
     * @return graph memory model
     */
    public GChartModel getMemoryModelG() {
        return memoryModelG;
    }

    /**
     *
     * @return graph input/output model
     */
    public GChartModel getInputOutputModelG() {
        return inputOutputModelG;
    }
}
