package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Kind of an annotation source. The names are stored as the annotation source entity's type
 * when the kind has no decision-support counterpart.
 */
public enum AnnotationSourceType {
	CLINVAR(false),
	COSMIC(false),
	DBSNP(false),
	DGV(false),
	DRUGBANK(false),
	FIVETHOUSANDEXOMES(false),
	FUNCTIONAL_SIFT_POLYPHEN(false),
	GENEMODEL(false),
	GENE_ONTOLOGY(false),
	GENESET(true),
	GENOMIC_REGIONS(true),
	OMIM(false),
	PFAM(false),
	PHYLOP(false),
	PREFERRED_TRANSCRIPT_SET(true),
	VARIANTDB(true);

	private final boolean fileBased;

	private AnnotationSourceType(boolean fileBased) {
		this.fileBased = fileBased;
	}

	/**
	 * Whether sources of this kind are made from a file that users upload (gene sets, region
	 * BED files, variant databases, preferred transcript sets) rather than shipped with the
	 * product.
	 */
	public boolean isFileBased() {
		return fileBased;
	}
}
