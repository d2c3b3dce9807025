package tuning.simulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import impl.evterio.core.model.ClusterSlots;
import impl.evterio.core.model.SimulationSystemModel;
import tuning.simulator.model.SimulationJob;

public class SimulatorTest {

    private static final Timestamp BEGIN = Timestamp.valueOf("2024-01-01 00:00:00");

    private static Timestamp at(long seconds) {
        return new Timestamp(BEGIN.getTime() + seconds * 1000);
    }

    /** A job of the given slots and run seconds, arriving the given seconds after BEGIN. */
    private static SimulationJob job(String id, int slots, long seconds, long arrival) {
        // Run seconds are passed as milliseconds, and the id serves as both first arguments.
        return new SimulationJob(id, id, "all.q", slots, seconds * 1000, at(arrival));
    }

    /** Runs the jobs first come first served on maxSlots slots, with no controller, for an hour. */
    private static void run(int maxSlots, SimulationJob... jobs) throws Exception {
        new Simulator(0, false, BEGIN, at(3600), 0, Arrays.asList(jobs), maxSlots).run();
    }

    @Test
    public void queuedJobsStartInArrivalOrderAsSoonAsTheyFit() throws Exception {
        // a completion that frees two slots starts both jobs waiting behind it
        SimulationJob wide = job("1", 2, 100, 0), a = job("2", 1, 100, 10), b = job("3", 1, 100, 20);
        run(2, wide, a, b);
        // The wide job ends at 100 s: the job arriving at 10 s waits 90 s and the one at 20 s
        // waits 80 s, both starting at once.
        assertEquals(90, a.getWaiting_time());
        assertEquals(80, b.getWaiting_time());
        // a small job arriving with a free slot does not pass a larger job already waiting
        SimulationJob first = job("1", 1, 100, 0), big = job("2", 2, 100, 10), small = job("3", 1, 100, 20);
        run(2, first, big, small);
        // big waits for first to end at 100 s; small, though a slot is free at 20 s, waits until
        // big ends at 200 s, which is 180 s.
        assertEquals(90, big.getWaiting_time());
        assertEquals(180, small.getWaiting_time());
    }

    @Test
    public void aSpanShorterThanTheDecisionIntervalEndsWithoutADecision() throws Exception {
        SimulationJob j = job("1", 1, 10, 10);
        // A 200 s span is shorter than the 300 s interval, so no decision point is reached.
        Simulator simulator = new Simulator(300, false, BEGIN, at(200), 300, Arrays.asList(j), 4);
        simulator.run();
        assertEquals(0, simulator.getCumulativeEnergySlotTimeSaved());
        // With 4 free slots the job starts on arrival.
        assertEquals(0, j.getWaiting_time());
    }

    @Test
    public void theTraceCountsEachOccupiedSlotOnceAndABareNameGoesToTheWorkingDirectory() throws Exception {
        Path dir = Files.createTempDirectory("traces");
        String name = dir.resolve("run").toString();
        Simulator simulator = new Simulator(0, false, BEGIN, at(3600), 0, Arrays.asList(job("1", 2, 100, 10)), 4,
                null, new SimulationLog(name));
        simulator.run();
        List<String> rows = Files.readAllLines(Paths.get(name + ".csv"));
        // The first data row shows the two-slot job's 2 slots of 4; the next shows 0 once it has
        // ended.
        assertTrue(rows.get(1).endsWith(";2;4;2"));
        assertTrue(rows.get(2).endsWith(";0;4;0"));

        Path bare = Paths.get("SimulatorTest-log.csv");
        try {
            // A name with no directory writes its file to the working directory, removed
            // afterwards.
            new SimulationLog("SimulatorTest-log");
            assertTrue(Files.exists(bare));
        } finally {
            Files.deleteIfExists(bare);
        }
    }

    @Test
    public void setRunningJobsPutsEachListedJobInItsOwnOccupiedSlot() {
        ClusterSlots slots = new ClusterSlots(4, BEGIN);
        slots.assignSlots(BEGIN, job("1", 1, 100, 0));
        slots.assignSlots(BEGIN, job("2", 1, 100, 0));
        SimulationJob c = job("3", 1, 50, 0), d = job("4", 1, 50, 0);
        // The listed jobs replace those already assigned: c and d take the first two slots and the
        // rest are left empty.
        slots.setRunningJobs(Arrays.asList(c, d), BEGIN);
        assertArrayEquals(new SimulationJob[] { c, d, null, null }, slots.getSlots());
    }

    @Test
    public void theLookAheadCountsTheQueuedJobsWaitsAndStartsAllThatFit() {
        // one slot busy for 100 s; a 50 s job already queued waits 100 s: ratio 2
        ClusterSlots busy = new ClusterSlots(1, BEGIN);
        busy.assignSlots(BEGIN, job("1", 1, 100, 0));
        LinkedList<SimulationJob> queue = new LinkedList<>(Arrays.asList(job("2", 1, 50, 0)));
        SimulationSystemModel model = new SimulationSystemModel(busy, 1, queue, BEGIN, at(1000), 300);
        model.setFuture_jobs(new LinkedList<>());
        // The queued 50 s job waits 100 s for the busy slot: 100 / 50 = 2.
        assertEquals(2.0, model.simulate(1), 1e-9);
        // a count below the busy slots keeps the running jobs, as the simulator does
        assertEquals(2.0, model.simulate(0), 1e-9);

        // a two-slot job ends at 100 s and both one-slot jobs behind it start: waits 90 and 80
        model = new SimulationSystemModel(new ClusterSlots(2, BEGIN), 2, new LinkedList<>(), BEGIN, at(1000), 300);
        model.setFuture_jobs(Arrays.asList(job("1", 2, 100, 0), job("2", 1, 100, 10), job("3", 1, 100, 20)));
        // The wait/run ratios are 0, 90/100 and 80/100, averaged over 3 jobs: 1.7 / 3 ≈ 0.567.
        assertEquals((0 + 0.9 + 0.8) / 3, model.simulate(2), 1e-9);
    }

    @Test
    public void lowerRatiosAndFewerReconfigurationsScoreHigher() {
        ResultsStandarization scores = new ResultsStandarization(2, 1, 0, 1, 10, 2);
        // A ratio of 1 scores exactly 1, and higher ratios score lower.
        assertEquals(1, scores.getServiceValue(1), 1e-9);
        assertTrue(scores.getServiceValue(1) > scores.getServiceValue(2.1));
        assertTrue(scores.getServiceValue(2.1) > scores.getServiceValue(4));
        // 8 reconfigurations score exactly 1, and more score lower.
        assertEquals(1, scores.getReconfigurationValue(8), 1e-9);
        assertTrue(scores.getReconfigurationValue(8) > scores.getReconfigurationValue(10.2));
        assertTrue(scores.getReconfigurationValue(10.2) > scores.getReconfigurationValue(12));
    }
}
