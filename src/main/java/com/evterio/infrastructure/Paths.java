/*
 * Holds executable paths for external tools, each read from a classpath properties resource when
 * this class first initializes.
 */
package com.evterio.infrastructure;

public class Paths {

    /**
     * The leading slash resolves the resource from the classpath root instead of relative to the
     * package.
     */
    private static String PATHS_FILE = "/conf/paths.properties";

    /**
     * Each field reloads the whole file and needs its key to be present; one missing key makes
     * initialization fail for every path here.
     */
    public static String QHOST = Helper.loadPropertyFromFile(PATHS_FILE, "QHOST");
    public static String QSTAT = Helper.loadPropertyFromFile(PATHS_FILE, "QSTAT");
    public static String QCONF = Helper.loadPropertyFromFile(PATHS_FILE, "QCONF");
    public static String QACCT = Helper.loadPropertyFromFile(PATHS_FILE, "QACCT");

    public static String ETHERWAKE = Helper.loadPropertyFromFile(PATHS_FILE, "ETHERWAKE");
    public static String ETHTOOL = Helper.loadPropertyFromFile(PATHS_FILE, "ETHTOOL");
    public static String IPMIUTIL = Helper.loadPropertyFromFile(PATHS_FILE, "IPMIUTIL");
    public static String SSH = Helper.loadPropertyFromFile(PATHS_FILE, "SSH");
    public static String CAT = Helper.loadPropertyFromFile(PATHS_FILE, "CAT");
    public static String ARP = Helper.loadPropertyFromFile(PATHS_FILE, "ARP");
    public static String PING = Helper.loadPropertyFromFile(PATHS_FILE, "PING");
    public static String SLEEP = Helper.loadPropertyFromFile(PATHS_FILE, "SLEEP");

}
