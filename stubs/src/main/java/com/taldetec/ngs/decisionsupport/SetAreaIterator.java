/*
 * Stand-in for SetAreaIterator of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 * The variants of several variomes side by side, in the query order of the first variome (see
 * Variome.setOrderBy; rows compare by their first variant), else in locus order: each row holds, at
 * index i, the variant of variome i with that locus and alleles, or null. The variomes that hold a
 * row make its set area (bit i set for variome i); only rows whose area is one of the included
 * areas are given, or all rows when no areas are given. A row passes the filter when one of its
 * variants does, or, when filtering on the first variome only, when the first variome's variant
 * does. Hidden variants are left out unless the filter compares "hdn". Each variant of a row
 * records the share of the variomes that hold the row (its multi-sample comparison frequency).
 */
public class SetAreaIterator implements Iterator<Variant[]> {

	private final List<Variome> variomes;

	private final List<BitSet> include;

	private final Filter filter;

	private final boolean filterOnFirstVariomeOnly;

	private List<Variant[]> rows;

	private int next;

	private int batchSize;

	SetAreaIterator(List<Variome> variomes, List<BitSet> include, Filter filter, boolean filterOnFirstVariomeOnly) {
		this.variomes = variomes;
		this.include = include;
		this.filter = filter;
		this.filterOnFirstVariomeOnly = filterOnFirstVariomeOnly;
	}

	private List<Variant[]> rows() {
		if (rows == null) {
			rows = rows(variomes, include, filter, filterOnFirstVariomeOnly);
		}
		return rows;
	}

	static BitSet area(Variant[] row) {
		BitSet area = new BitSet();
		for (int i = 0; i < row.length; i++) {
			if (row[i] != null) {
				area.set(i);
			}
		}
		return area;
	}

	static List<Variant[]> rows(List<Variome> variomes, List<BitSet> include, Filter filter, boolean firstOnly) {
		boolean withHidden = Filter.uses(filter, Variant.KEY_HIDDEN);
		TreeMap<Variant, Variant[]> byLocus = new TreeMap<Variant, Variant[]>(new Comparator<Variant>() {
			@Override
			public int compare(Variant a, Variant b) {
				int result = Variome.byLocus(a, b);
				if (result == 0) {
					result = String.valueOf(a.getAlt()).compareTo(String.valueOf(b.getAlt()));
				}
				return result;
			}
		});
		for (int i = 0; i < variomes.size(); i++) {
			for (Variant variant : variomes.get(i).allVariants()) {
				if (variant.isHidden() && !withHidden) {
					continue;
				}
				Variant[] row = byLocus.get(variant);
				if (row == null) {
					row = new Variant[variomes.size()];
					byLocus.put(variant, row);
				}
				row[i] = variant;
			}
		}
		List<Variant[]> rows = new ArrayList<Variant[]>();
		for (Variant[] row : byLocus.values()) {
			BitSet area = area(row);
			if (include != null && !include.contains(area)) {
				continue;
			}
			if (!passes(row, filter, firstOnly)) {
				continue;
			}
			Double frequency = (double) area.cardinality() / row.length;
			for (Variant variant : row) {
				if (variant != null) {
					variant.put(Variant.KEY_FREQUENCY, frequency);
				}
			}
			rows.add(row);
		}
		if (!variomes.isEmpty()) {
			final Comparator<Variant> order = Variome.order(variomes.get(0).getOrderBy());
			Collections.sort(rows, new Comparator<Variant[]>() {
				@Override
				public int compare(Variant[] a, Variant[] b) {
					return order.compare(first(a), first(b));
				}
			});
		}
		return rows;
	}

	private static Variant first(Variant[] row) {
		for (Variant variant : row) {
			if (variant != null) {
				return variant;
			}
		}
		return null;
	}

	private static boolean passes(Variant[] row, Filter filter, boolean firstOnly) {
		if (filter == null) {
			return true;
		}
		if (firstOnly) {
			return row[0] != null && filter.matches(row[0]);
		}
		for (Variant variant : row) {
			if (variant != null && filter.matches(variant)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasNext() {
		return next < rows().size();
	}

	@Override
	public Variant[] next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return rows().get(next++).clone();
	}

	/** Passes over the next count rows. */
	public void skip(int count) {
		next = Math.min(rows().size(), next + Math.max(0, count));
	}

	/** How many rows a page holds; the iterator still gives all that remain. */
	public void batchSize(int size) {
		this.batchSize = size;
	}

	/**
	 * The number of rows of the given variomes in the given areas that pass the filter, applied to
	 * the first variome only unless suppressGDSFilter is set.
	 */
	public int count(List<Variome> variomes, List<BitSet> include, Filter filter, boolean suppressGDSFilter) {
		return rows(variomes, include, filter, !suppressGDSFilter).size();
	}

	/** The number of rows that pass the filter in each set area. */
	public Map<BitSet, Integer> count(List<Variome> variomes, Filter filter, boolean suppressGDSFilter) {
		Map<BitSet, Integer> counts = new LinkedHashMap<BitSet, Integer>();
		for (Variant[] row : rows(variomes, null, filter, !suppressGDSFilter)) {
			BitSet area = area(row);
			Integer count = counts.get(area);
			counts.put(area, count == null ? 1 : count + 1);
		}
		return counts;
	}

	/** "total": the number of rows that pass, and "gene": the number of their genes. */
	public Map<String, Integer> countTotalAndGene(List<Variome> variomes, List<BitSet> include, Filter filter,
			boolean suppressGDSFilter) {
		List<Variant[]> passing = rows(variomes, include, filter, !suppressGDSFilter);
		Set<String> genes = new LinkedHashSet<String>();
		for (Variant[] row : passing) {
			for (Variant variant : row) {
				if (variant != null) {
					genes.addAll(variant.getGenes());
				}
			}
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		counts.put("total", passing.size());
		counts.put("gene", genes.size());
		return counts;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
