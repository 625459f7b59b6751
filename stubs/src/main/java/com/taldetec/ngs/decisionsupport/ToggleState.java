/*
 * Stand-in for ToggleState of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Value of a yes/no filter: ON keeps the variants that have the annotation, OFF those that lack it.
 */
public enum ToggleState {
	ON, OFF
}
