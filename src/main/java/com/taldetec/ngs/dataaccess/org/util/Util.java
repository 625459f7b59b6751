package com.taldetec.ngs.dataaccess.org.util;

import com.taldetec.ngs.ver.util.VersionConstant;

/**
 * Settings that bound what an organization may build from its data.
 */
public class Util {

	private static final String CNV_SAMPLE_COUNT_KEY = "cnv.baseline.minimum.samples";

	private Util() {
	}

	/**
	 * The least number of samples that a CNV baseline is made from: the setting
	 * cnv.baseline.minimum.samples of the server properties.
	 */
	public static int getCNVSampleCount() {
		return Integer.parseInt(VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME)
				.getProperty(CNV_SAMPLE_COUNT_KEY).trim());
	}
}
