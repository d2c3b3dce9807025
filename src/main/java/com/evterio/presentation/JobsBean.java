/*
 * Reads every job in short form and counts the jobs into three sets of buckets, by run time, slots
 * used and parallel environment type, to build Google chart models for a session-scoped JSF page.
 * loadJobs fetches the list and calls loadChartsModels, which runs each job through the three
 * classify methods and adds one row per bucket to each builder. The getters return the models from
 * the latest successful load. filteredJobs is held only through its getter and setter, and no
 * loading code touches it.
 */
package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Job;
import com.evterio.model.ParallelEnvironment;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import org.primefaces.extensions.component.gchart.model.GChartModel;
import org.primefaces.extensions.component.gchart.model.GChartModelBuilder;
import org.primefaces.extensions.component.gchart.model.GChartType;

@ManagedBean(name = "jobsBean")
@SessionScoped
public class JobsBean {

    /**
     * Replaced on each successful loadJobs and null until then, as are the three models.
     */
    private List<Job> jobs;
    private List<Job> filteredJobs;
    private GChartModel timeModelG;
    private GChartModel slotsModelG;
    private GChartModel pePieModelG;

    public JobsBean() {
    }

    /**
     * Returns null to stay on the view, or "error" when a RuntimeException escapes the DAO or the
     * chart build; a PersistenceException is not caught and reaches the caller.
     */
    public String loadJobs() throws PersistenceException {
        try {
            jobs = Factories.persistence.createJobDAO().findAllShort();
            loadChartsModels();
            return null;
        } catch (RuntimeException e) {
            return "error";
        }
    }

    private void loadChartsModels() {
        // Builders are created anew on each call, so a reload replaces the charts instead of
        // adding rows to old ones; each chart gets a transparent background, set both as
        // backgroundColor.fill and as backgroundColor.
        GChartModelBuilder timeModelBuilder = new GChartModelBuilder();
        timeModelBuilder.setChartType(GChartType.BAR);
        timeModelBuilder.addColumns("Time", "Number of jobs");
        timeModelBuilder.addOption("backgroundColor.fill", "transparent");
        timeModelBuilder.addOption("backgroundColor", "transparent");

        GChartModelBuilder slotsModelBuilder = new GChartModelBuilder();
        slotsModelBuilder.setChartType(GChartType.BAR);
        slotsModelBuilder.addColumns("Slots Used", "Number of jobs");
        slotsModelBuilder.addOption("backgroundColor.fill", "transparent");
        slotsModelBuilder.addOption("backgroundColor", "transparent");

        GChartModelBuilder jobTypeModelBuilder = new GChartModelBuilder();
        jobTypeModelBuilder.setChartType(GChartType.PIE);
        jobTypeModelBuilder.addColumns("Job Type", "Number of jobs");
        jobTypeModelBuilder.addOption("backgroundColor.fill", "transparent");
        jobTypeModelBuilder.addOption("backgroundColor", "transparent");

        //Job times
        int countTimeOverWeek = 0;
        int countTimeWeek = 0;
        int countTimeDay = 0;
        int countTimeHour = 0;
        int countTimeMin = 0;
        int countTimeSec = 0;
        //Job slots
        int countSlotsOver50 = 0;
        int countSlots50 = 0;
        int countSlots20 = 0;
        int countSlots10 = 0;
        int countSlots4 = 0;
        int countSlots2 = 0;
        int countSlots1 = 0;
        //Job PE
        int countDistributed = 0;
        int countShared = 0;
        int countSecuential = 0;
        for (Job job : jobs) {
            // Durations are counted only when both start and end times are present, so the time
            // chart can total fewer jobs than the slot chart.
            if (job.getStart_time() != null && job.getEnd_time() != null) {
                // End minus start in milliseconds; the classifier maps it to 0 to 5 in the same
                // order as the rows added below.
                switch (classifyJobTime(job.getEnd_time().getTime() - job.getStart_time().getTime())) {
                    case 0:
                        countTimeSec++;
                        break;
                    case 1:
                        countTimeMin++;
                        break;
                    case 2:
                        countTimeHour++;
                        break;
                    case 3:
                        countTimeDay++;
                        break;
                    case 4:
                        countTimeWeek++;
                        break;
                    case 5:
                        countTimeOverWeek++;
                        break;
                }
            }
            // classifyJobSlots and classifyJobPe return -1 for jobs they cannot place, and neither
            // switch has a default, so such jobs are left out of that chart.
            switch (classifyJobSlots(job.getSlots())) {
                case 0:
                    countSlots1++;
                    break;
                case 1:
                    countSlots2++;
                    break;
                case 2:
                    countSlots4++;
                    break;
                case 3:
                    countSlots10++;
                    break;
                case 4:
                    countSlots20++;
                    break;
                case 5:
                    countSlots50++;
                    break;
                case 6:
                    countSlotsOver50++;
                    break;
            }
            switch (classifyJobPe(job.getPe(), job.getSlots())) {
                case 0:
                    countSecuential++;
                    break;
                case 1:
                    countShared++;
                    break;
                case 2:
                    countDistributed++;
                    break;

            }
        }

        // Row order and labels must match the bucket numbers the classifiers return; the brackets
        // mark each upper bound as included.
        timeModelBuilder.addRow("(0 - second]", countTimeSec);
        timeModelBuilder.addRow("(second - minute]", countTimeMin);
        timeModelBuilder.addRow("(minute - hour]", countTimeHour);
        timeModelBuilder.addRow("(hour - day]", countTimeDay);
        timeModelBuilder.addRow("(day - week]", countTimeWeek);
        timeModelBuilder.addRow("> week", countTimeOverWeek);
        timeModelBuilder.addOption("legend.position", "bottom");
        timeModelBuilder.addOption("theme", "material");
        timeModelBuilder.addOption("fontName", "sans-serif");

        // Example: a job with 7 slots makes classifyJobSlots return 3, which increments
        // countSlots10 and lands in the "(4 - 10]" row.
        slotsModelBuilder.addRow("1", countSlots1);
        slotsModelBuilder.addRow("2", countSlots2);
        slotsModelBuilder.addRow("(2 - 4]", countSlots4);
        slotsModelBuilder.addRow("(4 - 10]", countSlots10);
        slotsModelBuilder.addRow("(10 - 20]", countSlots20);
        slotsModelBuilder.addRow("(20 - 50]", countSlots50);
        slotsModelBuilder.addRow("> 50", countSlotsOver50);
        slotsModelBuilder.addOption("legend.position", "bottom");
        slotsModelBuilder.addOption("theme", "material");
        slotsModelBuilder.addOption("fontName", "sans-serif");

        jobTypeModelBuilder.addRow("Secuential jobs", countSecuential);
        jobTypeModelBuilder.addRow("Shared memory jobs", countShared);
        jobTypeModelBuilder.addRow("Distributed memory jobs", countDistributed);
        jobTypeModelBuilder.addOption("theme", "material");
        jobTypeModelBuilder.addOption("fontName", "sans-serif");

        timeModelG = timeModelBuilder.build();
        slotsModelG = slotsModelBuilder.build();
        pePieModelG = jobTypeModelBuilder.build();
    }

