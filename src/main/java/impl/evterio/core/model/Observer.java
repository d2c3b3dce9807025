/*
 * Supplies a snapshot of system state as a model of type T.
 */
package impl.evterio.core.model;

import com.evterio.persistence.exception.PersistenceException;

public interface Observer<T> {
	
	T  getSystemModel() throws RuntimeException, PersistenceException;
}
