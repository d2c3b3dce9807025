package com.evterio.infrastructure;

import com.evterio.persistence.PersistenceFactory;

public class Factories {
	
	private static String CONFIG_FILE = "/factories.properties";
	
	/**
	 * Created once, when the class is first loaded; the cast throws ClassCastException if the
	 * created object is not a PersistenceFactory.
	 */
	public static PersistenceFactory persistence = (PersistenceFactory) Helper.createFactory(CONFIG_FILE, "PERSISTENCE_FACTORY");
	
}
