/*
 * Stand-in for MyVariantIterator of the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Knowledge base entries one after the other, from annotations of the knowledge base's source.
 */
public class MyVariantIterator implements Iterator<MyVariant> {

	private final Iterator<Annotation> annotations;

	private final VariantKnowledgeBase knowledgeBase;

	private int batchSize;

	public MyVariantIterator(Iterator<Annotation> annotations, VariantKnowledgeBase knowledgeBase) {
		this.annotations = annotations;
		this.knowledgeBase = knowledgeBase;
	}

	@Override
	public boolean hasNext() {
		return annotations.hasNext();
	}

	@Override
	public MyVariant next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		Annotation annotation = annotations.next();
		if (annotation instanceof MyVariant) {
			return (MyVariant) annotation;
		}
		return new MyVariant(knowledgeBase.getSrc().getName(), annotation.getFields());
	}

	/** Passes over the next count entries. */
	public void skip(int count) {
		for (int i = 0; i < count && hasNext(); i++) {
			annotations.next();
		}
	}

	/** How many entries a page holds; the iterator still gives all that remain. */
	public void batchSize(int size) {
		this.batchSize = size;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
