/*
 * Stand-in for VariantIterator of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The variants a variome query found, in the variome's order.
 */
public class VariantIterator implements Iterator<Variant> {

	private final List<Variant> variants;

	private int next;

	private int batchSize;

	VariantIterator(List<Variant> variants) {
		this.variants = variants;
	}

	@Override
	public boolean hasNext() {
		return next < variants.size();
	}

	@Override
	public Variant next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return variants.get(next++);
	}

	/** Passes over the next count variants. */
	public void skip(int count) {
		next = Math.min(variants.size(), next + Math.max(0, count));
	}

	/** How many variants a page holds; the iterator still gives all that remain. */
	public void batchSize(int size) {
		this.batchSize = size;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
