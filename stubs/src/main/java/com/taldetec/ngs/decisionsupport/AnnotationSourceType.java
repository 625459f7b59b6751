/*
 * Stand-in for AnnotationSourceType of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

/**
 * Kind of annotation source: what its file holds and how it annotates variants.
 */
public enum AnnotationSourceType {
	COSMIC, DBSNP, VARIANTDB, FUNCSCORES, LOCUS, ONCOMINE, GENEMODEL, GENEPANEL, GENESET, OMIM, ONTOLOGY, PFAM
}
