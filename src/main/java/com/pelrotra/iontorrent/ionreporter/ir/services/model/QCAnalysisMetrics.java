/*
 * Serializable holder of two analysis-wide QC values. Both are kept as strings, so the producer's
 * text is passed on unparsed. Either is null until set, and nothing here checks its format.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * QC metrics of a whole analysis read from its output files.
 */
public class QCAnalysisMetrics implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mapd;
	private String geneFusionMappedReadCounts;

	public String getMapd() {
		return mapd;
	}

	public void setMapd(String mapd) {
		this.mapd = mapd;
	}

	public String getGeneFusionMappedReadCounts() {
		return geneFusionMappedReadCounts;
	}

	public void setGeneFusionMappedReadCounts(String geneFusionMappedReadCounts) {
		this.geneFusionMappedReadCounts = geneFusionMappedReadCounts;
	}

}
