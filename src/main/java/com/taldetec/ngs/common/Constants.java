package com.taldetec.ngs.common;

/**
 * Constants of the data layer and the services. Each enum value is the string that is stored in
 * the database, written to files or compared with them, and getValue() returns it; where stored
 * data is compared with name() or toString() the value is the name.
 */
public final class Constants {

	/**
	 * Free space, in bytes, that an organization must keep to start an upload, an analysis or a
	 * share: 1 GiB.
	 */
	public static final long MIN_REQ_STORAGE_SPACE = 1024L * 1024L * 1024L;

	private Constants() {
	}

	/**
	 * Status of an analysis container, stored as the container's status.
	 */
	public enum ContainerStatus {
		NOT_STARTED("NOT_STARTED"),
		RUNNING("RUNNING"),
		PAUSED("PAUSED"),
		STOPPING("STOPPING"),
		RESUMING("RESUMING"),
		COMPLETED("COMPLETED"),
		FAILED("FAILED"),
		DELETED("DELETED");

		private final String value;

		private ContainerStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Review stage of an analysis container, stored as the container's stage, in workflow order.
	 */
	public enum ContainerStage {
		ANALYZE_SAMPLE("ANALYZE_SAMPLE"),
		REVIEW_VARIANTS("REVIEW_VARIANTS"),
		SEND_FOR_REPORT_GENERATION("SEND_FOR_REPORT_GENERATION"),
		FILTER_VARIANTS("FILTER_VARIANTS"),
		CLASSIFY_VARIANTS("CLASSIFY_VARIANTS"),
		GENERATE_REPORT("GENERATE_REPORT"),
		PUBLISH_REPORT("PUBLISH_REPORT"),
		REPORT_PUBLISHED("REPORT_PUBLISHED"),
		REJECTED("REJECTED");

		private final String value;

		private ContainerStage(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Position of a stage in the review order: ANALYZE_SAMPLE is 0 and CLASSIFY_VARIANTS, the
		 * first stage that needs the report role, is 4. The stage is matched to a value ignoring
		 * case; null or an unknown stage gives -1.
		 */
		public static int getStageNumber(String stage) {
			if (stage != null) {
				for (ContainerStage containerStage : values()) {
					if (containerStage.value.equalsIgnoreCase(stage)) {
						return containerStage.ordinal();
					}
				}
			}
			return -1;
		}
	}

	/**
	 * Kind of work a container holds, stored as its analysis type.
	 */
	public enum ContainerAnalysisType {
		ANALYSIS("ANALYSIS"),
		CNV_BASELINE("CNV_BASELINE");

		private final String value;

		private ContainerAnalysisType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * When plugin credits are charged for a container: at launch or afterwards.
	 */
	public enum ContainerCreditTransactionType {
		PREPLUGIN("PREPLUGIN"),
		POSTPLUGIN("POSTPLUGIN");

		private final String value;

		private ContainerCreditTransactionType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Sample grouping of a container and of a workflow sample relation.
	 */
	public enum ContainerRelationshipTypes {
		SELF("SELF"),
		TUMOR_NORMAL("TUMOR_NORMAL"),
		TRIO("TRIO"),
		MENDELIAN("MENDELIAN"),
		SAMPLE_CONTROL("SAMPLE_CONTROL"),
		MULTI("MULTI"),
		DNA_RNA_FUSIONS("DNA_RNA_FUSIONS"),
		SINGLE_RNA_FUSION("SINGLE_RNA_FUSION");

		private final String value;

