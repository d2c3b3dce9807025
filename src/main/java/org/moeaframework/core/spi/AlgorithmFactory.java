/*
 * Resolves a named optimisation algorithm by asking each provider found through ServiceLoader in
 * turn, and returns the first non-null result. The factory is a replaceable process-wide
 * singleton. A provider that fails to load is reported on standard error and skipped. If no
 * provider supplies the name, ProviderNotFoundException is thrown.
 */
package org.moeaframework.core.spi;

import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.moeaframework.core.Algorithm;
import org.moeaframework.core.Problem;

public class AlgorithmFactory {
	
	private static final ServiceLoader<AlgorithmProvider> PROVIDERS = ServiceLoader
			.load(AlgorithmProvider.class);

	private static AlgorithmFactory instance = new AlgorithmFactory();
	
	public static synchronized AlgorithmFactory getInstance() {
		return instance;
	}
	
	public static synchronized void setInstance(AlgorithmFactory instance) {
		AlgorithmFactory.instance = instance;
	}
	
	public synchronized Algorithm getAlgorithm(String name, Properties properties, Problem problem) {
		Iterator <AlgorithmProvider> ps = PROVIDERS.iterator();
		while (ps.hasNext()) {
			try {
			    AlgorithmProvider provider = ps.next();
				Algorithm algorithm = provider.getAlgorithm(name, properties, problem);
				// A null result means this provider does not know the name, so the search moves
				// on, and provider order decides which one wins.
				if (algorithm == null) continue;
				return algorithm;
			} catch (ServiceConfigurationError e) {
			    System.err.println(e.getMessage());
			}
		}
		throw new ProviderNotFoundException(name);
	}
}
