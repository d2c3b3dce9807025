/*
 * Estimates, for each host that has status records, how long it spent in each power state, how
 * many times it was reconfigured, and what energy, money, CO2 and wear-based replacement costs
 * follow from that, then writes one cluster-wide total. run gets the DAOs from Factories and loads
 * each host's status log from the epoch to a single shared `now`. It hands that log to
 * calculateHostResults, saves the per-host result, and sums all results into one QueueResultsLog.
 * calculateHostResults charges the gap between each pair of consecutive events to the earlier
 * event's status and then applies the host's NodeClass figures. getSecondsBetweenTimestamps turns
 * every gap into fractional seconds.
 */
package com.evterio.task;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.model.NodeClass;
import com.evterio.model.HostResultsLog;
import com.evterio.model.QueueResultsLog;
import com.evterio.model.HostStatusLog;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.dao.HostResultsLogDAO;
import com.evterio.persistence.dao.HostStatusLogDAO;
import com.evterio.persistence.dao.QueueResultsLogDAO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields, so each run recomputes every total from the full history. Re-running overwrites
 * the host rows but adds a new cluster row each time.
 */
public class EcoEfficiencyCalcTask implements Runnable {

    @Override
    public void run() {
        /*
		 * This task will calculate the efficiency values for each of the hosts.
		 * It will use the host status (on/off) and host events (reconfiguration) to estimate various costs (on/embodied)
		 */

        try {
            // Timestamp of the epoch, so the status query covers a host's whole history up to now.
            Timestamp begin = new Timestamp(new Date(0).getTime());
            // Captured once and shared by all hosts, so every host's open last interval and the
            // cluster row end at the same instant.
            Timestamp now = new Timestamp(new Date().getTime());
            HostDAO hostDAO = Factories.persistence.createHostDAO();
            HostStatusLogDAO hostStatusLogDAO = Factories.persistence.createHostStatusLogDAO();
            HostResultsLogDAO hostResultsLogDAO = Factories.persistence.createHostResultsLogDAO();
            QueueResultsLogDAO queueResultsLogDAO = Factories.persistence.createQueueResultsLogDAO();

            /* First, fill the usage results for each host */

            List<HostResultsLog> hostResults = new ArrayList<HostResultsLog>(hostDAO.findAllIDs().size());
            List<Host> hosts = hostDAO.findAll();
            for (Host host : hosts) {
                // calculateHostResults treats this list as chronological (index 0 is the start,
                // and consecutive pairs are intervals). Entries out of order would produce
                // negative intervals.
                List<HostStatusLog> hostStatusLog = hostStatusLogDAO.findByHostInterval(host.getName(), begin, now);
                // Hosts with no status records get no result row and add nothing to the cluster
                // totals. The guard also keeps calculateHostResults from calling get(0) on an
                // empty list.
                if (!hostStatusLog.isEmpty()) {
                    HostResultsLog hostResultsLog = calculateHostResults(host, hostStatusLog, now);
                    hostResults.add(hostResultsLog);
                    /* finally, save the results */
                    if (hostResultsLogDAO.find(host.getName()) != null) {
                        // Upsert keyed by host name, so each host keeps one results row that is
                        // replaced with fresh totals on every run.
                        hostResultsLogDAO.update(hostResultsLog);
                    } else {
                        hostResultsLogDAO.create(hostResultsLog);
                    }
                }
            }

            // Cluster totals are sums over the results computed in this run only. Hosts skipped
            // above contribute nothing, even if they have stored rows.
            long cumulative_time_idle = 0;
            long cumulative_time_exec = 0;
            long cumulative_time_off = 0;
            long cumulative_time_starting = 0;
            long cumulative_time_shuttingDown = 0;
            // Declared long although each host's count is an int, so summing many hosts cannot
            // overflow the int range.
            long cumulative_reconfigurations = 0;

            double manufacturingIndirectEnergyCost_Wh = 0;
            double manufacturingIndirectEnergyCost_euros = 0;
            double manufacturingIndirectEnergyCost_co2 = 0;

            double cumulativeDirectEnergyCost_Wh = 0;
            double cumulativeDirectEnergyCost_euros = 0;
            double cumulativeDirectEnergyCost_co2 = 0;

            double cumulativeReplacementCost_euros = 0;

            double cumulativeIndirectEnergyCost_Wh = 0;
            double cumulativeIndirectEnergyCost_co2 = 0;

            for (HostResultsLog hostResult : hostResults) {
                cumulative_time_idle += hostResult.getCumulative_time_idle();
                cumulative_time_exec += hostResult.getCumulative_time_exec();
                cumulative_time_off += hostResult.getCumulative_time_off();
                cumulative_time_starting += hostResult.getCumulative_time_starting();
                cumulative_time_shuttingDown += hostResult.getCumulative_time_shuttingDown();
                cumulative_reconfigurations += hostResult.getCumulative_reconfigurations();

                manufacturingIndirectEnergyCost_Wh += hostResult.getManufacturingIndirectEnergyCost_Wh();
                manufacturingIndirectEnergyCost_euros += hostResult.getManufacturingIndirectEnergyCost_euros();
                manufacturingIndirectEnergyCost_co2 += hostResult.getManufacturingIndirectEnergyCost_co2();

                cumulativeDirectEnergyCost_Wh += hostResult.getCumulativeDirectEnergyCost_Wh();
                cumulativeDirectEnergyCost_euros += hostResult.getCumulativeDirectEnergyCost_euros();
                cumulativeDirectEnergyCost_co2 += hostResult.getCumulativeDirectEnergyCost_co2();

                cumulativeReplacementCost_euros += hostResult.getCumulativeReplacementCost_euros();

                cumulativeIndirectEnergyCost_Wh += hostResult.getCumulativeIndirectEnergyCost_Wh();
                cumulativeIndirectEnergyCost_co2 += hostResult.getCumulativeIndirectEnergyCost_co2();
            }

            // Row named "cluster" stamped with `now`. The three values after the 0 repeat the
            // direct euro cost, the replacement euros, and the sum of direct and indirect CO2. The
            // summed fields then follow in the same order as the HostResultsLog constructor.
            QueueResultsLog clusterResultsLog = new QueueResultsLog(
                    now,
                    "cluster",
                    0,
                    cumulativeDirectEnergyCost_euros,
                    cumulativeReplacementCost_euros,
                    cumulativeDirectEnergyCost_co2 + cumulativeIndirectEnergyCost_co2,
                    cumulative_time_idle,
                    cumulative_time_exec,
                    cumulative_time_off,
                    cumulative_time_starting,
                    cumulative_time_shuttingDown,
                    cumulative_reconfigurations,
                    manufacturingIndirectEnergyCost_Wh,
                    manufacturingIndirectEnergyCost_euros,
                    manufacturingIndirectEnergyCost_co2,
                    cumulativeDirectEnergyCost_Wh,
                    cumulativeDirectEnergyCost_euros,
                    cumulativeDirectEnergyCost_co2,
                    cumulativeReplacementCost_euros,
                    cumulativeIndirectEnergyCost_Wh,
                    cumulativeIndirectEnergyCost_co2
            );
            // Always create rather than update, so the queue results table gains one cluster
            // snapshot per run.
            queueResultsLogDAO.create(clusterResultsLog);

		} catch (Exception e) {
			// Any exception, including one from a DAO, skips the remaining hosts and the cluster
			// row. Host rows saved earlier in the loop stay saved. The message goes to both stdout
			// and stderr.
			System.out.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "EcoEfficiencyCalcTask error: " + e.getMessage());
			System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "EcoEfficiencyCalcTask error: " + e.getMessage());
			e.printStackTrace();
		}

    }

    /**
     * Pure calculation with no persistence. It needs a non-empty, time-ordered status log, and
     * `now` is the end of the last open interval.
     */
    private HostResultsLog calculateHostResults(Host host, List<HostStatusLog> hostStatusLog, Timestamp now) {

        // Falls back to a fresh NodeClass when the host has none, so the getters below don't
        // throw. The costs then depend on that object's default values.
        NodeClass server = (host.getNodeClass() == null) ? new NodeClass() : host.getNodeClass();
        long cumulative_time_idle = 0;
        long cumulative_time_exec = 0;
        long cumulative_time_off = 0;
        long cumulative_time_starting = 0;
        long cumulative_time_shuttingDown = 0;
        // Counted from transitions into STARTING or SHUTTING_DOWN, not from the number of events.
        int cumulative_reconfigurations = 0; // real power on/off cycles

        double manufacturingIndirectEnergyCost_Wh = 0;
        double manufacturingIndirectEnergyCost_euros = 0;
        double manufacturingIndirectEnergyCost_co2 = 0;

        double cumulativeDirectEnergyCost_Wh = 0;
        double cumulativeDirectEnergyCost_euros = 0;
        double cumulativeDirectEnergyCost_co2 = 0;

        double cumulativeReplacementCost_euros = 0;

        double cumulativeIndirectEnergyCost_Wh = 0;
        double cumulativeIndirectEnergyCost_co2 = 0;

        /* 1) Calculate all time intervals according to each status and */
        // find what will be the host status when the results_log is consolidated
        HostStatusLog last_event = hostStatusLog.get(0);
        HostStatusLog next_event = null;
        // Each step charges last_event's status with the time until next_event. Example: off at 0
        // s, starting at 100 s, idle at 160 s gives 100 s off, 60 s starting, and 2
        // reconfigurations (the last idle stretch is added later).
        for (int i = 1; i < hostStatusLog.size(); i++) {
            next_event = hostStatusLog.get(i);

            // 0: off, 1: starting, 2: idle, 3: exec, 4: shuttingDown
            switch (last_event.getStatus()) {
                case Host.POWERED_OFF:
                    cumulative_time_off += getSecondsBetweenTimestamps(last_event.getTimestamp(), next_event.getTimestamp());
                    break;
                case Host.STARTING:
                    cumulative_time_starting += getSecondsBetweenTimestamps(last_event.getTimestamp(), next_event.getTimestamp());
                    break;
                case Host.RUNNING_IDLE:
                    cumulative_time_idle += getSecondsBetweenTimestamps(last_event.getTimestamp(), next_event.getTimestamp());
                    break;
                case Host.EXECUTING_JOB:
                    cumulative_time_exec += getSecondsBetweenTimestamps(last_event.getTimestamp(), next_event.getTimestamp());
                    break;
                case Host.SHUTTING_DOWN:
                    cumulative_time_shuttingDown += getSecondsBetweenTimestamps(last_event.getTimestamp(), next_event.getTimestamp());
                    break;
                // An unknown status drops its interval from every bucket. It still falls inside
                // totalElapsedSeconds below, so it ends up counted as on-time.
                default:
                    System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "[ERROR] Status not defined");
                    break;
            }

            // starting and shutting down events count as reconfigurations
            switch (next_event.getStatus()) {
                case Host.STARTING:
                    cumulative_reconfigurations++;
                    break;
                case Host.SHUTTING_DOWN:
                    cumulative_reconfigurations++;
                    break;
                default:
                    break;
            }

            // get ready to process the next event
            last_event = next_event;
        }

        // Finally, calculate the elapsed time between the current time and the last configuration event.
        // In practice, consider the interval between the last event and ".now". This will ensure that the right time interval will be calculated and counted.
        if (last_event.getTimestamp().before(now)) {
            // Closes the open final interval at `now`. If the last event is at or after `now`,
            // nothing is added.
            switch (last_event.getStatus()) {
                case Host.POWERED_OFF:
                    cumulative_time_off += getSecondsBetweenTimestamps(last_event.getTimestamp(), now);
                    break;
                case Host.STARTING:
                    cumulative_time_starting += getSecondsBetweenTimestamps(last_event.getTimestamp(), now);
                    break;
                case Host.RUNNING_IDLE:
                    cumulative_time_idle += getSecondsBetweenTimestamps(last_event.getTimestamp(), now);
                    break;
                case Host.EXECUTING_JOB:
                    cumulative_time_exec += getSecondsBetweenTimestamps(last_event.getTimestamp(), now);
                    break;
                case Host.SHUTTING_DOWN:
                    cumulative_time_shuttingDown += getSecondsBetweenTimestamps(last_event.getTimestamp(), now);
                    break;
                default:
                    System.err.println("[ERROR][" + new Timestamp(new Date().getTime()) + "] " + "[ERROR] Status not defined");
                    break;
            }
        }

        /* 2) Having all time intervals calculated (above code), we can process each one and calculate all the requested metrics */

        // A. Embodied/Manufacturing costs

        manufacturingIndirectEnergyCost_Wh += server.getServerManufacturingCostEnergy_kWh() * 1000;
        manufacturingIndirectEnergyCost_euros += server.getServerManufacturingCostEuros();
        manufacturingIndirectEnergyCost_co2 += server.getServerManufacturingCostKgCO2();

        // B. Direct Energy Costs
        double totalElapsedSeconds = getSecondsBetweenTimestamps(hostStatusLog.get(0).getTimestamp(), now);
        double elapsedSecondsOn = totalElapsedSeconds - cumulative_time_off;
        // A month is taken as 30 days, i.e. 2,592,000 s, an int product that cannot overflow.
        double elapsedMonthsOn = elapsedSecondsOn / (3600 * 24 * 30);
        double elapsedHoursOn = elapsedSecondsOn / (3600);

        // The server were on/off for many seconds. However, according to the server power state (idle/exec) the power consumption will change
        double highLoadSeconds = cumulative_time_exec + cumulative_time_starting + cumulative_time_shuttingDown;
        double lowLoadSeconds = cumulative_time_idle;

        // average time and power on each state (high or low load) to calculate the energy consumption
        cumulativeDirectEnergyCost_Wh += (highLoadSeconds * server.getServerOperatingHighPowerConsumption() + lowLoadSeconds * server.getServerOperatingLowPowerConsumption()) / 3600;
        // The accumulators start at zero, so these += act as assignments. Euros and CO2 use the Wh
        // just computed, e.g. 500 Wh gives 0.5 kWh times the per-kWh price.
        cumulativeDirectEnergyCost_euros += (cumulativeDirectEnergyCost_Wh / 1000) * server.getServerOperatingKWattCostEuros();
        cumulativeDirectEnergyCost_co2 += (cumulativeDirectEnergyCost_Wh / 1000) * server.getServerOperatingKWattCostKgCO2();

        // C. Replacement costs on euros and CO2 (and Wh), according to the host/server/usage/stress
        double highLoadRatio = (elapsedSecondsOn > 0) ? (highLoadSeconds / elapsedSecondsOn) : 0;
        // Linear blend: with ratio 0.25, base 40000 h and high-load 20000 h, the result is 35000
        // h. Each reconfiguration then subtracts the thermal-cycle delta.
        double avgServerMTTF = server.getServerBaseMTTF() * (1 - highLoadRatio) + server.getServerHighLoadMTTF() * highLoadRatio; // MTTF in hours
        double deltaMTTFServer = server.getServerDeltaThemalCycleMTTF() * cumulative_reconfigurations; // MTTF in hours
        double serverMTTF = avgServerMTTF - deltaMTTFServer;
        double serverSFR = Double.NaN;
        // A zero or negative MTTF (for example, after many reconfigurations) is treated as certain
        // failure.
        if (serverMTTF <= 0) {
            serverSFR = 1;
        } else {
            // Example: 8760 h on over 35000 h gives about 0.25. Values above 1 are capped just
            // below.
            serverSFR = (elapsedHoursOn / serverMTTF); // Simple Rule of Three
        }

        if (serverSFR >= 1) serverSFR = 1;

        // The HDD MTTF comes from the NodeClass using months on and the reconfiguration count. It
        // is then clamped to 0..1 the same way as the server value.
        double hddMTTF = server.calculateNewMTTFStartStopHDD(elapsedMonthsOn, cumulative_reconfigurations); // MTTF in hours;
        double hddSFR = Double.NaN;
        if (hddMTTF <= 0) {
            hddSFR = 1;
        } else {
            hddSFR = (elapsedHoursOn / hddMTTF); // Simple Rule of Three
        }

        if (hddSFR >= 1) hddSFR = 1;

        // Penalty coefficients: the part of the node beyond its useful life percentage, weighted by the failure rate (SFR)
        double serverPenaltyCoef = (1 - server.getUseful_life_percentage()) * serverSFR;
        double hddPenaltyCoef = (1 - server.getUseful_life_percentage()) * hddSFR;

        // 2.2) Save the results according to the elapsed time (SFR) by using the penaltyCoef
        cumulativeReplacementCost_euros += server.getServerManufacturingCostEuros() * serverPenaltyCoef;
        cumulativeReplacementCost_euros += server.getHddManufacturingCostEuros() * hddPenaltyCoef * server.getNumber_hdd();

        // Energy and CO2 replacement shares reuse the same coefficients and disk count as the euro
        // figures.
        cumulativeIndirectEnergyCost_Wh += server.getServerManufacturingCostEnergy_kWh() * 1000 * serverPenaltyCoef;
        cumulativeIndirectEnergyCost_Wh += server.getHddManufacturingCostEnergy_kWh() * 1000 * hddPenaltyCoef * server.getNumber_hdd();

        cumulativeIndirectEnergyCost_co2 += server.getServerManufacturingCostKgCO2() * serverPenaltyCoef;
        cumulativeIndirectEnergyCost_co2 += server.getHddManufacturingCostKgCO2() * hddPenaltyCoef * server.getNumber_hdd();

        // Argument order must match the getters run reads back when summing the cluster totals.
        HostResultsLog hostResultsLog = new HostResultsLog(
                host.getName(),
                cumulative_time_idle,
                cumulative_time_exec,
                cumulative_time_off,
                cumulative_time_starting,
                cumulative_time_shuttingDown,
                cumulative_reconfigurations,
                manufacturingIndirectEnergyCost_Wh,
                manufacturingIndirectEnergyCost_euros,
                manufacturingIndirectEnergyCost_co2,
                cumulativeDirectEnergyCost_Wh,
                cumulativeDirectEnergyCost_euros,
                cumulativeDirectEnergyCost_co2,
                cumulativeReplacementCost_euros,
                cumulativeIndirectEnergyCost_Wh,
                cumulativeIndirectEnergyCost_co2
        );

        /* Finally, return the calculated EcoEfficiency results for this host/node */
        return hostResultsLog;
    }

    /**
     * Millisecond difference divided by 1000 as a double, so 1500 ms gives 1.5 s. The result is
     * negative when end precedes begin.
     */
    private double getSecondsBetweenTimestamps(Timestamp begin, Timestamp end) {
        /* Calculates the diff between two timestamps in seconds */
        return (double) (end.getTime() - begin.getTime()) / 1000;
    }

}
