/*
 * Part of the stand-in for the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: reading the values of a field.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.List;

final class Values {

	private Values() {
	}

	/** Adds the values of a multi-valued field (separated by ",", "|" or ";"), skipping empty ones and ".". */
	static void split(String value, List<String> into) {
		for (String part : value.split("[,|;]")) {
			String trimmed = part.trim();
			if (!trimmed.isEmpty() && !".".equals(trimmed)) {
				into.add(trimmed);
			}
		}
	}

	static Double number(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
