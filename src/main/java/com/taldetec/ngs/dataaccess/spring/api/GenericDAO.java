package com.taldetec.ngs.dataaccess.spring.api;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;

/**
 * Operations shared by every DAO: load by id, save, delete and flush through the Hibernate
 * session bound to the current transaction. Every specific DAO extends this interface; the
 * plain implementation is the bean "genericDAO".
 */
public interface GenericDAO {

	/**
	 * The Hibernate session of the current transaction, for callers that build their own
	 * criteria.
	 */
	Session getCurrentSession();

	/**
	 * Loads the entity of the given class by its id.
	 * @throws GREntityNotFoundException when no row has that id
	 */
	<T> T getById(Class<T> entityClass, Serializable id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Inserts the entity or updates it when it already has an id.
	 */
	void saveOrUpdate(Object entity) throws GRDatabaseException;

	/**
	 * Inserts or updates each entity of the collection.
	 */
	void saveOrUpdate(Collection<?> entities) throws GRDatabaseException;

	void delete(Object entity) throws GRDatabaseException;

	void deleteAll(Collection<?> entities) throws GRDatabaseException;

	/**
	 * The entities of the class that match the parameter map and the extra criteria, sorted and
	 * paged as the map says. Map keys are property paths of the entity ("status",
	 * "container.id", "roleSet.roleName"): a single value must be equal, a collection value
	 * holds the allowed values. A key starting with "-" excludes the value or values (rows without
	 * a value there stay in). The keys "sortedBy" and "sortingType" (parallel lists of property
	 * paths and ASC/DESC) sort, and
	 * "pageNumber" (from 0) and "pageSize" page the result.
	 */
	<T> List<T> getList(Class<T> entityClass, Map<String, Object> params, Criterion[] criterions) throws GRDatabaseException;

	/**
	 * getList without extra criteria; a database fault is left a HibernateException.
	 */
	<T> List<T> getList(Class<T> entityClass, Map<String, Object> params);

	/**
	 * How many entities of the class match the parameter map (as getList reads it, sorting and
	 * paging keys left out) and the extra criteria.
	 */
	int getCount(Class<?> entityClass, Map<String, Object> params, Criterion[] criterions) throws GRDatabaseException;

	/**
	 * Adds to the criteria the restrictions that the parameter map (as getList reads it, sorting
	 * and paging keys left out) and the extra criteria describe, and returns it.
	 */
	Criteria getCriteriaFromMap(Map<String, Object> params, Criteria criteria, Criterion... criterions);

	/**
	 * Sends the pending changes of the session to the database now, so database errors surface
	 * here.
	 */
	void flush() throws GRDatabaseException;
}
