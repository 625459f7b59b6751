package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * QC summary of an analysis. No longer produced; QCAnalysisMetrics and the QC report replace it.
 */
public class QCSummary implements Serializable {

	private static final long serialVersionUID = 1L;

}
