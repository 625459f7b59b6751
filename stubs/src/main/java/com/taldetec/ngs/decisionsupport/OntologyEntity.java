/*
 * Stand-in for OntologyEntity of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * A term of an ontology: its id and name.
 */
public class OntologyEntity {

	private final String id;

	private final String name;

	OntologyEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
