/*
 * Stand-in for Ontology of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The terms of an ontology, by id.
 */
public class Ontology {

	private final Map<String, OntologyEntity> entities = new LinkedHashMap<String, OntologyEntity>();

	void add(OntologyEntity entity) {
		entities.put(entity.getId(), entity);
	}

	/** The term with the id, or null. */
	public OntologyEntity getEntity(String id) {
		return entities.get(id);
	}
}