    /**
     * This sorts a duration into buckets with the upper bound included. Bucket 0 covers durations
     * of 1 s or less, including zero and negative spans. Bucket 5 covers anything over a week. The -1 at the end is never
     * reached, because the branches cover every long value.
     */
    private int classifyJobTime(long millisecons) {
        long secondMillis = 1000;
        long minuteMillis = secondMillis * 60;
        long hourMillis = minuteMillis * 60;
        long dayMillis = hourMillis * 24;
        long weekMillis = dayMillis * 7;

        // Example: a 90 s job is 90,000 ms, above 60,000 and at most 3,600,000, so it returns 2
        // and is counted in "(minute - hour]".
        if (millisecons <= secondMillis) {
            return 0;
        } else if (millisecons > secondMillis && millisecons <= minuteMillis) {
            return 1;
        } else if (millisecons > minuteMillis && millisecons <= hourMillis) {
            return 2;
        } else if (millisecons > hourMillis && millisecons <= dayMillis) {
            return 3;
        } else if (millisecons > dayMillis && millisecons <= weekMillis) {
            return 4;
        } else if (millisecons > weekMillis) {
            return 5;
        }
        return -1;
    }

    /**
     * Maps a slot count to 0 to 6, where 1 and 2 get their own buckets and larger counts fall into
     * ranges with the upper bound included, such as 3 to 4 or 11 to 20; a count below 1 returns
     * -1.
     */
    private int classifyJobSlots(int slots) {
        if (slots == 1) {
            return 0;
        } else if (slots == 2) {
            return 1;
        } else if (slots > 2 && slots <= 4) {
            return 2;
        } else if (slots > 4 && slots <= 10) {
            return 3;
        } else if (slots > 10 && slots <= 20) {
            return 4;
        } else if (slots > 20 && slots <= 50) {
            return 5;
        } else if (slots > 50) {
            return 6;
        }
        return -1;
    }

    /**
     * A single-slot job is sequential whatever its parallel environment. With more slots, type 1
     * is counted as shared memory and type 2 as distributed memory; a null environment, any other
     * type or a count below 1 returns -1.
     */
    private int classifyJobPe(ParallelEnvironment pe, int slots) {
        if (slots == 1) {
            return 0;
        } else if (pe != null && slots > 1) {
            if (pe.getType() == 1) {
                return 1;
            } else if (pe.getType() == 2) {
                return 2;
            }
        }
        return -1;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public List<Job> getFilteredJobs() {
        return filteredJobs;
    }

    public void setFilteredJobs(List<Job> filteredJobs) {
        this.filteredJobs = filteredJobs;
    }

    public GChartModel getTimeModelG() {
        return timeModelG;
    }

    /**
     * These setters let the view replace a model, but the next loadJobs overwrites all three.
     */
    public void setTimeModelG(GChartModel timeModelG) {
        this.timeModelG = timeModelG;
    }

    public GChartModel getSlotsModelG() {
        return slotsModelG;
    }

    public void setSlotsModelG(GChartModel slotsModelG) {
        this.slotsModelG = slotsModelG;
    }

    public GChartModel getPePieModelG() {
        return pePieModelG;
    }

    public void setPePieModelG(GChartModel pePieModelG) {
        this.pePieModelG = pePieModelG;
    }

}
