/*
 * Stand-in for VariomeType of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Kind of analysis a variome comes from; it decides which filters apply.
 */
public enum VariomeType {
	Germline, Somatic, GeneticDisease, Aneuploidy, Unknown
}
