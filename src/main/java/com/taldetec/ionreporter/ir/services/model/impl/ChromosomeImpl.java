package com.taldetec.ionreporter.ir.services.model.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;

/**
 * A chromosome offered as a filter value, by name ("chr1", "chrX", ... or "All"). Chromosomes sort
 * with "All" first, then numbered chromosomes by number (chr2 before chr10), then the others (M,
 * X, Y, ...) by name; a chromosome without a name comes last.
 */
public class ChromosomeImpl implements Chromosome, Comparable<Chromosome> {

	private static final long serialVersionUID = -5713902468419826093L;

	private static final String ALL = "All";

	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(Chromosome other) {
		String otherName = other.getName();
		if (name == null || otherName == null) {
			return name == null ? (otherName == null ? 0 : 1) : -1;
		}
		if (name.equals(otherName)) {
			return 0;
		}
		if (ALL.equals(name) || ALL.equals(otherName)) {
			return ALL.equals(name) ? -1 : 1;
		}
		String a = stripPrefix(name);
		String b = stripPrefix(otherName);
		boolean aNumber = isNumber(a);
		boolean bNumber = isNumber(b);
		if (aNumber && bNumber) {
			int byNumber = Long.compare(Long.parseLong(a), Long.parseLong(b));
			return byNumber != 0 ? byNumber : name.compareTo(otherName);
		}
		if (aNumber != bNumber) {
			return aNumber ? -1 : 1;
		}
		int byName = a.compareToIgnoreCase(b);
		return byName != 0 ? byName : name.compareTo(otherName);
	}

	private static String stripPrefix(String chromosomeName) {
		if (chromosomeName.length() > 3 && chromosomeName.regionMatches(true, 0, "chr", 0, 3)) {
			return chromosomeName.substring(3);
		}
		return chromosomeName;
	}

	private static boolean isNumber(String value) {
		if (value.isEmpty() || value.length() > 18) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
