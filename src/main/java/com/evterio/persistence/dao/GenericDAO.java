package com.evterio.persistence.dao;

import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import java.util.List;

/**
 * 
 * Generic repository pattern interface.
 *
 * @param <T> class corresponding to the entity
 * @param <R> key corresponding to the entity
 */
public interface GenericDAO<T, R> {

	/**
	 * EntityExistsException signals a duplicate key; any other storage failure surfaces as
	 * PersistenceException.
	 */
	public void create(T entity) throws RuntimeException, EntityExistsException, PersistenceException;

	public T find(R key) throws RuntimeException, PersistenceException;

	public List<T> findAll() throws RuntimeException, PersistenceException;

	/**
	 * Ids are returned as strings whatever the key type R is.
	 */
	public List<String> findAllIDs() throws RuntimeException, PersistenceException;

	public void update(T entity) throws RuntimeException, PersistenceException;

	/**
	 * The entity is identified by its key, not by an instance.
	 */
	public void delete(R key) throws RuntimeException, PersistenceException;
}
