/*
 * Part of the stand-in for the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: chromosome names and order.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Chromosome names compare without their "chr" prefix and case; 1-22 are numbered as such, X is
 * 23, Y is 24 and M (MT) is 25. Other contigs have no number.
 */
final class Chromosomes {

	private Chromosomes() {
	}

	static String normalize(String name) {
		if (name == null) {
			return null;
		}
		String value = name.trim();
		if (value.regionMatches(true, 0, "chr", 0, 3)) {
			value = value.substring(3);
		}
		value = value.toUpperCase();
		if ("MT".equals(value)) {
			value = "M";
		}
		if ("23".equals(value)) {
			value = "X";
		} else if ("24".equals(value)) {
			value = "Y";
		} else if ("25".equals(value)) {
			value = "M";
		}
		return value;
	}

	/** The number of the chromosome, or 0 for a contig without one. */
	static int number(String name) {
		String value = normalize(name);
		if (value == null) {
			return 0;
		}
		if ("X".equals(value)) {
			return 23;
		}
		if ("Y".equals(value)) {
			return 24;
		}
		if ("M".equals(value)) {
			return 25;
		}
		try {
			int number = Integer.parseInt(value);
			return number >= 1 && number <= 22 ? number : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean same(String a, String b) {
		return a != null && b != null && normalize(a).equals(normalize(b));
	}

	/** Numbered chromosomes in number order, then other contigs by name. */
	static int compare(String a, String b) {
		int na = number(a);
		int nb = number(b);
		if (na != 0 && nb != 0) {
			return na - nb;
		}
		if (na != 0) {
			return -1;
		}
		if (nb != 0) {
			return 1;
		}
		return normalize(a).compareTo(normalize(b));
	}
}
