package com.taldetec.ngs.common;

/**
 * String constants of the analysis side. The relationship keys are the sample roles that
 * Constants.SpecimenRelationshipTypes stores, and the type-of-relation constants are the values of
 * Constants.ContainerRelationshipTypes that a workflow sample relation holds; callers compare them
 * with equals, so both sides share the same strings.
 */
public final class SConstants {

	public static final String SELF_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.SELF.getValue();
	public static final String SAMPLE_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.SAMPLE.getValue();
	public static final String NONE_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.NONE.getValue();
	public static final String TUMOR_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.TUMOR.getValue();
	public static final String NORMAL_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.NORMAL.getValue();
	public static final String FATHER_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.FATHER.getValue();
	public static final String MOTHER_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.MOTHER.getValue();
	public static final String CONTROL_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.CONTROL.getValue();
	public static final String DNA_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.DNA.getValue();
	public static final String RNA_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.RNA.getValue();

	public static final String SINGLE_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.SELF.getValue();
	public static final String DUO_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue();
	public static final String PAIRED_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue();
	public static final String TRIO_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.TRIO.getValue();
	public static final String MENDELIAN_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.MENDELIAN.getValue();
	public static final String DNA_RNA_FUSION_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue();

	private SConstants() {
	}

	/**
	 * Data type of a sample attribute as stored on the attribute; the values of AttributeType.
	 */
	public enum ATTRIBUTETYPE {
		BOOLEAN("BOOLEAN"),
		INTEGER("INTEGER"),
		FLOAT("FLOAT"),
		STRING("STRING"),
		LOV("LOV"),
		FILE("FILE");

		private final String value;

		private ATTRIBUTETYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * How an annotation of several analyses is shown: one value, one value over the combined
	 * variomes, or one value per sample.
	 */
	public enum BatchAnalysisVariantValueType {
		SINGLE_VARIOME_VALUE("SINGLE_VARIOME_VALUE"),
		COMBINED_VARIOMES_VALUE("COMBINED_VARIOMES_VALUE"),
		VALUE_PER_SAMPLE("VALUE_PER_SAMPLE");

		private final String value;

		private BatchAnalysisVariantValueType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Application version names that select a version-specific layout; they match
	 * Constants.VersionNumber ignoring case.
	 */
	public enum ContextNames {
		VER_40("ir40");

		private final String value;

		private ContextNames(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Properties of a variome: its relation, CNV results and the annotation plugins it ran with.
	 * INGENUITY and ONCOMINE are also the plugin names they are found by.
	 */
	public enum VariomeProperties {
		GDS("GDS"),
		CNV("CNV"),
		INGENUITY("Ingenuity"),
		ONCOMINE("Oncomine"),
		ONCOMINE_ANNOTATIONS("OncomineAnnotations");

		private final String value;

		private VariomeProperties(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
