package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.moeaframework.core.PRNG;

import impl.evterio.persistence.JDBCHelper;
import impl.evterio.persistence.TestDatabase;

public class ExperimenterTest {

    private static String resource(String name) throws Exception {
        try (InputStream in = ExperimenterTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The shipped example (tuning/example.properties on tuning/example_jobs.sql) runs end to end from
     * the database: 36 January jobs train, 32 February jobs validate, and every report row holds
     * plausible training and validation figures and a configuration of 4 thresholds and 5 weights.
     */
    @Test
    public void exampleRunWritesOneSensibleRowPerTunedConfiguration() throws Exception {
        TestDatabase.clear();
        try (Connection conn = JDBCHelper.getConnection(); Statement st = conn.createStatement()) {
            // SQL comment lines and the final semicolon are removed, and the rest is sent in one
            // execute call.
            st.execute(resource("/tuning/example_jobs.sql").replaceAll("(?m)^--.*$", "").trim().replaceAll(";$", ""));
        }
        // Paths.get on the resource URI needs the resources on the file system, not inside a jar.
        String properties = Paths.get(ExperimenterTest.class.getResource("/tuning/example.properties").toURI()).toString();

        // The report goes to the working directory: keep a report already there and put it back.
        Path report = Paths.get("Results_HGFS_tuning.csv");
        Path kept = Files.exists(report) ? Files.move(report, Files.createTempFile("kept", ".csv"),
                StandardCopyOption.REPLACE_EXISTING) : null;
        List<String> lines;
        try {
            // A fixed seed makes the search, and so the report, repeatable.
            PRNG.setSeed(1);
            Experimenter.main(new String[] { properties });
            lines = Files.readAllLines(report);
        } finally {
            Files.deleteIfExists(report);
            if (kept != null) Files.move(kept, report);
        }

        // The lines must match exactly: "Training set;" has no space after its semicolon, and
        // "Validation set; " has one.
        assertTrue(lines.contains("Training set;2024-01-01 00:00:00.0; 2024-02-01 00:00:00.0; 36"));
        assertTrue(lines.contains("Validation set; 2024-02-01 00:00:00.0; 2024-03-01 00:00:00.0; 32"));
        int header = lines.indexOf("Num; Percentile_waiting_duration_time_ratio; CumulativeEnergySlotTimeSaved; "
                + "CumulativeReconfiguredSlots; ; Percentile_waiting_duration_time_ratio; CumulativeEnergySlotTimeSaved; "
                + "CumulativeReconfiguredSlots; ; max_avg_waiting_time; min_avg_waiting_time; max_queued_jobs; "
                + "min_queued_jobs; w1; w2; w3; w4; w5");
        // At least the two set lines come before the header.
        assertTrue(header > 0);
        List<String[]> rows = new ArrayList<>();
        // Rows run up to the first empty line.
        for (int i = header + 1; !lines.get(i).isEmpty(); i++) rows.add(lines.get(i).trim().split(";"));
        assertTrue(rows.size() > 1);
        // After the rows come one blank line and then the elapsed time line.
        assertTrue(lines.get(header + rows.size() + 2).startsWith("Time; 0:0:"));

        // Slot-seconds of a month on 16 slots: January is 31 × 86400 × 16 = 42,854,400, and
        // February 2024 is 29 × 86400 × 16 = 40,089,600.
        double janSlotSeconds = 31 * 86400.0 * 16, febSlotSeconds = 29 * 86400.0 * 16;
        double previousRatio = 0;
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            // 18 fields: the index, 3 training figures, a blank, 3 validation figures, a blank, 4
            // thresholds and 5 weights.
            assertEquals(18, row.length);
            assertEquals(r, Integer.parseInt(row[0].trim()));
            double[] v = new double[row.length];
            // The blank separator fields read as 0.
            for (int c = 1; c < row.length; c++) v[c] = row[c].isBlank() ? 0 : Double.parseDouble(row[c]);
            // training (1-3) and validation (5-7): P90 waiting/duration ratio, saved slot-seconds,
            // reconfigured slots; saved time is positive and below the month's slot-seconds
            assertTrue(v[1] >= previousRatio && v[5] >= 0);
            previousRatio = v[1];
            assertTrue(v[2] > 0 && v[2] < janSlotSeconds && v[6] > 0 && v[6] < febSlotSeconds);
            assertTrue(v[3] > 0 && v[7] > 0);
            // thresholds within the search bounds, then the five rule weights
            assertTrue(v[9] <= 86400 && v[10] <= 300 && v[11] <= 1000 && v[12] <= 10);
            for (int w = 13; w < 18; w++) assertTrue(v[w] >= 0 && v[w] <= 1);
        }
        // jobs taken out of order would hold most of them back: the best ratio would be in the hundreds
        assertTrue(Double.parseDouble(rows.get(0)[1]) < 1);
    }
}
