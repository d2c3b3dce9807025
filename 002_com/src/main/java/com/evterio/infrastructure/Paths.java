package com.evterio.infrastructure;

public class Paths {
	
	/**
	 * This must stay declared above the path fields. Static fields initialise in textual order, so
	 * every lookup below reads this file from under the directory named by EVTERIO_PATH in
	 * /etc/environment.
	 */
	private static final String  PATHS_FILE = Helper.loadPathProperty("/etc/environment", "EVTERIO_PATH") + "/conf/paths.properties";
	
	///
	/// Gridengine commands.
	/// 
	
	public static String QHOST = Helper.loadPathProperty(PATHS_FILE, "QHOST");
	public static String QSTAT = Helper.loadPathProperty(PATHS_FILE, "QSTAT");
	public static String QCONF = Helper.loadPathProperty(PATHS_FILE, "QCONF");
	public static String QACCT = Helper.loadPathProperty(PATHS_FILE, "QACCT");
	
	///
	/// Unix commands.
	/// 
	
	public static String ETHERWAKE = Helper.loadPathProperty(PATHS_FILE, "ETHERWAKE");
	public static String ETHTOOL   = Helper.loadPathProperty(PATHS_FILE, "ETHTOOL");
	public static String IPMIUTIL  = Helper.loadPathProperty(PATHS_FILE, "IPMIUTIL");
	
	public static String SSH  = Helper.loadPathProperty(PATHS_FILE, "SSH");
	public static String CAT  = Helper.loadPathProperty(PATHS_FILE, "CAT");
	public static String ARP  = Helper.loadPathProperty(PATHS_FILE, "ARP");	
	public static String PING = Helper.loadPathProperty(PATHS_FILE, "PING");
	public static String SLEEP = Helper.loadPathProperty(PATHS_FILE, "SLEEP");
	
}
