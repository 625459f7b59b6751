/*
 * Builds a deep copy of a QCProtocol and checks two protocols for field-by-field equality. copy
 * creates a new protocol and a new metric set, plus a new QCProtocolMetric and QCMetric for each
 * entry, so the copy shares no metric objects with its source. compare walks the same top-level
 * fields, then passes the metric sets to compareMetrics, which pairs entries after sorting them by
 * id.
 */
package com.taldetec.ngs.server.ver.lib;

import com.taldetec.ngs.ver.entities.QCMetric;
import com.taldetec.ngs.ver.entities.QCProtocol;
import com.taldetec.ngs.ver.entities.QCProtocolMetric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class QCProtocolCopier {

	/**
	 * Strings, dates and other field values go straight from getter to setter. Only the metric set
	 * and its entries are built anew here.
	 */
	public static QCProtocol copy(QCProtocol qcp) {
		QCProtocol copy = new QCProtocol();
		copy.setId(qcp.getId());
		copy.setStatus(qcp.getStatus());
		copy.setInstrumentType(qcp.getInstrumentType());
		copy.setApplicationType(qcp.getApplicationType());
		copy.setFactoryProvided(qcp.isFactoryProvided());
		copy.setDesc(qcp.getDesc());
		copy.setName(qcp.getName());
		copy.setFolderId(qcp.getFolderId());
		copy.setCreatedOn(qcp.getCreatedOn());
		copy.setCreatedBy(qcp.getCreatedBy());
		copy.setOrganizationId(qcp.getOrganizationId());
		copy.setUpdatedBy(qcp.getUpdatedBy());
		copy.setUpdatedOn(qcp.getUpdatedOn());
		copy.setOwnedOrganizationId(qcp.getOwnedOrganizationId());

		Set<QCProtocolMetric> qcMetrics = qcp.getQcMetrics();
		// A null metric set stays null in the copy rather than becoming empty, so compareMetrics
		// later sees null on both sides.
		if (qcMetrics != null) {
			Set<QCProtocolMetric> metrics = new HashSet<QCProtocolMetric>();
			copy.setQcMetrics(metrics);
			for (QCProtocolMetric qcpm : qcMetrics) {
				QCProtocolMetric pm = new QCProtocolMetric();
				metrics.add(pm);
				pm.setId(qcpm.getId());
				pm.setxThreshold(qcpm.getxThreshold());
				pm.setyThreshold(qcpm.getyThreshold());

				QCMetric qcm = qcpm.getQcMetric();
				// A metric entry with no linked QCMetric keeps a null link in the copy.
				if (qcm != null) {
					QCMetric m = new QCMetric();
					pm.setQcMetric(m);
					m.setId(qcm.getId());
					m.setName(qcm.getName());
					m.setDescription(qcm.getDescription());
					m.setCategory(qcm.getCategory());
					m.setInstrumentType(qcm.getInstrumentType());
					m.setApplicationType(qcm.getApplicationType());
					m.setMinimumRange(qcm.getMinimumRange());
					m.setMaximumRange(qcm.getMaximumRange());
					m.setQcFilterType(qcm.getQcFilterType());
					m.setOperator(qcm.getOperator());
					m.setOrder(qcm.getOrder());
					m.setxThresholdDefault(qcm.getxThresholdDefault());
					m.setyThresholdDefault(qcm.getyThresholdDefault());
				}
			}
		}
		return copy;
	}

	
	/**
	 * Each check runs only while ok is still true, so the first mismatching field ends the work.
	 * Strings and dates go through compareStrings and compareDates, where null on both sides
	 * counts as equal.
	 */
	public static boolean compare(QCProtocol qcp, QCProtocol copy) {
		boolean ok = true;
		ok = ok && compareStrings(qcp.getId(), copy.getId());
		ok = ok && compareStrings(qcp.getStatus(), copy.getStatus());
		ok = ok && compareStrings(qcp.getInstrumentType(), copy.getInstrumentType());
		ok = ok && compareStrings(qcp.getApplicationType(), copy.getApplicationType());
		ok = ok && (qcp.isFactoryProvided() == copy.isFactoryProvided());
		ok = ok && compareStrings(qcp.getDesc(), copy.getDesc());
		ok = ok && compareStrings(qcp.getName(), copy.getName());
		ok = ok && compareStrings(qcp.getFolderId(), copy.getFolderId());
		ok = ok && compareDates(qcp.getCreatedOn(), copy.getCreatedOn());
		ok = ok && compareStrings(qcp.getCreatedBy(), copy.getCreatedBy());
		ok = ok && compareStrings(qcp.getOrganizationId(), copy.getOrganizationId());
		ok = ok && compareStrings(qcp.getUpdatedBy(), copy.getUpdatedBy());
		ok = ok && compareDates(qcp.getUpdatedOn(), copy.getUpdatedOn());
		ok = ok && compareStrings(qcp.getOwnedOrganizationId(), copy.getOwnedOrganizationId());
		return ok && compareMetrics(qcp.getQcMetrics(), copy.getQcMetrics());
	}

	private static boolean compareMetrics(Set<QCProtocolMetric> original, Set<QCProtocolMetric> copy) {
		// Two null sets are equal. A null set and a non-null set are not.
		if (original == null || copy == null)
			return original == copy;
		if (original.size() != copy.size())
			return false;
		// Sets have no fixed order, so both are copied into lists and sorted with the same id
		// comparator. This puts entries with equal ids at the same index; for example, ids {b, a}
		// and {a, b} both become [a, b].
		List<QCProtocolMetric> l1 = new ArrayList<QCProtocolMetric>(original);
		List<QCProtocolMetric> l2 = new ArrayList<QCProtocolMetric>(copy);
		QCProtocolMetricComparitor comparitor = new QCProtocolMetricComparitor();
		Collections.sort(l1, comparitor);
		Collections.sort(l2, comparitor);
		boolean ok = true;
		// The loop stops at the first pair that differs.
		for (int j = 0; j < l1.size() && ok; j++) {
			QCProtocolMetric pm1 = l1.get(j);
			QCProtocolMetric pm2 = l2.get(j);
			ok = ok && compareStrings(pm1.getId(), pm2.getId());
			ok = ok && (pm1.getxThreshold() == pm2.getxThreshold());
			ok = ok && (pm1.getyThreshold() == pm2.getyThreshold());
			QCMetric qcm1 = pm1.getQcMetric();
			QCMetric qcm2 = pm2.getQcMetric();
			// If either entry lacks a QCMetric, the pair matches only when both lack it, and the
			// QCMetric fields are skipped.
			if (qcm1 == null || qcm2 == null) {
				ok = ok && (qcm1 == qcm2);
				continue;
			}
			ok = ok && compareStrings(qcm1.getApplicationType(), qcm2.getApplicationType());
			ok = ok && compareStrings(qcm1.getCategory(), qcm2.getCategory());
			ok = ok && compareStrings(qcm1.getDescription(), qcm2.getDescription());
			ok = ok && compareStrings(qcm1.getId(), qcm2.getId());
			ok = ok && compareStrings(qcm1.getInstrumentType(), qcm2.getInstrumentType());
			ok = ok && compareStrings(qcm1.getName(), qcm2.getName());
			ok = ok && compareStrings(qcm1.getOperator(), qcm2.getOperator());
			ok = ok && compareStrings(qcm1.getQcFilterType(), qcm2.getQcFilterType());
			ok = ok && (qcm1.getMaximumRange() == qcm2.getMaximumRange());
			ok = ok && (qcm1.getMinimumRange() == qcm2.getMinimumRange());
			ok = ok && (qcm1.getxThresholdDefault() == qcm2.getxThresholdDefault());
			ok = ok && (qcm1.getyThresholdDefault() == qcm2.getyThresholdDefault());
		}
		return ok;
	}

	/**
	 * Null-safe equality: true when both are null, false when only one is, and otherwise the
	 * result of Date.equals.
	 */
	private static boolean compareDates(Date original, Date copy) {
		if (original == null && copy == null)
			return true;
		if (original == null && copy != null)
			return false;
		if (original != null && copy == null)
			return false;
		return original.equals(copy);
	}

	/**
	 * Applies the same null-safe rule as compareDates, using String.equals.
	 */
	private static boolean compareStrings(String original, String copy) {
		if (original == null && copy == null)
			return true;
		if (original == null && copy != null)
			return false;
		if (original != null && copy == null)
			return false;
		return original.equals(copy);
	}

}
