package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Source of a variant annotation: the annotation source kinds plus the knowledge bases that
 * annotate variants without an annotation source of their own.
 */
public enum VariantAnnotationSourceType {
	COSMIC,
	DBSNP,
	DRUGBANK,
	FIVETHOUSANDEXOMES,
	FUNCTIONAL_SIFT_POLYPHEN,
	GENEMODEL,
	GENE_ONTOLOGY,
	GENESET,
	GENOMIC_REGIONS,
	OMIM,
	PFAM,
	PHYLOP,
	PREFERRED_TRANSCRIPT_SET,
	VARIANTDB,
	CLINVAR,
	DGV,
	ONCOMINE,
	INGENUITY_VA;

	/**
	 * The constant of the same name as the given annotation source type; null for a null type or
	 * a type without a constant here.
	 */
	public static VariantAnnotationSourceType valueOf(final AnnotationSourceType annotationSourceType) {
		if (null != annotationSourceType) {
			for (VariantAnnotationSourceType type : values()) {
				if (type.name().equals(annotationSourceType.name())) {
					return type;
				}
			}
		}
		return null;
	}
}
