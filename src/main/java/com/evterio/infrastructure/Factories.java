/*
 * Holds global factory instances, each built reflectively from a class name in a classpath
 * properties resource when this class first initializes.
 */
package com.evterio.infrastructure;

import com.evterio.core.ControllerFactory;
import com.evterio.integration.rms.RMSFactory;
import com.evterio.persistence.PersistenceFactory;

public class Factories {
    /** Attribute */
    private static String CONFIG_FILE = "/conf/factories.properties";

    /**
     * A missing key or an unloadable class makes class initialization fail, so none of these
     * factory fields becomes usable.
     */
    public static PersistenceFactory persistence =
            (PersistenceFactory) Helper.createFactory(CONFIG_FILE, "PERSISTENCE_FACTORY");

    public static RMSFactory rms = (RMSFactory) Helper.createFactory(CONFIG_FILE, "RMSFACTORY");

    public static ControllerFactory controller = (ControllerFactory) Helper.createFactory(CONFIG_FILE, "CONTROLLERFACTORY");
}
