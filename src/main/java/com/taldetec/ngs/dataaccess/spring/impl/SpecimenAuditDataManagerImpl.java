/*
 * At startup, registerListener adds this bean to the session factory's post-insert, post-update
 * and post-delete listeners, so writes from every session pass through it. Each event builds a
 * list of Entry values for the sample concerned. record() then queues an AuditWrite on that
 * event's action queue. Just before the transaction completes, each AuditWrite opens a side
 * session, takes the sample's next revision number and saves one SpecimenAuditTrail per entry.
 * getSpecimenHistory reads those rows back in date and revision order.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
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
import org.hibernate.event.spi.PostDeleteEvent;
import org.hibernate.event.spi.PostDeleteEventListener;
import org.hibernate.event.spi.PostInsertEvent;
import org.hibernate.event.spi.PostInsertEventListener;
import org.hibernate.event.spi.PostUpdateEvent;
import org.hibernate.event.spi.PostUpdateEventListener;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SpecimenAuditDataManager;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SpecimenRelation;

/**
 * Keeps and reads the audit log of samples, with the column names SpecimenAuditHelper words: it
 * listens to the writes of samples (imported, name set, changed or removed on deletion), of their
 * read sets (barCode, chipId, chipType, deviceId, libraryPreprationMethod, fileName, filePath),
 * of their attribute values (value) and of their use in analyses (relationship). Each write gets
 * one revision of entries; who made it is the user who last saved the sample (or the analysis),
 * by login name. The entries are written just before the transaction commits, through a session
 * on the same connection, so they commit or roll back with the change.
 */
