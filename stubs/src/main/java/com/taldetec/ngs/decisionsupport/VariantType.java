/*
 * Stand-in for VariantType of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Type of a variant, as given by its "t" value or worked out from its alleles.
 */
public enum VariantType {
	SNV, MNV, INS, DEL, COMPLEX, CNV, FUSION, GENE_EXPRESSION, RNA_HOTSPOT, EXPR_CONTROL, ASSAYS_5P_3P
}
