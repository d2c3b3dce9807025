package com.evterio.persistence.dao;

import com.evterio.model.UserRealm;

/**
 * DAO for possible extensions beyond UserRealm generic methods.
 * 
 */
public interface UserRealmDAO extends GenericDAO<UserRealm, String> {

}
