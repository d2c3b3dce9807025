/*
 * Declares one factory method that produces an RMSInterface instance.
 */
package com.evterio.integration.rms;

public interface RMSFactory {
    RMSInterface createRMSInterface();
}
