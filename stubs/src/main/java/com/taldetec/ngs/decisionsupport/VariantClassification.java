/*
 * Stand-in for VariantClassification of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Clinical classification of a variant.
 */
public enum VariantClassification {
	benign, suspected_benign, unknown, suspected_pathogenic, pathogenic, unclassified
}
