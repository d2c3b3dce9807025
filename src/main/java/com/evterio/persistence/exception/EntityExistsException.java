package com.evterio.persistence.exception;

/**
 * Provide a generic exception called when duplicate primary key
 * exception try to persist an already existing entity.
 *
 */
public class EntityExistsException extends Exception {

	/**
	 * Keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1291341815863049601L;

	/**
	 * Always wraps the underlying cause, so the original failure stays reachable.
	 */
	public EntityExistsException(Exception e) {
        super(e);
    }
}
