package com.evterio.persistence.dao;

import com.evterio.model.User;

/**
 * DAO for possible extensions beyond User generic methods.
 * 
 */
public interface UserDAO extends GenericDAO<User, String> {

}
