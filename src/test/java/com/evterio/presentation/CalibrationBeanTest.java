package com.evterio.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalibrationBeanTest {

    /**
     * Job: time matrix products. With B the identity each product equals A, and the norms of the
     * warm-up and of every timed product add up.
     */
    @Test
    public void timesTheProductsAndKeepsTheirNorms() {
        double[] a = {1, 2, 3, 4};
        double[] identity = {1, 0, 0, 1};

        double[] result = new CalibrationBean().calibrateHost(a, identity, 2, 3);

        assertTrue(result[0] >= 0);
        // A's norm is sqrt(1+4+9+16) = sqrt(30); one warm-up plus three timed products gives four
        // such norms.
        assertEquals(4 * Math.sqrt(30), result[1], 1e-9);
    }
}
