package impl.evterio.core.controller.utilityFunction;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * An interface defining a utility function that can be evaluated and saved.
 * 
 */
public interface UtilityFunction {

	/**
	 * Implementers receive a boost ratio, desired slot count and idle resource count.
	 */
	public double getValue(double boostRatio, int desideredSlots, int idleResources);

	public void save(BufferedWriter writer) throws IOException;

}
