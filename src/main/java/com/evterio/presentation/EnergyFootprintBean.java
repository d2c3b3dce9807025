/*
 * Loads the whole queue results log and turns it into display values for a session-scoped JSF
 * page: a readable uptime, formatted cost, energy and carbon totals, per-state time shares with
 * tooltips, and row strings for five time-series charts. load fetches the records and then calls
 * loadChartsModels, which fills every display field from the first record and from the span
 * between the first and last record. The getters only return what the last successful call stored,
 * so before it the String getters return null and the float ones 0.
 */
package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.QueueResultsLog;
import com.evterio.persistence.exception.PersistenceException;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean(name = "energyFootprintBean")
@SessionScoped
public class EnergyFootprintBean {

    //EEC data
    private List<QueueResultsLog> resultsLog;
    /**
     * Readable span between the earliest and latest record, such as "1 day, 1 hour"; empty when
     * every unit is zero.
     */
    private String eecUptime;
    private String opCostEur;
    private String opPowerMWh;
    private String opCarbonCO2;
    private String hwReplacementCostEur;
    private String hwReplacementCostMWh;
    private String hwReplacementCostCO2;
    private String cumulativeHostReconf;
    private String totalCostEur;
    private String totalPowerMWh;
    private String totalCarbonCO2;
    /**
     * Share of the summed cumulative host time spent in each state, from 0 to 1; the five add up
     * to about 1, and each is NaN when all five cumulative times are zero.
     */
    private float timeExecutingJobs;
    private float timeRunningIdle;
    private float timePoweredOff;
    private float timeStartingHosts;
    private float timeShuttingDownHosts;
    private String timeExecutingJobsTooltip;
    private String timeRunningIdleTooltip;
    private String timePoweredOffTooltip;
    private String timeStartingHostsTooltip;
    private String timeShuttingDownHostsTooltip;
    /**
     * Each chart field holds comma-terminated JavaScript array rows, one per record in log order,
     * each starting with a new Date(...) built from the record timestamp in milliseconds.
     */
    private String cumulativeClusterReconfChart;
    private String statusSteppedChart;
    private String cumulativeClusterCostChart;
    private String operatingPowerConsumptionChart;
    private String clusterCarbonFootprintChart;

    public EnergyFootprintBean() {
    }

    /**
     * Returns null to stay on the current view, or "error" as the navigation outcome when any
     * RuntimeException escapes, including the one get(0) throws on an empty log. A
     * PersistenceException is only logged, and the previous values stay because loadChartsModels
     * is not reached.
     */
    public String load() {
        try {
            resultsLog = Factories.persistence.createQueueResultsLogDAO().findAll();
            loadChartsModels();
            return null;
        } catch (RuntimeException e) {
            return "error";
        } catch (PersistenceException pe) {
            Logger.getLogger(EnergyFootprintBean.class.getName()).log(Level.SEVERE, null, pe);
        }
        return null;
    }