@Repository("specimenAuditDataManager")
public class SpecimenAuditDataManagerImpl extends GenericDAOImpl implements SpecimenAuditDataManager,
		PostInsertEventListener, PostUpdateEventListener, PostDeleteEventListener {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(SpecimenAuditDataManagerImpl.class);

	/**
	 * These are the values written to revisionType: ADD for inserts, MOD for changed values and
	 * DEL for removals.
	 */
	static final String ADD = Constants.AuditMode.ADD_MODE.getValue();
	static final String MOD = Constants.AuditMode.MOD_MODE.getValue();
	static final String DEL = Constants.AuditMode.DEL_MODE.getValue();

	/**
	 * These are the values written to columnName. SAMPLE_IMPORTED marks a newly inserted sample
	 * and carries no value.
	 */
	static final String SAMPLE_IMPORTED = "sampleImported";
	static final String NAME = "name";
	static final String VALUE = "value";
	static final String RELATIONSHIP = "relationship";
	/** The read set properties that are logged. */
	static final String[] READSET_COLUMNS = { "barCode", "chipId", "chipType", "deviceId", "libraryPreprationMethod",
			"fileName", "filePath" };

	/**
	 * Listens to the writes of the session factory.
	 */
	@PostConstruct
	public void registerListener() {
		// This needs the autowired session factory to be set before @PostConstruct runs, and it
		// must be a SessionFactoryImplementor for the service registry to be reached.
		EventListenerRegistry registry = ((SessionFactoryImplementor) getSessionFactory()).getServiceRegistry()
				.getService(EventListenerRegistry.class);
		registry.appendListeners(EventType.POST_INSERT, this);
		registry.appendListeners(EventType.POST_UPDATE, this);
		registry.appendListeners(EventType.POST_DELETE, this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SpecimenAuditTrail> getSpecimenHistory(String specimenId) throws GRAuditException {
		try {
			// Rows are ordered by date and then by revision number. Entries of one revision share
			// a date and stay together, and revisions saved within the same millisecond keep their
			// order.
			List<SpecimenAuditTrail> trails = getCurrentSession().createCriteria(SpecimenAuditTrail.class)
					.add(Restrictions.eq("entityId", specimenId)).addOrder(Order.asc("revisionDate"))
					.addOrder(Order.asc("revisionNumber")).list();
			// Every trail gets the same sample object. That object is null when the sample row no
			// longer exists, because get returns null instead of throwing.
			Object specimen = getCurrentSession().get(Specimen.class, specimenId);
			for (SpecimenAuditTrail trail : trails) {
				trail.setEntity(specimen);
			}
			return trails;
		} catch (HibernateException e) {
			// Failures here are wrapped as GRAuditException rather than passed through
			// toDatabaseException, so no constraint-violation mapping applies.
			throw new GRAuditException("Failed to read the audit log of sample " + specimenId, e);
		}
	}

	@Override
	public void onPostInsert(PostInsertEvent event) {
		Object entity = event.getEntity();
		List<Entry> entries = new ArrayList<Entry>();
		if (entity instanceof Specimen) {
			Specimen specimen = (Specimen) entity;
			entries.add(new Entry(SAMPLE_IMPORTED, ADD, null, null));
			entries.add(new Entry(NAME, ADD, null, specimen.getName()));
			record(event.getSession(), specimen.getId(), savedBy(specimen), entries);
		} else if (entity instanceof SpecimenReadset) {
			SpecimenReadset readset = (SpecimenReadset) entity;
			for (String column : READSET_COLUMNS) {
				// Values are read through the persister by property name, so every name in
				// READSET_COLUMNS must be a mapped property of SpecimenReadset.
				Object value = event.getPersister().getPropertyValue(readset, column);
				// Null and empty values are skipped. A read set inserted with none of these
				// columns set yields no entries, and record then queues nothing.
				if (value != null && !value.toString().isEmpty()) {
					entries.add(new Entry(column, ADD, null, value.toString()));
				}
			}
			record(event.getSession(), readset.getSpecimen(), entries);
		} else if (entity instanceof SpecimenAttribute) {
			SpecimenAttribute attribute = (SpecimenAttribute) entity;
			entries.add(new Entry(VALUE, ADD, null, attribute.getValue()).attribute(attribute));
			record(event.getSession(), attribute.getSpecimen(), entries);
		} else if (entity instanceof SpecimenRelation) {
			SpecimenRelation relation = (SpecimenRelation) entity;
			Container container = relation.getContainer();
			// Relations with no container or no sample id are not logged. The user recorded is the
			// container's last saver, not the sample's.
			if (container != null && relation.getSpecimenId() != null) {
				Entry entry = new Entry(RELATIONSHIP, ADD, null, relation.getRelationType());
				entry.containerName = container.getName();
				entry.relationShip = relation.getRelationType();
				entries.add(entry);
				record(event.getSession(), relation.getSpecimenId(),
						container.getUpdatedBy() != null ? container.getUpdatedBy() : container.getCreatedBy(), entries);
			}
		}
	}

	@Override
	public void onPostUpdate(PostUpdateEvent event) {
		Object entity = event.getEntity();
		// Hibernate gives no old state when the row was updated without first being loaded in this
		// session. With nothing to compare against, no entry is made.
		if (event.getOldState() == null) {
			return;
		}
		List<Entry> entries = new ArrayList<Entry>();
		if (entity instanceof Specimen) {
			Specimen specimen = (Specimen) entity;
			String oldName = text(old(event, NAME));
			String oldStatus = text(old(event, "status"));
			// A status change into DELETED is logged as a DEL of the name instead of a rename, and
			// a name change in the same update is not logged separately. For example, status going
			// from active to DELETED with the name unchanged gives one entry: name, DEL, null, the
			// name.
			if (Constants.SampleStatus.DELETED.toString().equals(specimen.getStatus())
					&& !Constants.SampleStatus.DELETED.toString().equals(oldStatus)) {
				entries.add(new Entry(NAME, DEL, null, specimen.getName()));
			} else if (!same(oldName, specimen.getName())) {
				entries.add(new Entry(NAME, MOD, oldName, specimen.getName()));
			}
			// An update that changes neither the status into DELETED nor the name leaves the list
			// empty, and record then writes nothing.
			record(event.getSession(), specimen.getId(), savedBy(specimen), entries);
		} else if (entity instanceof SpecimenReadset) {
			SpecimenReadset readset = (SpecimenReadset) entity;
			for (String column : READSET_COLUMNS) {
				String oldValue = text(old(event, column));
				// Both sides go through text(), so values are compared by their string form. A
				// change that does not alter toString is not logged.
				String newValue = text(event.getPersister().getPropertyValue(readset, column));
				if (!same(oldValue, newValue)) {
					entries.add(new Entry(column, MOD, oldValue, newValue));
				}
			}
			record(event.getSession(), readset.getSpecimen(), entries);
		} else if (entity instanceof SpecimenAttribute) {
			SpecimenAttribute attribute = (SpecimenAttribute) entity;
			String oldValue = text(old(event, VALUE));
			if (!same(oldValue, attribute.getValue())) {
				entries.add(new Entry(VALUE, MOD, oldValue, attribute.getValue()).attribute(attribute));
			}
			record(event.getSession(), attribute.getSpecimen(), entries);
		}
	}

	@Override
	public void onPostDelete(PostDeleteEvent event) {
		Object entity = event.getEntity();
		List<Entry> entries = new ArrayList<Entry>();
		// Only read sets and attribute values log deletions here. A sample's removal is logged as
		// a status update in onPostUpdate, and deleted relations are not logged.
		if (entity instanceof SpecimenReadset) {
			SpecimenReadset readset = (SpecimenReadset) entity;
			for (String column : READSET_COLUMNS) {
				String value = text(event.getPersister().getPropertyValue(readset, column));
				if (value != null && !value.isEmpty()) {
					// The deletion wording names the value removed, kept as the new value.
					entries.add(new Entry(column, DEL, null, value));
				}
			}
			record(event.getSession(), readset.getSpecimen(), entries);
		} else if (entity instanceof SpecimenAttribute) {
			SpecimenAttribute attribute = (SpecimenAttribute) entity;
			// Unlike read-set deletions, the removed attribute value is kept as the old value and
			// the new value is null.
			entries.add(new Entry(VALUE, DEL, attribute.getValue(), null).attribute(attribute));
			record(event.getSession(), attribute.getSpecimen(), entries);
		}
	}

	@Override
	public boolean requiresPostCommitHanding(EntityPersister persister) {
		// Returning false tells Hibernate this listener needs no post-commit handling. Its entries
		// are written before commit, through AuditWrite.
		return false;
	}

	/**
	 * A read set or attribute that has no sample is not logged.
	 */
	private void record(EventSource session, Specimen specimen, List<Entry> entries) {
		if (specimen != null) {
			record(session, specimen.getId(), savedBy(specimen), entries);
		}
	}

	private void record(EventSource session, String specimenId, String savedBy, List<Entry> entries) {
		if (specimenId != null && !entries.isEmpty()) {
			// Each call registers its own process, so each event becomes its own revision. Two
			// changes to one sample in the same transaction get consecutive numbers, assigned when
			// the processes run.
			session.getActionQueue().registerProcess(new AuditWrite(specimenId, savedBy, entries));
		}
	}

	/**
	 * On a first insert updatedBy is usually unset, so the creator is recorded instead.
	 */
	private static String savedBy(Specimen specimen) {
		return specimen.getUpdatedBy() != null ? specimen.getUpdatedBy() : specimen.getCreatedBy();
	}

	private static Object old(PostUpdateEvent event, String property) {
		// This searches the persister's property names one by one. A name it does not find gives
		// null, which reads the same as "no old value".
		String[] names = event.getPersister().getPropertyNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(property)) {
				return event.getOldState()[i];
			}
		}
		return null;
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Equality that accepts nulls: two nulls count as the same, but null and "" do not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** One audit entry to be written. */
	private static final class Entry {
		final String column;
		final String revisionType;
		final String oldValue;
		final String newValue;
		/**
		 * These three are set after construction: attributeName through attribute(), and
		 * containerName and relationShip directly in onPostInsert. They stay null otherwise.
		 */
		String attributeName;
		String containerName;
		String relationShip;

		Entry(String column, String revisionType, String oldValue, String newValue) {
			this.column = column;
			this.revisionType = revisionType;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		/**
		 * Returns this so the call can be chained on the constructor. An attribute with no
		 * definition leaves the name null.
		 */
		Entry attribute(SpecimenAttribute attribute) {
			attributeName = attribute.getAttribute() == null ? null : attribute.getAttribute().getName();
			return this;
		}
	}

	/** Writes the entries of one write of a sample before the transaction completes. */
	private static final class AuditWrite implements BeforeTransactionCompletionProcess {
		private final String specimenId;
		private final String savedBy;
		private final List<Entry> entries;

		AuditWrite(String specimenId, String savedBy, List<Entry> entries) {
			this.specimenId = specimenId;
			this.savedBy = savedBy;
			this.entries = entries;
		}

		@Override
		public void doBeforeTransactionCompletion(SessionImplementor session) {
			// The side session shares the connection and transaction of the event session.
			// autoClose is off, so the finally block must close it.
			Session auditSession = openAuditSession(session);
			try {
				// The revision is one past the highest stored for this sample. With revisions 1 to
				// 3 stored, the new entries get 4. Because each AuditWrite flushes its rows, a
				// second AuditWrite for the same sample in the same transaction then finds 4 and
				// takes 5.
				long revision = nextRevision(auditSession, SpecimenAuditTrail.class, specimenId);
				// All entries of one revision share this timestamp and this user.
				Date now = new Date();
				// savedBy holds a user id. userName turns it into the login name, keeps the id
				// when no such user exists, and gives null when the id is null.
				String userLoginId = userName(auditSession, savedBy);
				for (Entry entry : entries) {
					SpecimenAuditTrail trail = new SpecimenAuditTrail();
					trail.setEntityId(specimenId);
					trail.setRevisionNumber(revision);
					trail.setRevisionType(entry.revisionType);
					trail.setRevisionDate(now);
					trail.setUserLoginId(userLoginId);
					trail.setColumnName(entry.column);
					trail.setOldValue(entry.oldValue);
					trail.setNewValue(entry.newValue);
					trail.setAttributeName(entry.attributeName);
					trail.setContainerName(entry.containerName);
					trail.setRelationShip(entry.relationShip);
					auditSession.save(trail);
				}
				// The flush sends the inserts while the transaction is still open. Unflushed rows
				// would be dropped when the session closes in the finally block.
				auditSession.flush();
			} catch (HibernateException e) {
				logger.error("Failed to write the audit log of sample " + specimenId, e);
				// The exception is rethrown after logging, so it reaches the code completing the
				// transaction rather than being swallowed here.
				throw e;
			} finally {
				auditSession.close();
			}
		}
	}
}
