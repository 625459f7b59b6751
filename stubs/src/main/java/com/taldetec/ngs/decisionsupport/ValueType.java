/*
 * Stand-in for ValueType of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Kind of value a simple expression compares: numbers, free text, values out of a dictionary, ontology terms, or a yes/no toggle.
 */
public enum ValueType {
	NUMERIC, TEXT, DICTIONARY, ONTOLOGY, TOGGLE
}
