/*
 * registerListener hooks this bean into the session factory's post-insert and post-update events
 * when the bean starts. Each such event for a Container takes a Snapshot at once and queues an
 * AuditWrite on the session's action queue. When the transaction is about to complete, that
 * AuditWrite compares the snapshot with the newest stored entry for each column.
 * getContainerHistory reads the stored entries back, ordered by date and then by revision number.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.action.spi.BeforeTransactionCompletionProcess;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventSource;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.PostInsertEvent;
import org.hibernate.event.spi.PostInsertEventListener;
import org.hibernate.event.spi.PostUpdateEvent;
import org.hibernate.event.spi.PostUpdateEventListener;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager;
import com.taldetec.ngs.ver.entities.Container;

/**
 * Keeps and reads the audit log of containers. It listens to the inserts and updates of
 * containers: each audited column whose value differs from the value last recorded for the
 * container gets an entry (old value, new value, who saved it). The entries are written just
 * before the transaction commits, through a session on the same connection, so they commit or
 * roll back with the change.
 */
@Repository("containerAuditDataManager")
public class ContainerAuditDataManagerImpl extends VerDAOSupport implements ContainerAuditDataManager,
		PostInsertEventListener, PostUpdateEventListener {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(ContainerAuditDataManagerImpl.class);

	/**
	 * The audited column names, used as keys of Snapshot.values and stored as columnName on each
	 * entry.
	 */
	static final String STATUS = "status";
	static final String STAGE = "stage";
	static final String SECOND_OPINION = "secondOpinion";
	static final String OVERALL_QC_STATUS = "overallQCStatus";
	static final String PUSHBACK = "pushback";
	static final String CHECKED_OUT = "checkedOut";

	/**
	 * Listens to the container writes of the session factory.
	 */
	@PostConstruct
	public void registerListener() {
		// Runs once after Spring injects the session factory; without it the listener methods are
		// never called and no audit entries are written.
		EventListenerRegistry registry = ((SessionFactoryImplementor) getSessionFactory()).getServiceRegistry()
				.getService(EventListenerRegistry.class);
		registry.appendListeners(EventType.POST_INSERT, this);
		registry.appendListeners(EventType.POST_UPDATE, this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ContainerAuditTrail> getContainerHistory(String containerId) throws GRAuditException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(ContainerAuditTrail.class);
			criteria.add(Restrictions.eq("entityId", containerId));
			criteria.addOrder(Order.asc("revisionDate"));
			criteria.addOrder(Order.asc("revisionNumber"));
			return criteria.list();
		} catch (HibernateException e) {
			throw new GRAuditException("Failed to read the audit log of container " + containerId, e);
		}
	}

	@Override
	public void onPostInsert(PostInsertEvent event) {
		record(event.getEntity(), event.getSession(), "ADD");
	}

	@Override
	public void onPostUpdate(PostUpdateEvent event) {
		record(event.getEntity(), event.getSession(), "MOD");
	}

	/**
	 * Returning false tells Hibernate this listener needs no callback after commit; all the work
	 * happens in the before-completion process.
	 */
	@Override
	public boolean requiresPostCommitHanding(EntityPersister persister) {
		return false;
	}

	private void record(Object entity, EventSource session, String revisionType) {
		// Every entity insert and update of the factory arrives here, and anything that is not a
		// Container is ignored. The snapshot copies the values now, so later changes to the same
		// object within the transaction do not alter what this write records.
		if (entity instanceof Container) {
			session.getActionQueue().registerProcess(new AuditWrite(new Snapshot((Container) entity), revisionType));
		}
	}

	/** The audited values of a container as it was written. */
	private static final class Snapshot {
		final String containerId;
		final String savedBy;
		/**
		 * LinkedHashMap keeps insertion order, so entries are written in the order status, stage,
		 * secondOpinion, overallQCStatus, pushback, checkedOut.
		 */
		final Map<String, String> values = new LinkedHashMap<String, String>();
		final String checkedOut;
		final String primaryReportRoleUser;
		final String secondaryReportRoleUser;

		Snapshot(Container container) {
			containerId = container.getId();
			// The updater is credited when set, otherwise the creator, as on a first insert.
			savedBy = container.getUpdatedBy() != null ? container.getUpdatedBy() : container.getCreatedBy();
			// A null checkedOut counts as false, so the stored value is always "true" or "false".
			checkedOut = String.valueOf(Boolean.TRUE.equals(container.getCheckedOut()));
			values.put(STATUS, container.getStatus());
			values.put(STAGE, container.getStage());
			values.put(SECOND_OPINION, container.getSecondOpinion());
			values.put(OVERALL_QC_STATUS, container.getOverallQCStatus());
			values.put(PUSHBACK, String.valueOf(container.isPushback()));
			values.put(CHECKED_OUT, checkedOut);
			primaryReportRoleUser = container.getPrimaryReportRoleUser();
			secondaryReportRoleUser = container.getSecondaryReportRoleUser();
		}
	}

	/** Writes the entries of one container write before the transaction completes. */
	private static final class AuditWrite implements BeforeTransactionCompletionProcess {
		private final Snapshot snapshot;
		private final String revisionType;

		AuditWrite(Snapshot snapshot, String revisionType) {
			this.snapshot = snapshot;
			this.revisionType = revisionType;
		}

		@Override
		public void doBeforeTransactionCompletion(SessionImplementor session) {
			Session auditSession = openAuditSession(session);
			try {
				// One revision number is shared by all entries of this write, so a single save
				// that changes three columns yields three entries with the same revisionNumber.
				long revision = nextRevision(auditSession, ContainerAuditTrail.class, snapshot.containerId);
				Date now = new Date();
				String savedBy = userName(auditSession, snapshot.savedBy);
				for (Map.Entry<String, String> value : snapshot.values.entrySet()) {
					String column = value.getKey();
					String newValue = value.getValue();
					ContainerAuditTrail last = (ContainerAuditTrail) auditSession
							.createCriteria(ContainerAuditTrail.class)
							.add(Restrictions.eq("entityId", snapshot.containerId))
							.add(Restrictions.eq("columnName", column)).addOrder(Order.desc("revisionNumber"))
							.setMaxResults(1).uniqueResult();
					// The previous value is the newValue of the newest entry for this column, not
					// the database state before the update.
					String oldValue = last == null ? null : last.getNewValue();
					// For example, a new container saved with pushback false and no secondOpinion
					// writes no entries for those two columns.
					if (last == null && (newValue == null || "false".equals(newValue))) {
						// A new container's unset columns are not changes.
						continue;
					}
					// Unchanged values, null to null included, are skipped; a status last recorded
					// as "RUNNING" and now "COMPLETED" writes one entry with old "RUNNING" and new
					// "COMPLETED".
					if (newValue == null ? oldValue == null : newValue.equals(oldValue)) {
						continue;
					}
					ContainerAuditTrail entry = new ContainerAuditTrail();
					entry.setEntityId(snapshot.containerId);
					entry.setRevisionNumber(revision);
					entry.setRevisionType(revisionType);
					entry.setRevisionDate(now);
					entry.setUserLoginId(savedBy);
					entry.setColumnName(column);
					entry.setOldValue(oldValue);
					entry.setNewValue(newValue);
					entry.setCheckedOut(Boolean.valueOf(snapshot.checkedOut));
					// Only stage and secondOpinion entries name a recipient, the primary and the
					// secondary report-role user respectively, resolved through userName.
					if (STAGE.equals(column)) {
						entry.setSentToUser(userName(auditSession, snapshot.primaryReportRoleUser));
					} else if (SECOND_OPINION.equals(column)) {
						entry.setSentToUser(userName(auditSession, snapshot.secondaryReportRoleUser));
					}
					auditSession.save(entry);
				}
				// Flushing here writes the entries before the transaction completes.
				auditSession.flush();
			} catch (HibernateException e) {
				logger.error("Failed to write the audit log of container " + snapshot.containerId, e);
				// The error is logged and rethrown, so a failed audit write propagates out of the
				// before-completion step rather than being swallowed; the finally block closes the
				// audit session on both paths.
				throw e;
			} finally {
				auditSession.close();
			}
		}
	}
}