    /**
     * Index 0 is read as the latest record and the last index as the earliest, so the uptime is
     * positive only when the DAO returns records newest first; every summary figure is read from
     * record 0 alone, while the charts walk all records.
     */
    private void loadChartsModels() {
        QueueResultsLog lastQRL = resultsLog.get(0);

        eecUptime = "";
        long timeDiff = lastQRL.getTimestamp().getTime() - resultsLog.get(resultsLog.size() - 1).getTimestamp().getTime();
        // The difference is read as a date after the epoch, so it must not be shifted by the local time zone
        Calendar timeDiffC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        timeDiffC.setTimeInMillis(timeDiff);
        // Treating the span as an instant after the epoch turns it into calendar fields: year
        // minus 1970 gives whole years, the zero-based month gives whole months, and day of month
        // minus 1 gives whole days. Example: 90,000,000 ms (25 h) is 2 January 1970 01:00 UTC,
        // giving 1 day and 1 hour, shown as "1 day, 1 hour".
        int cyear = timeDiffC.get(Calendar.YEAR) - 1970;
        int cmonth = timeDiffC.get(Calendar.MONTH);
        int cday = timeDiffC.get(Calendar.DAY_OF_MONTH) - 1;
        int chour = timeDiffC.get(Calendar.HOUR_OF_DAY);
        int cmin = timeDiffC.get(Calendar.MINUTE);

        // Each unit is added only when nonzero, with the singular word for exactly 1; minutes use
        // "min" in both cases.
        if (cyear > 1) {
            this.eecUptime += cyear + " years, ";
        } else if (cyear == 1) {
            this.eecUptime += cyear + " year, ";
        }
        if (cmonth > 1) {
            this.eecUptime += cmonth + " months, ";
        } else if (cmonth == 1) {
            this.eecUptime += cmonth + " month, ";
        }
        if (cday > 1) {
            this.eecUptime += cday + " days, ";
        } else if (cday == 1) {
            this.eecUptime += cday + " day, ";
        }
        if (chour > 1) {
            this.eecUptime += chour + " hours, ";
        } else if (chour == 1) {
            this.eecUptime += chour + " hour, ";
        }
        if (cmin > 0) {
            this.eecUptime += cmin + " min, ";
        }
        // Drops the separator left after the last unit.
        if (this.eecUptime.endsWith(", ")) {
            this.eecUptime = this.eecUptime.substring(0, this.eecUptime.length() - 2);
        }

        // "0.##" keeps at most two decimals and drops trailing zeros, so 1234.567 becomes
        // "1234.57"; Wh are divided by 1e6 for MWh and carbon figures by 1000.0 before their
        // labels.
        DecimalFormat df = new DecimalFormat("0.##");
        this.opCostEur = df.format(lastQRL.getOperatingMonetaryCost()) + " €";
        this.opPowerMWh = df.format(lastQRL.getCumulativeDirectEnergyCost_Wh() / 1e6) + " MWh";
        this.opCarbonCO2 = df.format(lastQRL.getCumulativeDirectEnergyCost_co2() / 1000.0) + " Mt CO2";
        this.hwReplacementCostEur = df.format(lastQRL.getReplacementCost()) + " €";
        // Four decimals here, so a small value such as 0.00012 MWh shows as "0.0001" instead of
        // "0".
        DecimalFormat df2 = new DecimalFormat("0.####");
        this.hwReplacementCostMWh = df2.format(lastQRL.getCumulativeIndirectEnergyCost_Wh() / 1e6) + " MWh";
        this.hwReplacementCostCO2 = df.format(lastQRL.getCumulativeIndirectEnergyCost_co2() / 1000.0) + " Mt CO2";
        this.cumulativeHostReconf = lastQRL.getCumulative_reconfigurations() + "";
        // Totals add the parts before formatting, so rounding applies once to the sum and can
        // differ from adding the displayed parts.
        this.totalCostEur = df.format(lastQRL.getOperatingMonetaryCost() + lastQRL.getReplacementCost()) + "  €";
        this.totalPowerMWh = df.format((lastQRL.getCumulativeDirectEnergyCost_Wh() / 1e6) + (lastQRL.getCumulativeIndirectEnergyCost_Wh() / 1e6)) + " MWh";

        this.totalCarbonCO2 = df.format((lastQRL.getCumulativeDirectEnergyCost_co2() / 1000.0) + (lastQRL.getCumulativeIndirectEnergyCost_co2() / 1000.0)) + " Mt CO2";

        long cumulative_time_idle = lastQRL.getCumulative_time_idle();
        long cumulative_time_exec = lastQRL.getCumulative_time_exec();
        long cumulative_time_off = lastQRL.getCumulative_time_off();
        long cumulative_time_starting = lastQRL.getCumulative_time_starting();
        long cumulative_time_shuttingDown = lastQRL.getCumulative_time_shuttingDown();

        // The sum is a float, so each division below is floating point and yields a fraction
        // instead of truncating to 0.
        float cumulative_sum = cumulative_time_idle + cumulative_time_exec + cumulative_time_off + cumulative_time_starting + cumulative_time_shuttingDown;
        timeExecutingJobs = cumulative_time_exec / cumulative_sum;
        timeRunningIdle = cumulative_time_idle / cumulative_sum;
        timePoweredOff = cumulative_time_off / cumulative_sum;
        timeStartingHosts = cumulative_time_starting / cumulative_sum;
        timeShuttingDownHosts = cumulative_time_shuttingDown / cumulative_sum;

        // Each tooltip divides a share by timeSum again and turns it into a percentage rounded to
        // two decimals. Example: 0.123456 becomes 12.3456, times 100 is 1234.56, rounds to 1235,
        // and divides back to 12.35, shown as "Time Executing Jobs: 12.35%".
        float timeSum = timeExecutingJobs + timeRunningIdle + timePoweredOff + timeStartingHosts + timeShuttingDownHosts;
        timeExecutingJobsTooltip = "Time Executing Jobs: " + ((Math.round((timeExecutingJobs / timeSum) * 100 * 100.0) / 100.0D)) + "%";
        timeRunningIdleTooltip = "Time Running Idle: " + ((Math.round((timeRunningIdle / timeSum) * 100 * 100.0) / 100.0D)) + "%";
        timePoweredOffTooltip = "Time Powered Off: " + ((Math.round((timePoweredOff / timeSum) * 100 * 100.0) / 100.0D)) + "%";
        timeStartingHostsTooltip = "Time Starting Hosts: " + ((Math.round((timeStartingHosts / timeSum) * 100 * 100.0) / 100.0D)) + "%";
        timeShuttingDownHostsTooltip = "Time Shutting Down Hosts: " + ((Math.round((timeShuttingDownHosts / timeSum) * 100 * 100.0) / 100.0D)) + "%";

        // Reset before the loop appends, otherwise a second load in the same session would add its
        // rows after the old ones.
        this.cumulativeClusterReconfChart = "";
        this.statusSteppedChart = "";
        this.cumulativeClusterCostChart = "";
        this.operatingPowerConsumptionChart = "";
        this.clusterCarbonFootprintChart = "";

        for (QueueResultsLog qrl : resultsLog) {
            this.cumulativeClusterReconfChart += "[ new Date(" + qrl.getTimestamp().getTime() + "), " + qrl.getCumulative_reconfigurations() + "],";

            this.statusSteppedChart += "[ new Date(" + qrl.getTimestamp().getTime() + "), " + qrl.getCumulative_time_exec() + ", 'Time Executing Jobs', " + qrl.getCumulative_time_idle() + ", 'Time Running Idle', " + qrl.getCumulative_time_off() + ", 'Time Powered Off', " + qrl.getCumulative_time_starting() + ", 'Time Starting Hosts', " + qrl.getCumulative_time_shuttingDown() + ", 'Time Shutting Down Hosts'],";

            this.cumulativeClusterCostChart += "[ new Date(" + qrl.getTimestamp().getTime() + "), " + qrl.getCumulativeDirectEnergyCost_euros() + ", " + qrl.getCumulativeReplacementCost_euros() + "],";

            // Chart rows use the same MWh and /1000.0 scaling as the summary fields but print raw
            // doubles without DecimalFormat.
            this.operatingPowerConsumptionChart += "[ new Date(" + qrl.getTimestamp().getTime() + "), " + qrl.getCumulativeDirectEnergyCost_Wh() / 1e6 + ", " + qrl.getCumulativeIndirectEnergyCost_Wh() / 1e6 + "],";

            this.clusterCarbonFootprintChart += "[ new Date(" + qrl.getTimestamp().getTime() + "), " + qrl.getCumulativeDirectEnergyCost_co2() / 1000.0 + ", " + (qrl.getCumulativeIndirectEnergyCost_co2() / 1000.0) + "],";
        }
    }

