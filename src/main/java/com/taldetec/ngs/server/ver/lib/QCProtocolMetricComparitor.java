/*
 * Orders QCProtocolMetric entries by the natural order of their string ids, which must be
 * non-null.
 */
package com.taldetec.ngs.server.ver.lib;

import com.taldetec.ngs.ver.entities.QCProtocolMetric;

import java.util.Comparator;

public class QCProtocolMetricComparitor implements Comparator<QCProtocolMetric> {

	@Override
	public int compare(QCProtocolMetric o1, QCProtocolMetric o2) {
		return o1.getId().compareTo(o2.getId());
	}

}
