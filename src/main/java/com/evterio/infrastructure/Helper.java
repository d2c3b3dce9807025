package com.evterio.infrastructure;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Properties;

public class Helper {
	/**
	 * Contant values for mapping int, float, double, long and String null
	 * values.
	 */
	public static final int NULL_INTEGER_VALUE = 0;
	public static final float NULL_FLOAT_VALUE = 0.0f;
	public static final double NULL_DOUBLE_VALUE = 0.0d;
	public static final long NULL_LONG_VALUE = 0L;
	public static final String NULL_STRING_VALUE = "?";
	public static final boolean NULL_BOOLEAN_VALUE = false;
	/**
	 * Strings map to "?" rather than empty, while timestamps map to null.
	 */
	public static final Timestamp NULL_TIMESTAMP_VALUE = null;

	/**
	 * Tries to load a parameter from a Properties object representing a
	 * configuration file.
	 * 
	 * @param prop_source
	 *            Properties object to load the parameter.
	 * @param property
	 *            Name of the property to load.
	 * @return Defined property or throws a RuntimeException.
	 */
	public static String loadProperty(Properties prop_source, String property)
			throws RuntimeException {
		String value = prop_source.getProperty(property);
		if (value == null) {
			throw new RuntimeException("Property not found");
		}
		return value;
	}

	/**
	 * Tries to load a parameter from the selected file.
	 * 
	 * @param conf_file
	 *            Name of the configuration file.
	 * @param property
	 *            Name of the property to load.
	 * @return Defined property or throws a RuntimeException.
	 */
	public static String loadPropertyFromFile(String conf_file, String property)
			throws RuntimeException {
		Properties p = new Properties();

		try {
			// Resolved on the classpath relative to the root. If the file is absent the stream is
			// null, and Properties.load then throws NullPointerException, not this IOException.
			InputStream in = Factories.class.getResourceAsStream(conf_file);
			p.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("File " + conf_file + " not found");
		}

		// Only null counts as missing; a key present with an empty value returns "".
		String value = p.getProperty(property);
		if (value == null) {
			throw new RuntimeException("Property not found in " + conf_file);
		}

		return value;
	}

	/**
	 * Tries to create a Factory instance from the defined configuration and
	 * parameter name.
	 * 
	 * @param conf_file
	 *            Name of the configuration file.
	 * @param factoryType
	 *            Name of the factory property in the file.
	 * @return An Object representing the factory class.
	 */
	public static Object createFactory(String conf_file, String factoryType) {
		// A missing key fails here with RuntimeException before any reflection is attempted.
		String className = loadPropertyFromFile(conf_file, factoryType);

		try {
			Class<?> clazz = Class.forName(className);
			// Exceptions thrown by the constructor propagate unwrapped. Checked reflection
			// failures are rewrapped as RuntimeException.
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);

		} catch (InstantiationException e) {
			throw new RuntimeException(e);

		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);

		}
	}

	/**
	 * Load the properties of a configuration file in a Properties instance.
	 * 
	 * @param file
	 *            Name of the configuration file.
	 * @return Returns the Properties instance which contains the file
	 *         properties.
	 */
	public static Properties loadProperties(String file) {
		Properties p = new Properties();

		try {
			// Same classpath lookup as loadPropertyFromFile, so a missing file gives
			// NullPointerException.
			InputStream in = Factories.class.getResourceAsStream(file);
			p.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("File " + file + " not found");
		}

		return p;
	}
}