    public List<QueueResultsLog> getResultsLog() {
        return resultsLog;
    }

    public String getEecUptime() {
        return eecUptime;
    }

    public String getOpCostEur() {
        return opCostEur;
    }

    public String getOpPowerMWh() {
        return opPowerMWh;
    }

    public String getOpCarbonCO2() {
        return opCarbonCO2;
    }

    public String getHwReplacementCostEur() {
        return hwReplacementCostEur;
    }

    public String getHwReplacementCostMWh() {
        return hwReplacementCostMWh;
    }

    public String getHwReplacementCostCO2() {
        return hwReplacementCostCO2;
    }

    public String getCumulativeHostReconf() {
        return cumulativeHostReconf;
    }

    public String getTotalCostEur() {
        return totalCostEur;
    }

    public String getTotalPowerMWh() {
        return totalPowerMWh;
    }

    public String getTotalCarbonCO2() {
        return totalCarbonCO2;
    }

    public float getTimeExecutingJobs() {
        return timeExecutingJobs;
    }

    public float getTimeRunningIdle() {
        return timeRunningIdle;
    }

    public float getTimePoweredOff() {
        return timePoweredOff;
    }

    public float getTimeStartingHosts() {
        return timeStartingHosts;
    }

    public float getTimeShuttingDownHosts() {
        return timeShuttingDownHosts;
    }

    public String getCumulativeClusterReconfChart() {
        return cumulativeClusterReconfChart;
    }

    public String getStatusSteppedChart() {
        return statusSteppedChart;
    }

    public String getCumulativeClusterCostChart() {
        return cumulativeClusterCostChart;
    }

    public String getOperatingPowerConsumptionChart() {
        return operatingPowerConsumptionChart;
    }

    public String getClusterCarbonFootprintChart() {
        return clusterCarbonFootprintChart;
    }

    public String getTimeExecutingJobsTooltip() {
        return timeExecutingJobsTooltip;
    }

    public String getTimeRunningIdleTooltip() {
        return timeRunningIdleTooltip;
    }

    public String getTimePoweredOffTooltip() {
        return timePoweredOffTooltip;
    }

    public String getTimeStartingHostsTooltip() {
        return timeStartingHostsTooltip;
    }

    public String getTimeShuttingDownHostsTooltip() {
        return timeShuttingDownHostsTooltip;
    }
    
}
