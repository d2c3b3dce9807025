package com.evterio.persistence.dao;

import com.evterio.model.NodeClass;

/**
 * DAO for possible extensions beyond NodeClass generic methods.
 * 
 */
public interface NodeClassDAO extends GenericDAO<NodeClass, String> {

}
