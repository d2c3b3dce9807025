package com.evterio.persistence.dao;

import com.evterio.model.Job;
import com.evterio.persistence.exception.PersistenceException;

import java.sql.Timestamp;
import java.util.List;

/**
 * DAO for possible extensions beyond Job generic methods.
 * 
 */
public interface JobDAO extends GenericDAO<Job, String> {

	public List<Job> findByUser(String userApplicationId) throws RuntimeException, PersistenceException;
	
	public List<Job> findByQueue(String queueApplicationId) throws RuntimeException, PersistenceException;

	/**
	 * Returns jobs in a reduced form.
	 */
	public List<Job> findAllShort() throws RuntimeException, PersistenceException;

	public void deleteAll() throws RuntimeException, PersistenceException;
	
	/**
	 * Takes only an end timestamp, unlike the log DAOs, which take both a start and an end.
	 */
	public void deleteAllOverPeriod(Timestamp end) throws RuntimeException, PersistenceException;
	
	/**
	 * Year and week are passed as strings, not numbers.
	 */
	public List<Job> findByQueueYearWeek(String queueApplicationId, String year, String week) throws RuntimeException, PersistenceException;

	public List<Job> findByQueueYearMonth(String queueApplicationId, String year, String month) throws RuntimeException, PersistenceException;

	/**
	 * Returns the jobs from the first day of startMonth of startYear up to the first day of endMonth
	 * of endYear.
	 */
	public List<Job> findByQueueYearMonthInterval(String queueApplicationId, String startYear, String startMonth, 
			String endYear, String endMonth) throws RuntimeException, PersistenceException;
	
	/**
	 * Returns the jobs of a queue whose time falls between start and end.
	 */
	public List<Job> findByQueueInterval(String queueApplicationId, Timestamp start, Timestamp end) throws RuntimeException, PersistenceException;
}
