/*
 * Checks that the users bean loads every stored user and builds a twelve-row wallclock histogram.
 * Three users are stored with wallclock values 18000000, 1000000 and 0. The test then reads the
 * row labels and counts to see how values are placed into buckets.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterio.infrastructure.Factories;
import com.evterio.model.User;

import impl.evterio.persistence.TestDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.extensions.component.gchart.model.GChartModelRow;

public class UsersBeanTest {

    @Before
    public void emptyDatabase() throws Exception {
        TestDatabase.clear();
    }

    /** Job: browse the cluster users and the wallclock histogram (12 buckets up to the largest value). */
    @Test
    public void listsUsersAndSpreadsThemOverTwelveBuckets() throws Exception {
        // With the largest value 18000000 split over 12 buckets, each bucket spans 1500000. The
        // first bucket is therefore labelled up to 1.5m, and 18000000 lands in the last one.
        addUser("alice", 18000000);
        addUser("bob", 1000000);
        addUser("carol", 0);

        UsersBean bean = new UsersBean();
        assertNull(bean.loadUsers());

        assertEquals(3, bean.getUsers().size());
        // The rows are copied into a list so they can be indexed. The assertions expect a count of
        // one in both the first and the last bucket.
        List<GChartModelRow> rows = new ArrayList<>(bean.getWallclockModelG().getRows());
        assertEquals(12, rows.size());
        assertEquals("(0k-1.5m]", rows.get(0).getLabel());
        assertEquals(1, rows.get(0).getValues().iterator().next());
        assertEquals(1, rows.get(11).getValues().iterator().next());
    }

    /**
     * Stores a user with only a name and a wallclock value; every other field keeps User's
     * defaults.
     */
    private static void addUser(String name, double wallclock) throws Exception {
        User user = new User();
        user.setUsername(name);
        user.setWallclock(wallclock);
        Factories.persistence.createUserDAO().create(user);
    }
}