		private ContainerRelationshipTypes(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Relation of a workflow's samples; the values are those of ContainerRelationshipTypes.
	 */
	public enum WorkflowSampleRelation {
		PAIRED_TUMOR_NORMAL(ContainerRelationshipTypes.TUMOR_NORMAL.getValue());

		private final String value;

		private WorkflowSampleRelation(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Role of one sample inside a container.
	 */
	public enum SpecimenRelationshipTypes {
		SELF("Self"),
		SAMPLE("Sample"),
		NONE("None"),
		TUMOR("Tumor"),
		NORMAL("Normal"),
		FATHER("Father"),
		MOTHER("Mother"),
		CONTROL("Control"),
		DNA("DNA"),
		RNA("RNA");

		private final String value;

		private SpecimenRelationshipTypes(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Status of one analysis (a run of the pipeline), stored as the analysis status.
	 */
	public enum AnalysisStatus {
		NOTSTARTED("NOTSTARTED"),
		STARTED("STARTED"),
		COMPLETED("COMPLETED"),
		FAILED("FAILED"),
		STOPPED("STOPPED");

		private final String value;

		private AnalysisStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Stage of one analysis.
	 */
	public enum AnalysisStage {
		ANALYZED("ANALYZED");

		private final String value;

		private AnalysisStage(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Overall QC result of an analysis and of its container.
	 */
	public enum QCStatus {
		QC_NOTSTARTED("QC_NOTSTARTED"),
		QC_PASSED("QC_PASSED"),
		QC_FAILED("QC_FAILED"),
		QC_NA("QC_NA");

		private final String value;

		private QCStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Status of users, samples, attributes, workflows and the other publishable records.
	 */
	public enum GenericPublishStatus {
		PENDING("PENDING"),
		PUBLISHED("PUBLISHED"),
		UNPUBLISHED("UNPUBLISHED"),
		ENABLED("ENABLED"),
		DISABLED("DISABLED"),
		LOCKED("LOCKED"),
		REJECTED("REJECTED"),
		DELETED("DELETED");

		private final String value;

		private GenericPublishStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Second opinion state of a container.
	 */
	public enum SecondOpinionStatus {
		SENT_FOR_SECOND_OPINION("SENT_FOR_SECOND_OPINION"),
		SECOND_OPINION_COMPLETE("SECOND_OPINION_COMPLETE"),
		SECOND_OPINION_RECALLED("SECOND_OPINION_RECALLED");

		private final String value;

		private SecondOpinionStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * State of a credit transaction with the billing server.
	 */
	public enum LTCreditTransactionStatus {
		PENDING("PENDING"),
		SUCCESSFUL("SUCCESSFUL"),
		FAILED("FAILED");

		private final String value;

		private LTCreditTransactionStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Validation status of an uploaded file; the names of FileValidationStatus.
	 */
	public enum IRFileStatus {
		VALIDATING("VALIDATING"),
		VALID("VALID"),
		INVALID("INVALID");

		private final String value;

		private IRFileStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Media type of an uploaded file.
	 */
	public enum MediaType {
		BAM("BAM"),
		VCF("VCF"),
		BATCH("BATCH");

		private final String value;

		private MediaType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * File type of a reference file.
	 */
	public enum ReferenceFileType {
		GENOMIC_REFERENCE("GENOMIC_REFERENCE"),
		BED("BED"),
		HOTSPOT_BED("HOTSPOT_BED"),
		FUSION_PANEL("FUSION_PANEL");

		private final String value;

		private ReferenceFileType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Target technology of a region file, stored as the reference file's technology.
	 */
	public enum ReferenceFileTechnology {
		ION_AMPLISEQ_GENEPANEL_TECHNOLOGY("Ion AmpliSeq Genepanel"),
		ION_AMPLISEQ_EXOME_TECHNOLOGY("Ion AmpliSeq Exome"),
		ION_TARGETSEQ_TECHNOLOGY("Ion TargetSeq"),
		OTHER_AMPLICON_TECH_GENEPANEL_TECHNOLOGY("Other Amplicon Tech GenePanel"),
		OTHER_AMPLICON_TECH_EXOM_TECHNOLOGY("Other Amplicon Tech Exome"),
		OTHER_HYBRIDIZATION_TECH_TECHNOLOGY("Other Hybridization Technology");

		private final String value;

		private ReferenceFileTechnology(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * The technology whose value equals the given one ignoring case, or null for null or an
		 * unknown value.
		 */
		public static ReferenceFileTechnology getEnum(String technology) {
			if (technology != null) {
				for (ReferenceFileTechnology referenceFileTechnology : values()) {
					if (referenceFileTechnology.value.equalsIgnoreCase(technology.trim())) {
						return referenceFileTechnology;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Application type of a workflow and of its container.
	 */
	public enum WorkflowApplicationType {
		ANNOTATION("ANNOTATION"),
		TUMOR_NORMAL_SEQUENCING("TUMOR_NORMAL_SEQUENCING"),
		PAIRED_SAMPLE_RESEQUENCING("PAIRED_SAMPLE_RESEQUENCING"),
		GENETIC_DISEASE_SCREENER_RESEQUENCEING("GENETIC_DISEASE_SCREENER_RESEQUENCEING"),
		ANEUPLOIDY_RESEQUENCING("ANEUPLOIDY_RESEQUENCING"),
		ONCOMINE_DNA_RNA_FUSION("ONCOMINE_DNA_RNA_FUSION"),
		ONCOMINE_RNA_FUSION("ONCOMINE_RNA_FUSION"),
		METAGENOMICS("METAGENOMICS"),
		CNV_BASELINE("CNV_BASELINE");

		private final String value;

		private WorkflowApplicationType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Value of a workflow application type record; the names of ApplicationType plus CNV_BASELINE.
	 */
	public enum GRWorkflowApplicationTypes {
		DNA("DNA"),
		RNA("RNA"),
		DNA_RNA("DNA_RNA"),
		ANEUPLOIDY("ANEUPLOIDY"),
		ANNOTATE_VARIANTS("ANNOTATE_VARIANTS"),
		METAGENOMICS("METAGENOMICS"),
		CNV_BASELINE("CNV_BASELINE");

		private final String value;

		private GRWorkflowApplicationTypes(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * What a user does to a workflow when it is saved.
	 */
	public enum WorkflowUserOperations {
		CREATE("CREATE"),
		EDIT("EDIT"),
		EDIT_AFTER_COPY("EDIT_AFTER_COPY");

		private final String value;

		private WorkflowUserOperations(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Workflow template name and the name of the factory workflow built from it.
	 */
	public enum WorkflowTemplateMapping {
		BASELINE_CREATION_TEMPLATE("BaselineCreationTemplate", "Baseline Creation Template"),
		ANNOTATE_VARIANTS_SINGLE_SAMPLE("AnnotateVariantsSingleSample", "Annotate Variants Single Sample"),
		DNA_SINGLE_SAMPLE("DNASingleSample", "DNA Single Sample"),
		DNA_TUMOR_NORMAL("DNATumorNormal", "DNA Tumor Normal"),
		DNA_TRIO("DNATrio", "DNA Trio"),
		DNA_SAMPLE_CONTROL("DNASampleControl", "DNA Sample Control"),
		DNA_RNA_FUSION("DNARNAFusion", "DNA and RNA Fusion"),
		RNA_SINGLE_SAMPLE("RNASingleSample", "RNA Single Sample"),
		ANEUPLOIDY_SINGLE_SAMPLE("AneuploidySingleSample", "Aneuploidy Single Sample"),
		METAGENOMICS_MULTI_SAMPLE("MetagenomicsMultiSample", "Metagenomics Multi Sample");

		private final String value;
		private final String workflowName;

		private WorkflowTemplateMapping(String value, String workflowName) {
			this.value = value;
			this.workflowName = workflowName;
		}

		public String getValue() {
			return value;
		}

		/**
		 * The workflow name for a template name (matched ignoring case), or "INVALID" when no
		 * template has that name.
		 */
		public static String getWorkflowName(String templateName) {
			if (templateName != null) {
				for (WorkflowTemplateMapping mapping : values()) {
					if (mapping.value.equalsIgnoreCase(templateName)) {
						return mapping.workflowName;
					}
				}
			}
			return "INVALID";
		}
	}

	/**
	 * Variant detection type stored on a workflow, one per VariantTypeDetection name.
	 */
	public enum VariantType {
		GERMLINE_CELLS("Germline"),
		SOMATIC_CELLS("Somatic");

		private final String value;

		private VariantType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * The stored value for a VariantTypeDetection name (matched ignoring case), or "INVALID".
		 */
		public static String getEntityVariantType(String variantTypeDetection) {
			if (variantTypeDetection != null) {
				for (VariantType variantType : values()) {
					if (variantType.name().equalsIgnoreCase(variantTypeDetection)) {
						return variantType.value;
					}
				}
			}
			return "INVALID";
		}
	}

	/**
	 * Name of a CNV baseline type record.
	 */
	public enum CNVBaselineType {
		AMPLISEQ("AmpliSeq"),
		AMPLISEQ_EXOME("AmpliSeq_Exome"),
		TARGETSEQ_EXOME("TargetSeq_Exome"),
		WHOLEGENOME_LOWCOVERAGE("WholeGenome_LowCoverage");

		private final String value;

		private CNVBaselineType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Gender called by the pipeline, as written in its gender file.
	 */
	public enum CalledGender {
		MALE("male"),
		FEMALE("female");

		private final String value;

		private CalledGender(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Yes or no answers in uploaded metadata and batch files.
	 */
	public enum ConfirmationOption {
		YES("yes"),
		NO("no");

		private final String value;

		private ConfirmationOption(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Values of a boolean sample attribute.
	 */
	public enum AttributeBooleanValue {
		TRUE("true"),
		FALSE("false");

		private final String value;

		private AttributeBooleanValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Names of the factory provided sample attributes.
	 */
	public enum AttributeKeyType {
		GENDER("Gender"),
		CANCER_TYPE("Cancer Type"),
		PERCENTAGE_CELLULARITY("Percentage Cellularity"),
		SAMPLE_TYPE("Sample Type");

		private final String value;

		private AttributeKeyType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Revision type of an audit row.
	 */
	public enum AuditMode {
		ADD_MODE("ADD"),
		MOD_MODE("MOD"),
		DEL_MODE("DEL");

		private final String value;

		private AuditMode(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Where a sample came from.
	 */
	public enum SpecimenSource {
		IRAPPLICATION("IR_APPLICATION");

		private final String value;

		private SpecimenSource(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Role names of the role records.
	 */
	public enum User_Roles {
		SU_ROLE("LT ADMIN"),
		ADMIN_ROLE("ADMINISTRATOR"),
		LAB_DIR("LAB DIRECTOR"),
		LAB_TECH("LAB TECHNICIAN"),
		MED_GEN("MEDICAL GENETICIST");

		private final String value;

		private User_Roles(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Version names of the application version records.
	 */
	public enum VersionNumber {
		IR40("IR40"),
		IR42("IR42"),
		IR44("IR44"),
		IRMGC("IRMGC");

		private final String value;

		private VersionNumber(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Version names as shown to users, one per VersionNumber.
	 */
	public enum DisplayableVersionNumber {
		IR40("4.0"),
		IR42("4.2"),
		IR44("4.4"),
		IRMGC("MGC");

		private final String value;

		private DisplayableVersionNumber(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Names of the factory provided final report templates.
	 */
	public enum ReportTemplate {
		defaultFinalReportTemplate("Default Final Report Template");

		private final String value;

		private ReportTemplate(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * When a plugin was chosen for a container.
	 */
	public enum PluginSelectionType {
		LAUNCH_ANALYSIS("LAUNCH_ANALYSIS"),
		REVIEW_VARIANT("REVIEW_VARIANT");

		private final String value;

		private PluginSelectionType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Kinds of order launch information for variants.
	 */
	public enum OrderLaunchInfo {
		TAQ_MAN_ORDER_LAUNCH_INFO,
		CAPILLARY_ELECTROPHORESIS_ORDER_LAUNCH_INFO
	}

	/**
	 * Canonical values of an in/not-in variant database filter.
	 */
	public enum VariantDBTypeFilterValues {
		IN("IN"),
		NIN("NIN");

		private final String value;

		private VariantDBTypeFilterValues(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Server property key of the capillary electrophoresis URL variable that carries the batch text.
	 */
	public enum CEURLVariableCustomValueKey {
		BATCH_TEXT_KEY("ce.batchText");

		private final String value;

		private CEURLVariableCustomValueKey(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Server property key of the TaqMan URL variable that carries the batch text.
	 */
	public enum TaqManURLVariableCustomValueKey {
		BATCH_TEXT_KEY("taqMan.batchText");

		private final String value;

		private TaqManURLVariableCustomValueKey(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Keys of the sample list answered by a Torrent Server.
	 */
	public enum TSJSONKeys {
		KEY_META("meta"),
		KEY_TOTAL_COUNT("total_count"),
		KEY_OBJECTS("objects"),
		KEY_SAMPLE("sample"),
		KEY_SAMPLE_ID("sample_id"),
		KEY_SAMPLE_NAME("sample_name"),
		KEY_SAMPLE_FILE("sample_file"),
		KEY_ASSAY_NAME("assay_name"),
		KEY_BASE_URL("base_url"),
		KEY_CREATED_DATE("created_date");

		private final String value;

		private TSJSONKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Files that a Torrent Server offers with each sample.
	 */
	public enum TSSpecimenService {
		FILE_NAME_SAMPLES_CSV("Samples.csv"),
		FILE_NAME_REPORT_CSV("report.csv");

		private final String value;

		private TSSpecimenService(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Column headers of a batch analysis launch file.
	 */
	public enum BatchLaunchExpectedHeaders {
		WORKFLOW_NAME("Workflow Name"),
		WORKFLOW_VERSION("Workflow Version"),
		WORKFLOW_APPLICATION_TYPE("Workflow Application Type"),
		WORKFLOW_ION_DEFAULT_CHECK("Ion Default Workflow"),
		SAMPLES("Samples"),
		PLUGINS("Plugins");

		private final String value;

		private BatchLaunchExpectedHeaders(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Fixed column headers of a batch sample import file; other columns are attributes.
	 */
	public enum ValidBatchSpecimentCSVHeaders {
		SAMPLE_NAME("Sample Name"),
		FILE_PATH("File Path");

		private final String value;

		private ValidBatchSpecimentCSVHeaders(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Whether a header is one of the fixed headers, ignoring case and surrounding spaces.
		 */
		public static boolean exists(String header) {
			if (header != null) {
				for (ValidBatchSpecimentCSVHeaders validHeader : values()) {
					if (validHeader.value.equalsIgnoreCase(header.trim())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Column headers of a batch user import file.
	 */
	public enum ValidUserCSVHeaders {
		FIRST_NAME("First Name"),
		LAST_NAME("Last Name"),
		EMAIL_ID("Email"),
		IMPORT_ROLE("Import Role"),
		ANALYZE_ROLE("Analyze Role"),
		REPORT_ROLE("Report Role"),
		ADMINISTRATOR_ROLE("Administrator Role");

		private final String value;

		private ValidUserCSVHeaders(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Whether a header is one of the user import headers, compared exactly after trimming.
		 */
		public static boolean exists(String header) {
			if (header != null) {
				for (ValidUserCSVHeaders validHeader : values()) {
					if (validHeader.value.equals(header.trim())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Keys of a sample metadata file (s.<sample>.metadata.properties).
	 */
	public enum SampleMetaFileKeys {
		APPLICATION_VERSION_ID("applicationVersionId"),
		BULK_UPLOAD("bulkUpload"),
		CANCER_TYPE("cancerType"),
		CELLULARITY_PCT("cellularityPct"),
		GENDER("gender"),
		ION_DEFAULT_WORKFLOW("ionDefaultWorkflow"),
		NUCLEOTIDE_TYPE("nucleotideType"),
		RELATION("relation"),
		RELATION_ROLE("relationRole"),
		SAMPLE_UPLOAD_DIRECTORY("sampleUploadDirectory"),
		SET_ID("setId"),
		WORKFLOW_NAME("workflowName");

		private final String value;

		private SampleMetaFileKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Names of sample attributes kept out of attribute lists.
	 */
	public enum SampleMetaDataKeys {
		FILEPATH("FILEPATH");

		private final String value;

		private SampleMetaDataKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Keys of a read set metadata file (r.<file>.metadata.properties). toString gives the key too, as files are written with it.
	 */
	public enum ReadsetMetaFileKeys {
		ANALYSIS_DATE("analysisDate"),
		BARCODE("barcode"),
		BED_FILE("bedFile"),
		CHIPBARCODE("chipBarcode"),
		CHIP_ID("chipId"),
		CHIP_TYPE("chipType"),
		CONTROL_SEQUENCE_KIT_NAME("controlSequenceKitName"),
		DEVICE_ID("deviceId"),
		FILE_PATH("filePath"),
		FLOW_ORDER("flowOrder"),
		FORMAT("format"),
		INSTRUMENT("instrument"),
		INSTRUMENT_QC_FILE_PATH("instrumentQcFilePath"),
		ION_REPORTER_VERSION("ionReporterVersion"),
		IR_UPLOADER_SESSIONTRACKING_NUMBER("irUploaderSessionTrackingNumber"),
		IR_UPLOADER_VERSION("irUploaderVersion"),
		LIBRARY_KIT_NAME("libraryKitName"),
		LIBRARY_PREPARATION_METHOD("libraryPreparationMethod"),
		NOTES("notes"),
		PLAN_NAME("planName"),
		PROJECT_NAME("projectName"),
		PROMO("promo"),
		REGION_FILE("regionFile"),
		RESULTS_NAME("resultsName"),
		REVERSE_PRIMER("reversePrimer"),
		RUNMODE("runMode"),
		RUN_DATE("runDate"),
		RUN_FLOWS("runFlows"),
		RUN_ID("runId"),
		RUN_NAME("runName"),
		RUN_TYPE("runType"),
		SAMPLE_PREP_KIT_NAME("samplePrepKitName"),
		SEQUENCE_KIT_NAME("sequenceKitName"),
		SEQUENCING_RUN_TYPE("sequencingRunType"),
		TEMPLATING_KIT_NAME("templatingKitName"),
		THREE_PRIME_ADAPTER("threePrimeAdapter"),
		TORRENT_SUITE_VERSION("torrentSuiteVersion"),
		USERNAME("userName");

		private final String value;

		private ReadsetMetaFileKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Labels of the run details shown with a sample.
	 */
	public enum SpecimenMetaDataKeys {
		ANALYSIS_DATE("Analysis Date"),
		BARCODE("Barcode"),
		BED_FILE("BED File"),
		CHIP_BARCODE("Chip Barcode"),
		CHIP_TYPE("Chip Type"),
		CONTROL_SEQUENCE_KIT_NAME("Control Sequence Kit Name"),
		FLOW_ORDER("Flow Order"),
		INSTRUMENT("Instrument"),
		ION_REPORTER_VERSION("Ion Reporter Version"),
		IR_UPLOADER_VERSION("IR Uploader Version"),
		LIBRARY_KIT_NAME("Library Kit Name"),
		LIBRARY_PREPARATION_METHOD("Library Preparation Method"),
		NOTES("Notes"),
		PLAN_NAME("Plan Name"),
		PROJECT_NAME("Project Name"),
		REGION_FILE("Region File"),
		RESULTS_NAME("Results Name"),
		REVERSE_PRIMER("Reverse Primer"),
		ROLE("Role"),
		RUNMODE("Run Mode"),
		RUN_DATE("Run Date"),
		RUN_FLOWS("Run Flows"),
		RUN_ID("Run Id"),
		RUN_NAME("Run Name"),
		RUN_TYPE("Run Type"),
		SAMPLE_PREP_KIT_NAME("Sample Prep Kit Name"),
		SEQUENCING_KIT("Sequencing Kit"),
		SEQUENCING_RUN_TYPE("Sequencing Run Type"),
		TEMPLATE_KIT_NAME("Template Kit Name"),
		THREE_PRIME_ADAPTER("3' Adapter"),
		TORRENT_SUITE_VERSION("Torrent Suite Version"),
		USERNAME("User Name");

		private final String value;

		private SpecimenMetaDataKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Names of folders and files under the organization, analysis and installation folders. toString gives the name too, as paths are built with it.
	 */
	public enum IRFileFolderNames {
		DATA("data"),
		UPLOAD("upload"),
		DOWNLOAD("download"),
		TEMP("temp"),
		UI("ui"),
		ORGANIZATION_LOGO("organization_logo"),
		REFERRENCE("reference"),
		AMPLISEQ("ampliseq"),
		ANNOTATION_SOURCE("AnnotationSource"),
		IRU_UPLOADS("IRU_Uploads"),
		VCF_UPLOADS("VCF_Uploads"),
		SAMPLE_AUDIT_LOG("sample_audit_log"),
		ANALYSIS_AUDIT_LOG("analysis_audit_log"),
		ANALYSIS_DOWNLOADS("downloads"),
		ANALYSIS_LOG_DIRECTORY("logs"),
		ANALYSIS_SETTINGS("analysis_settings"),
		WORKFLOW_SETTINGS("workflow_settings"),
		MODULE_CONFIGURATION_FILES("module_configuration_files"),
		SOURCE("source"),
		SECONDARY("secondary"),
		TERTIARY("tertiary"),
		VARIANTS("variants"),
		QC("QC"),
		QC_BUNDLE("QC_Bundle"),
		QC_REPORT("qc_report"),
		FINAL_REPORT("final_report"),
		METAGENOMICS_RESULTS("metagenomics_results"),
		TS_RUN_REPORTS("ts_run_reports"),
		ANNOTATOR_ACTOR("AnnotatorActor"),
		STATS_ACTOR("StatsActor"),
		METAGENIMICACTOR_DIRECTORY("MetagenomicsActor-00"),
		VARIOME_STATS("variome_stats.txt"),
		ANALYSIS_LOW_NO_COVERAGE_STATISTICS("analysis_low_no_coverage_statistics.txt"),
		HOTSPOT_LOW_NO_COVERAGE_STATISTICS("hotspot_low_no_coverage_statistics.txt"),
		AMPLICON_LOW_NO_COVERAGE_STATISTICS("amplicon_low_no_coverage_statistics.txt"),
		GENES_LOW_NO_COVERAGE_STATISTICS("genes_low_no_coverage_statistics.txt"),
		ETC("etc"),
		WORKFLOW_IMPORT("workflow_import"),
		OCP_WORKFLOW_IMPORT("ocp_workflow_import"),
		VC_JSON("vc_json");

		private final String value;

		private IRFileFolderNames(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Status of a sample record; stored by name.
	 */
	public enum SampleStatus {
		PENDING,
		PUBLISHED,
		LOCKED,
		DELETED
	}

}
