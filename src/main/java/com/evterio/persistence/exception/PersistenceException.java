package com.evterio.persistence.exception;

/**
 * Provide a generic exception for persistence layer.
 *
 */
public class PersistenceException extends Exception {

	private static final long serialVersionUID = -3237832068075017689L;

	/**
	 * Wraps the underlying storage exception as its cause.
	 */
	public PersistenceException(Exception e) {
        super(e);
    }
}
