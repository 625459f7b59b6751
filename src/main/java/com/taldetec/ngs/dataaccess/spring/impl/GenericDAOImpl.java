package com.taldetec.ngs.dataaccess.spring.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.ConnectionReleaseMode;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.taldetec.ngs.dataaccess.audit.AuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.HibernateExceptionConverter;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Hibernate implementation of GenericDAO over the session of the current transaction. The
 * specific DAOs extend it. Each method joins the caller's transaction or starts one, so the DAOs
 * may also be called from code that runs outside a service transaction.
 */
@Repository("genericDAO")
@Transactional(propagation = Propagation.REQUIRED)
public class GenericDAOImpl implements GenericDAO {

	private static Logger logger = Logger.getLogger(GenericDAOImpl.class);

	/** Parameter map keys that sort and page rather than restrict. */
	public static final String SORTED_BY = "sortedBy";
	public static final String SORTING_TYPE = "sortingType";
	public static final String PAGE_NUMBER = "pageNumber";
	public static final String PAGE_SIZE = "pageSize";

	@Autowired
	private SessionFactory sessionFactory;

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	public <T> T getById(Class<T> entityClass, Serializable id) throws GRDatabaseException, GREntityNotFoundException {
		if (id == null) {
			throw new GREntityNotFoundException(entityClass.getSimpleName() + " with id null not found");
		}
		Object entity;
		try {
			entity = getCurrentSession().get(entityClass, id);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		if (entity == null) {
			throw new GREntityNotFoundException(entityClass.getSimpleName() + " with id " + id + " not found");
		}
		return entityClass.cast(entity);
	}

	@Override
	public void saveOrUpdate(Object entity) throws GRDatabaseException {
		try {
			getCurrentSession().saveOrUpdate(entity);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void saveOrUpdate(Collection<?> entities) throws GRDatabaseException {
		if (entities == null) {
			return;
		}
		try {
			Session session = getCurrentSession();
			for (Object entity : entities) {
				session.saveOrUpdate(entity);
			}
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void delete(Object entity) throws GRDatabaseException {
		try {
			getCurrentSession().delete(entity);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void deleteAll(Collection<?> entities) throws GRDatabaseException {
		if (entities == null) {
			return;
		}
		try {
			Session session = getCurrentSession();
			for (Object entity : entities) {
				session.delete(entity);
			}
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void flush() throws GRDatabaseException {
		try {
			getCurrentSession().flush();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public <T> List<T> getList(Class<T> entityClass, Map<String, Object> params, Criterion[] criterions) throws GRDatabaseException {
		try {
			return list(entityClass, params, criterions);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public <T> List<T> getList(Class<T> entityClass, Map<String, Object> params) {
		return list(entityClass, params, null);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> list(Class<T> entityClass, Map<String, Object> params, Criterion[] criterions) {
		Session session = getCurrentSession();
		String idName = getIdentifierName(entityClass);
		// The matching ids are selected apart, so that joins over collections in the filters
		// neither repeat rows nor upset the paging.
		DetachedCriteria matching = DetachedCriteria.forClass(entityClass);
		addRestrictions(new DetachedTarget(matching), params, criterions);
		matching.setProjection(Projections.distinct(Projections.property(idName)));

		Criteria criteria = session.createCriteria(entityClass);
		criteria.add(Subqueries.propertyIn(idName, matching));
		addOrderAndPaging(criteria, params);
		return criteria.list();
	}

	@Override
	public int getCount(Class<?> entityClass, Map<String, Object> params, Criterion[] criterions) throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(entityClass);
			getCriteriaFromMap(params, criteria, criterions);
			criteria.setProjection(Projections.countDistinct(getIdentifierName(entityClass)));
			Number count = (Number) criteria.uniqueResult();
			return count == null ? 0 : count.intValue();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public Criteria getCriteriaFromMap(Map<String, Object> params, Criteria criteria, Criterion... criterions) {
		addRestrictions(new CriteriaTarget(criteria), params, criterions);
		return criteria;
	}

	/**
	 * The results of the query.
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> list(org.hibernate.Query query) {
		return query.list();
	}

	/**
	 * The first result of the criteria.
	 * @throws GREntityNotFoundException when there is none, with the message given
	 */
	protected <T> T firstOrNotFound(Class<T> entityClass, Criteria criteria, String notFoundMessage)
			throws GRDatabaseException, GREntityNotFoundException {
		List<?> results;
		try {
			criteria.setMaxResults(1);
			results = criteria.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		if (results.isEmpty()) {
			throw new GREntityNotFoundException(notFoundMessage);
		}
		return entityClass.cast(results.get(0));
	}

	/**
	 * The name of the id property of the entity class.
	 */
	protected String getIdentifierName(Class<?> entityClass) {
		ClassMetadata metadata = sessionFactory.getClassMetadata(entityClass);
		return metadata == null ? "id" : metadata.getIdentifierPropertyName();
	}

	/**
	 * Adds the restrictions of the parameter map and the extra criteria; property paths through
	 * associations get an alias per step.
	 */
	private void addRestrictions(Target target, Map<String, Object> params, Criterion... criterions) {
		if (params != null) {
			Map<String, String> aliases = new HashMap<String, String>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String key = entry.getKey();
				if (key == null || SORTED_BY.equals(key) || SORTING_TYPE.equals(key) || PAGE_NUMBER.equals(key)
						|| PAGE_SIZE.equals(key)) {
					continue;
				}
				boolean exclude = key.startsWith("-");
				String property = aliasedPath(target, exclude ? key.substring(1) : key, aliases,
						exclude ? JoinType.LEFT_OUTER_JOIN : JoinType.INNER_JOIN);
				Object value = entry.getValue();
				Criterion criterion;
				if (value == null) {
					criterion = Restrictions.isNull(property);
				} else if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					criterion = values.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in(property, values);
				} else if (value instanceof Object[]) {
					Object[] values = (Object[]) value;
					criterion = values.length == 0 ? Restrictions.sqlRestriction("1=0") : Restrictions.in(property, values);
				} else {
					criterion = Restrictions.eq(property, value);
				}
				// an excluded value leaves in the rows that have no value there
				target.add(exclude && value != null
						? Restrictions.or(Restrictions.not(criterion), Restrictions.isNull(property))
						: exclude ? Restrictions.not(criterion) : criterion);
			}
		}
		if (criterions != null) {
			for (Criterion criterion : criterions) {
				if (criterion != null) {
					target.add(criterion);
				}
			}
		}
	}

	/**
	 * Sorts by the "sortedBy"/"sortingType" lists and pages by "pageNumber"/"pageSize".
	 */
	private void addOrderAndPaging(Criteria criteria, Map<String, Object> params) {
		if (params == null) {
			return;
		}
		List<Object> sortedBy = asList(params.get(SORTED_BY));
		List<Object> sortingType = asList(params.get(SORTING_TYPE));
		Map<String, String> aliases = new HashMap<String, String>();
		CriteriaTarget target = new CriteriaTarget(criteria);
		for (int i = 0; i < sortedBy.size(); i++) {
			Object sortProperty = sortedBy.get(i);
			if (sortProperty == null || sortProperty.toString().trim().isEmpty()) {
				continue;
			}
			String property = aliasedPath(target, sortProperty.toString().trim(), aliases, JoinType.LEFT_OUTER_JOIN);
			Object type = i < sortingType.size() ? sortingType.get(i) : null;
			boolean descending = type != null && "DESC".equalsIgnoreCase(type.toString().trim());
			criteria.addOrder(descending ? Order.desc(property) : Order.asc(property));
		}
		Object pageSize = params.get(PAGE_SIZE);
		if (pageSize instanceof Number && ((Number) pageSize).intValue() > 0) {
			int size = ((Number) pageSize).intValue();
			Object pageNumber = params.get(PAGE_NUMBER);
			int page = pageNumber instanceof Number ? ((Number) pageNumber).intValue() : 0;
			criteria.setFirstResult(Math.max(page, 0) * size);
			criteria.setMaxResults(size);
		}
	}

	private static List<Object> asList(Object value) {
		if (value == null) {
			return Collections.emptyList();
		}
		if (value instanceof Collection) {
			return new ArrayList<Object>((Collection<?>) value);
		}
		if (value instanceof Object[]) {
			List<Object> list = new ArrayList<Object>();
			Collections.addAll(list, (Object[]) value);
			return list;
		}
		return Collections.singletonList(value);
	}

	/**
	 * The path as the criteria can use it: "a.b.c" gets aliases "a" for a and "a_b" for a.b and
	 * becomes "a_b.c"; a plain property stays as it is.
	 */
	private static String aliasedPath(Target target, String path, Map<String, String> aliases, JoinType joinType) {
		int last = path.lastIndexOf('.');
		if (last < 0) {
			return path;
		}
		String[] steps = path.substring(0, last).split("\\.");
		String parentAlias = null;
		StringBuilder walked = new StringBuilder();
		for (String step : steps) {
			if (walked.length() > 0) {
				walked.append('.');
			}
			walked.append(step);
			String alias = aliases.get(walked.toString());
			if (alias == null) {
				alias = walked.toString().replace('.', '_');
				target.createAlias(parentAlias == null ? step : parentAlias + "." + step, alias, joinType);
				aliases.put(walked.toString(), alias);
			}
			parentAlias = alias;
		}
		return parentAlias + path.substring(last);
	}

	/** What restrictions are added to: a Criteria or a DetachedCriteria. */
	private interface Target {
		void add(Criterion criterion);

		void createAlias(String path, String alias, JoinType joinType);
	}

	private static final class CriteriaTarget implements Target {
		private final Criteria criteria;

		CriteriaTarget(Criteria criteria) {
			this.criteria = criteria;
		}

		public void add(Criterion criterion) {
			criteria.add(criterion);
		}

		public void createAlias(String path, String alias, JoinType joinType) {
			criteria.createAlias(path, alias, joinType);
		}
	}

	private static final class DetachedTarget implements Target {
		private final DetachedCriteria criteria;

		DetachedTarget(DetachedCriteria criteria) {
			this.criteria = criteria;
		}

		public void add(Criterion criterion) {
			criteria.add(criterion);
		}

		public void createAlias(String path, String alias, JoinType joinType) {
			criteria.createAlias(path, alias, joinType);
		}
	}

	/**
	 * A Hibernate failure as the exception the services handle: a constraint violation becomes a
	 * GRUniqueConstraintViolationException, anything else a GRDatabaseException.
	 */
	protected GRDatabaseException toDatabaseException(HibernateException e) {
		logger.error(e.getMessage(), e);
		Exception converted = HibernateExceptionConverter.convert(e);
		if (converted instanceof GRUniqueConstraintViolationException) {
			return (GRUniqueConstraintViolationException) converted;
		}
		return new GRDatabaseException(e.getMessage(), e);
	}

	/**
	 * A session of its own on the connection and transaction of the given one, for audit rows that
	 * are written before that transaction completes; the caller closes it.
	 */
	protected static Session openAuditSession(SessionImplementor session) {
		return ((Session) session).sessionWithOptions().transactionContext().autoClose(false)
				.connectionReleaseMode(ConnectionReleaseMode.AFTER_TRANSACTION).openSession();
	}

	/** The revision number that the next audit rows of that entity take: one past its last, or 1. */
	protected static long nextRevision(Session session, Class<? extends AuditTrail<?>> trailClass, String entityId) {
		Number lastRevision = (Number) session.createCriteria(trailClass).add(Restrictions.eq("entityId", entityId))
				.setProjection(Projections.max("revisionNumber")).uniqueResult();
		return lastRevision == null ? 1 : lastRevision.longValue() + 1;
	}

	/** The login name of the user with that id, read in the given session; the id when there is no such user. */
	protected static String userName(Session session, String userId) {
		if (userId == null) {
			return null;
		}
		User user = (User) session.get(User.class, userId);
		return user == null ? userId : user.getUserName();
	}
}
