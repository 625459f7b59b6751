package com.taldetec.ionreporter.services.util;

import java.text.DecimalFormat;

/**
 * Formats values for messages shown to users.
 */
public final class FormatUtils {

	private static final String[] UNITS = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	private FormatUtils() {
	}

	/**
	 * A byte count in the largest binary unit that keeps it at least 1, with at most one decimal,
	 * e.g. 0 gives "0 B", 1536 gives "1.5 KB" and 5368709120 gives "5 GB".
	 */
	public static String readableFileSize(long size) {
		if (size <= 0) {
			return "0 B";
		}
		int unit = 0;
		double value = size;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit];
	}
}
