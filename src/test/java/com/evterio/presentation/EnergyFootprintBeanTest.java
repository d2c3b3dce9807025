/*
 * Tests the energy footprint page bean on two stored results of the queue named cluster, 53 hours
 * apart, and checks the text, the time shares and the chart strings it derives from them.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.infrastructure.Factories;
import com.evterio.model.QueueResultsLog;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

public class EnergyFootprintBeanTest {

    private static final long HOUR = 3600 * 1000L;
    /**
     * The newest result's time; the expected chart prefix is built from it.
     */
    private final long newest = System.currentTimeMillis();

    @Before
    public void emptyDatabase() throws Exception {
        TestDatabase.clear();
    }

    /**
     * Job: see the cluster's cost, energy and carbon. Figures and time shares come from the newest
     * result (stored last here), the uptime is the span back to the oldest, the charts hold every result.
     */
    @Test
    public void showsTheNewestResultsAndTheSpanOfAll() throws Exception {
        // Stored first and 53 hours back, it sets the uptime span: 53 h is 2 days and 5 hours.
        Factories.persistence.createQueueResultsLogDAO().create(result(newest - 53 * HOUR, 12.6, 84000));
        QueueResultsLog last = result(newest, 126, 840000);
        // Exec 300, idle 100 and off 100 make 500 in all, so the executing share is 300 / 500 =
        // 0.6, shown as 60.0%.
        last.setCumulative_time_exec(300);
        last.setCumulative_time_idle(100);
        last.setCumulative_time_off(100);
        Factories.persistence.createQueueResultsLogDAO().create(last);

        EnergyFootprintBean bean = new EnergyFootprintBean();
        assertNull(bean.load());

        assertEquals("2 days, 5 hours", bean.getEecUptime());
        // Taken from the newest result only: 126 euros, shown without decimals.
        assertEquals("126 €", bean.getOpCostEur());
        // 840000 Wh from the newest result is 0.84 MWh.
        assertEquals("0.84 MWh", bean.getOpPowerMWh());
        assertEquals(0.6, bean.getTimeExecutingJobs(), 1e-6);
        assertEquals("Time Executing Jobs: 60.0%", bean.getTimeExecutingJobsTooltip());
        // The cost chart begins with the newest result, so its rows run newest first.
        assertTrue(bean.getCumulativeClusterCostChart().startsWith("[ new Date(" + newest + "), "));
        // Splitting on "]," gives two pieces, one for each stored result.
        assertEquals(2, bean.getOperatingPowerConsumptionChart().split("\\],").length);
    }

    /**
     * Sets only time, queue, cost and energy; the cumulative times keep their defaults unless a
     * test sets them.
     */
    private static QueueResultsLog result(long time, double euros, double wattHours) {
        QueueResultsLog log = new QueueResultsLog();
        log.setTimestamp(new Timestamp(time));
        log.setQueue_name("cluster");
        log.setOperatingMonetaryCost(euros);
        log.setCumulativeDirectEnergyCost_Wh(wattHours);
        return log;
    }
}
