/*
 * Tests the jobs page bean. Each test stores completed jobs through addJob, on the PEs smp (type
 * 1) and mpi (type 2) created before it, then loads the bean and reads its job list and three
 * chart models. count looks a bar up by its label, so each assertion names the bucket a job is
 * expected to land in.
 */
package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Job;
import com.evterio.model.ParallelEnvironment;

import impl.evterio.persistence.TestDatabase;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.extensions.component.gchart.model.GChartModel;
import org.primefaces.extensions.component.gchart.model.GChartModelRow;

public class JobsBeanTest {

    /**
     * Thirty days back; job n starts n hours after it.
     */
    private static final long T0 = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;

    @Before
    public void emptyDatabase() throws Exception {
        TestDatabase.clear();
        ParallelEnvironment smp = new ParallelEnvironment("smp");
        smp.setType(1);
        ParallelEnvironment mpi = new ParallelEnvironment("mpi");
        mpi.setType(2);
        Factories.persistence.createParallelEnvironmentDAO().create(smp);
        Factories.persistence.createParallelEnvironmentDAO().create(mpi);
    }

    /** Job: browse the finished jobs and their duration, slot and job-type charts. */
    @Test
    public void listsJobsAndCountsThemInTheCharts() throws Exception {
        // Job 1 runs 30 s, which lands in (second - minute], on 4 slots, which lands in (2 - 4],
        // with smp and priority 0.5.
        addJob("1", 30 * 1000L, 4, "smp", 0.5);
        // Job 2 runs 2 hours, which lands in (hour - day], on one slot with mpi.
        addJob("2", 2 * 3600 * 1000L, 1, "mpi", 0);
        // A negative run time leaves job 3 with no end time; its 16 slots land in (10 - 20].
        addJob("3", -1, 16, "mpi", 0);

        JobsBean bean = new JobsBean();
        assertNull(bean.loadJobs());

        assertEquals(3, bean.getJobs().size());
        // The first job listed is job 1, the earliest submitted, with priority 0.5.
        assertEquals(0.5, bean.getJobs().get(0).getPriority(), 0);
        assertEquals(1, count(bean.getTimeModelG(), "(second - minute]"));
        assertEquals(1, count(bean.getTimeModelG(), "(hour - day]"));
        assertEquals(1, count(bean.getSlotsModelG(), "(2 - 4]"));
        assertEquals(1, count(bean.getSlotsModelG(), "(10 - 20]"));
        // Two of the three jobs use mpi, yet each job-type slice counts one job, so the type is
        // not read from the PE alone.
        assertEquals(1, count(bean.getPePieModelG(), "Secuential jobs"));
        assertEquals(1, count(bean.getPePieModelG(), "Shared memory jobs"));
        assertEquals(1, count(bean.getPePieModelG(), "Distributed memory jobs"));
    }

    /** The bars are closed above, as their labels say: 1 s, 60 s, 2 slots and 4 slots are upper bounds. */
    @Test
    public void bucketsIncludeTheirUpperBound() throws Exception {
        // Exactly 1 s and 2 slots, both upper bounds, so this job is counted in (0 - second] and
        // in the bar labelled 2.
        addJob("1", 1000L, 2, "smp", 0);
        // Exactly 60 s and 4 slots land in (second - minute] and (2 - 4], not in the next bars up.
        addJob("2", 60 * 1000L, 4, "smp", 0);

        JobsBean bean = new JobsBean();
        bean.loadJobs();

        assertEquals(1, count(bean.getTimeModelG(), "(0 - second]"));
        assertEquals(1, count(bean.getTimeModelG(), "(second - minute]"));
        assertEquals(1, count(bean.getSlotsModelG(), "2"));
        assertEquals(1, count(bean.getSlotsModelG(), "(2 - 4]"));
    }

    /** A job of the given run time (none if negative), slots, PE and priority, submitted in id order. */
    private static void addJob(String id, long runMillis, int slots, String pe, double priority) throws Exception {
        Job job = new Job();
        job.setJobId(id);
        job.setJobname("job" + id);
        job.setQueue_name("all.q");
        job.setUsername("alice");
        job.setPriority(priority);
        // The id is parsed as an hour offset, so ids must be numeric; the job is submitted one
        // second before it starts.
        long start = T0 + Long.parseLong(id) * 3600 * 1000;
        job.setSubmission_time(new Timestamp(start - 1000));
        job.setStart_time(new Timestamp(start));
        job.setEnd_time(runMillis < 0 ? null : new Timestamp(start + runMillis));
        // Fetches the PE stored in setup, so the job refers to the stored environment with its
        // type.
        job.setPe(Factories.persistence.createParallelEnvironmentDAO().find(pe));
        job.setSlots(slots);
        job.setCompleted(true);
        Factories.persistence.createJobDAO().create(job);
    }

    /**
     * Returns the first value of the first row with that label, or null when no row has it, which
     * then fails the assertion. As an Object it makes assertEquals(1, ...) compare objects with 1
     * boxed as an Integer, so a chart value only matches when it is an Integer.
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
