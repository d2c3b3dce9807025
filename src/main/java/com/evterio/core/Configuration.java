/*
 * Contract for settings exportable as one CSV line or as labelled rows.
 */
package com.evterio.core;

import java.io.BufferedWriter;
import java.io.IOException;

public interface Configuration {
    String toCSVString();

    void save(BufferedWriter csv) throws IOException;
}
