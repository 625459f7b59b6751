/*
 * Defines a fixed catalogue of error codes as string constants grouped into nested enums, one enum
 * per area of the program. Each enum stores a five-digit code per constant, set through its
 * constructor and read back with getValue; nothing else is computed. The first three digits pick a
 * block that belongs to one enum, and the last two count up from 01 in declaration order, so 33009
 * is the ninth code of block 330. Codes never repeat across the file, but constant names do repeat
 * between enums, so a constant must always be named together with its enum type.
 */
package com.taldetec.ngs.common;

/**
 * Error codes. Each enum constant carries the code that getValue() returns; Util.getErrorCodeException
 * wraps it in an ErrorCode, and the message source (messages.properties) holds the message under
 * the code and the corrective action under "CA" plus the code.
 */
public final class EConstant {

	/**
	 * The private constructor, together with final on the class, keeps EConstant from being
	 * instantiated or extended. It serves only as a namespace for the nested enums, which are
	 * implicitly static and are reached as EConstant.GenericCodeExcpetion.FATAL_ERROR without any
	 * instance.
	 */
	private EConstant() {
	}

	/**
	 * Errors any service can raise: database, lookup, access and unexpected failures.
	 */
	public enum GenericCodeExcpetion {
		/**
		 * Block 301 holds these codes: 30101 is prefix 301 plus sequence 01. The sequence has two
		 * digits, so a block holds at most 99 codes; a hundredth, 30200, would fall into prefix
		 * 302. This block ends at 30114. The next enum starts at 310, which leaves prefixes 302 to
		 * 309 free.
		 */
		GRDATABASE_EXCEPTION("30101"),
		GRENTITY_NOTFOUND("30102"),
		GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION("30103"),
		/**
		 * FATAL_ERROR also appears in SpecimenServiceExceptions (32002),
		 * TSLinkedAccountErrorCodeException (32603) and AmpliseqServiceException (34502). Each
		 * carries a different code, so picking the wrong enum reports a different error without
		 * any compile-time complaint.
		 */
		FATAL_ERROR("30104"),
		ACCESS_DENIED("30105"),
		CLASS_NOT_FOUND("30106"),
		DECISION_SUPPORT_SYSTEM_ERROR("30107"),
		E1_WEBSERVICE_FATAL_ERROR("30108"),
		HIBERNATE_EXCEPTION("30109"),
		ILLEGAL_PARAMS("30110"),
		INVALID_ACCESS_ENTITY("30111"),
		IOEXCEPTION("30112"),
		UNKNOWN_ERROR("30113"),
		/**
		 * The semicolon closes the constant list. It is required because a field and methods
		 * follow in the enum body.
		 */
		URISYNTAXEXCEPTION("30114");

		/**
		 * Holds the code as text, so the digits and their width are kept exactly as written. The
		 * field is final and is assigned once per constant when the enum class initializes.
		 */
		private final String value;

		/**
		 * Enum constructors are private whether or not the keyword is written. A code therefore
		 * gets into the enum only through a constant declared above, and the argument in
		 * parentheses after each constant name is what arrives here.
		 */
		private GenericCodeExcpetion(String value) {
			this.value = value;
		}

		/**
		 * Returns the stored code unchanged. The standard valueOf matches constant names, not
		 * codes: valueOf("FATAL_ERROR") yields the constant whose getValue is "30104", while
		 * valueOf("30104") throws IllegalArgumentException. Finding a constant from its code would
		 * take a scan over values() comparing getValue.
		 */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of user accounts: lookup, validation, state changes and batch import.
	 */
	public enum UserErrorCodeExcpetion {
		/**
		 * User codes start block 310, and the sequence ends at 28 (31028). The codes are literal
		 * arguments, not derived from ordinal(). Moving a constant within the list keeps its code
		 * but changes its ordinal, and the next unused number here is 31029 whatever position a
		 * new constant takes.
		 */
		USER_NOTFOUND("31001"),
		EMAIL_ALREADY_IN_USE("31002"),
		GRAUTHENTICATION_EXCEPTION("31003"),
		INVALID_PHONE_NUMBER("31004"),
		INVALID_USERDATA("31005"),
		INVALID_USER_STATE("31006"),
		NULL_BATCH_USER_FILE_OBJECT("31007"),
		NULL_BATCH_USER_IMPORT_DATA("31008"),
		USER_CANNOT_DELETE("31009"),
		USER_CANNOT_EDIT("31010"),
		USER_CREATE_ERROR("31011"),
		USER_EMAIL_ALREADY_EXISTS("31012"),
		USER_EMAIL_INVALID("31013"),
		USER_EMAIL_NULL("31014"),
		USER_FIRST_NAME_INVALID("31015"),
		USER_FIRST_NAME_MORE_THAN_MAX("31016"),
		USER_FIRST_NAME_NULL("31017"),
		USER_LAST_NAME_INVALID("31018"),
		USER_LAST_NAME_MORE_THAN_MAX("31019"),
		USER_LAST_NAME_NULL("31020"),
		USER_NAME_NULL("31021"),
		USER_NOT_IN_PENDING_STATE("31022"),
		USER_ROLES_EMPTY("31023"),
		USER_ROLE_NOT_FOUND("31024"),
		USER_SOLE_OWNER_OF_COLLABRATION("31025"),
		USER_ALREADY_IN_ENABLED_STATE("31026"),
		USER_TEMPLATE_FILE_NOT_FOUND("31027"),
		/**
		 * Last in the list, with the highest code of the block, 31028.
		 */
		CANNOT_DISABLE_DISABLED_USER("31028");

		private final String value;

		private UserErrorCodeExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of organizations and departments (user groups).
	 */
	public enum UserGroupErrorCodeExcpetion {
		/**
		 * Block 311 holds three codes.
		 */
		FOLDER_CREATION_ERROR("31101"),
		/**
		 * ORGANIZATION_NAME_NULL is 31102 here and 31204 in OrganizationErrorCodeExcpetion. They
		 * are distinct constants, and the one that is used decides which code a caller sees.
		 */
		ORGANIZATION_NAME_NULL("31102"),
		USERGROUPNOTFOUND_ERROR_CODE("31103");

		private final String value;

		private UserGroupErrorCodeExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Validation errors of an organization.
	 */
	public enum OrganizationErrorCodeExcpetion {
		/**
		 * Block 312 runs from sequence 01 to 04.
		 */
		ORGANIZATION_ADDRESS_NULL("31201"),
		ORGANIZATION_NAME_INVALID("31202"),
		ORGANIZATION_NAME_MORE_THAN_MAX("31203"),
		ORGANIZATION_NAME_NULL("31204");

		private final String value;

		private OrganizationErrorCodeExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Validation errors of a new password.
	 */
	public enum NewPasswordException {
		/**
		 * Block 313 holds five codes, 31301 to 31305. PASSWORD_NOT_MATCH, 31305, sits in this
		 * block, not in block 314, where EXISTINGPASSWORD_NOT_MATCH is 31403.
		 */
		NEWPASSWORD_CONTAIN_SPACES("31301"),
		NEWPASSWORD_EMPTY("31302"),
		NEWPASSWORD_LESS_THAN_MIN("31303"),
		NEWPASSWORD_NULL("31304"),
		PASSWORD_NOT_MATCH("31305");

		private final String value;

		private NewPasswordException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Validation errors of the current password when changing it.
	 */
	public enum ChangePasswordException {
		/**
		 * Block 314. The constant names follow those of block 313 with EXISTING in place of NEW,
		 * but the codes differ; for example, the EMPTY code is 31402 here and 31302 there.
		 */
		EXISTINGPASSWORD_CONTAIN_SPACES("31401"),
		EXISTINGPASSWORD_EMPTY("31402"),
		EXISTINGPASSWORD_NOT_MATCH("31403"),
		EXISTINGPASSWORD_NULL("31404");

		private final String value;

		private ChangePasswordException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of password reset requests.
	 */
	public enum PasswordServiceException {
		/**
		 * TYPE_NULL is 31501 here and 33709 in TargetRegionServiceException, another name reused
		 * with a different code.
		 */
		TYPE_NULL("31501");

		private final String value;

		private PasswordServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of the licence agreement.
	 */
	public enum UserEULAException {
		/**
		 * This single-constant enum still follows the full pattern, and the semicolon after the
		 * lone constant is required because a field declaration follows. It uses block 316.
		 */
		EULA_FILE_NOT_FOUND("31601");

		private final String value;

		private UserEULAException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of signing in.
	 */
	public enum LoginLogoutException {
		/**
		 * Block 317 holds one code, 31701.
		 */
		VERSION_FILE_NOT_FOUND("31701");

		private final String value;

		private LoginLogoutException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of token authentication.
	 */
	public enum AuthenticationServiceException {
		/**
		 * Block 318 holds one code, 31801.
		 */
		NULL_AUTHENTICATION_TOKEN("31801");

		private final String value;

		private AuthenticationServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of linked payment account credentials.
	 */
	public enum LtCredentialsExcpetion {
		/**
		 * Block 319 closes the run of blocks 310 to 319, and the next enum starts block 320.
		 */
		LTCREDENTIALS_ALREADY_LINKED("31901"),
		LTCREDENTIALS_NOTFOUND("31902"),
		LTPASSWORD_NULL("31903"),
		LTUSERNAME_NULL("31904");

		private final String value;

		private LtCredentialsExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of samples and their files.
	 */
	public enum SpecimenServiceExceptions {
		/**
		 * Block 320 runs to 32021 and has 21 codes, the most among the 32x blocks.
		 */
		BATCH_SPECIMEN_FILE_NOT_EXIST("32001"),
		/**
		 * FATAL_ERROR here is 32002, not the generic 30104.
		 */
		FATAL_ERROR("32002"),
		INVALID_BATCH_SPECIMEN_FILE_PATH("32003"),
		INVALID_SPECIMEN_FILE("32004"),
		MULTIPLE_TYPES_OF_FILES("32005"),
		SPECIMENNOTFOUND_ERROR_CODE("32006"),
		SPECIMEN_ATTRIBUTEID_REQUIRED("32007"),
		SPECIMEN_ATTRIBUTEMASTER_NOTFOUND("32008"),
		SPECIMEN_FILE_EXTENSION_NOT_VALID("32009"),
		SPECIMEN_FILE_IN_USE_BY_COMPLETED_ANALYSIS("32010"),
		SPECIMEN_FILE_IN_USE_BY_RUNNING_ANALYSISD("32011"),
		SPECIMEN_FILE_NULL("32012"),
		SPECIMEN_NAME_ALREADY_EXISTS("32013"),
		SPECIMEN_NAME_INVALID("32014"),
		SPECIMEN_NAME_NULL("32015"),
		SPECIMEN_STATUS_LOCKED("32016"),
		SPECIMEN_STATUS_LOCKED_ERROR("32017"),
		SPECIMEN_STATUS_PENDING_ERROR("32018"),
		UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND("32019"),
		UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID("32020"),
		/**
		 * VCF_VALIDATION_FAILURE is 32021 here and 33051 in AnalysisSpecificException.
		 */
		VCF_VALIDATION_FAILURE("32021");

		private final String value;

		private SpecimenServiceExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of sample attributes and their controlled vocabularies.
	 */
	public enum AttributeException {
		/**
		 * Block 321 holds 14 codes, ending at 32114.
		 */
		ATRRIBUTE_STATUS_LOCKED("32101"),
		ATTRIBUTE_ALREADY_EXISTS("32102"),
		ATTRIBUTE_DESCRIPTION_MORE_THAN_MAX("32103"),
		ATTRIBUTE_NAME_MORE_THAN_MAX("32104"),
		ATTRIBUTE_NAME_NULL("32105"),
		ATTRIBUTE_NOTFOUND("32106"),
		ATTRIBUTE_TYPE_NULL("32107"),
		ATTRIBUTE_VALUEGARBLED_NULL("32108"),
		CONTROLLEDVOCUBLARYTERM_ALREADY_EXISTS("32109"),
		CONTROLLED_VOCAB_ATLEAST_ONE_OPTION("32110"),
		DUPLICATE_CONTROLLEDVOCUBLARYTERM("32111"),
		INVALID_ATTRIBUTE_NAME("32112"),
		INVALID_ATTRIBUTE_VALUE("32113"),
		ION_DEFAULT("32114");

		private final String value;

		private AttributeException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of sample relations.
	 */
	public enum SpecimenRelationExceptions {
		/**
		 * Block 322 holds one code.
		 */
		SPECIMENRELATION_NOTFOUND_ERROR_CODE("32201");

		private final String value;

		private SpecimenRelationExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of uploaded CSV files.
	 */
	public enum csvFileExceptions {
		/**
		 * Block 323 holds one code, 32301.
		 */
		INVALID_CSV_FILE("32301");

		private final String value;

		private csvFileExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors found while validating an uploaded file.
	 */
	public enum FileValidationException {
		/**
		 * Block 324 holds four codes.
		 */
		FILE_LENGTH_ZERO_EXCEPTION("32401"),
		INVALID_FO_TAG_EXCEPTION("32402"),
		VCF_FILE_HEADER_EXCEPTION("32403"),
		VCF_FILE_PARSING_EXCEPTION("32404");

		private final String value;

		private FileValidationException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of importing samples from a Torrent Server.
	 */
	public enum TSSpecimenServiceErrorCodeException {
		/**
		 * Block 325 holds 18 codes, 32501 to 32518.
		 */
		ALGORITHM_NOTFOUND_ERROR_CODE("32501"),
		BAM_NOT_FOUND_EXCEPTION_ERROR_CODE("32502"),
		CHECKSUM_EXCEPTION_ERROR_CODE("32503"),
		CLIENTPROTOCOL_EXCEPTION_ERROR_CODE("32504"),
		CONNECTIONFAIL_EXCEPTION_ERROR_CODE("32505"),
		CONNECTTIMEOUT_EXCEPTION_ERROR_CODE("32506"),
		HTTP_HOSTCONNECT_EXCEPTION_ERROR_CODE("32507"),
		HTTP_HOSTCONNECT_REFUSED_EXCEPTION_ERROR_CODE("32508"),
		HTTP_HOSTCONNECT_TIMEDOUT_EXCEPTION_ERROR_CODE("32509"),
		HTTP_RESPONSE_EXCEPTION_ERROR_CODE("32510"),
		HTTP_RESPONSE_FORBIDDEN_EXCEPTION_ERROR_CODE("32511"),
		HTTP_RESPONSE_NOTFOUND_EXCEPTION_ERROR_CODE("32512"),
		MALFORMED_URL_EXCEPTION_ERROR_CODE("32513"),
		REGISTER_SPECIMEN_EXCEPTION_ERROR_CODE("32514"),
		REGISTER_VCF_EXCEPTION_ERROR_CODE("32515"),
		SSLPEERUNVERIFIED_EXCEPTION_ERROR_CODE("32516"),
		UNKNOWNHOST_EXCEPTION_ERROR_CODE("32517"),
		UNSUPPORTEDPROTOCOL_EXCEPTION_ERROR_CODE("32518");

		private final String value;

		private TSSpecimenServiceErrorCodeException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of Torrent Server linked accounts.
	 */
	public enum TSLinkedAccountErrorCodeException {
		/**
		 * Block 326 holds four codes.
		 */
		ACCOUNT_CANNOT_CREATE("32601"),
		CLOUD_DEPLOYMENT_EXCEPTION("32602"),
		FATAL_ERROR("32603"),
		/**
		 * GRDATABASE_EXCEPTION is 32604 here and 30101 in GenericCodeExcpetion.
		 */
		GRDATABASE_EXCEPTION("32604");

		private final String value;

		private TSLinkedAccountErrorCodeException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of reading audit logs.
	 */
	public enum AuditExceptions {
		/**
		 * Block 327 holds two codes.
		 */
		ANALYSIS_AUDIT_LOG_EXCEPTION("32701"),
		SPECIMEN_AUDIT_LOG_EXCEPTION("32702");

		private final String value;

		private AuditExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of stopping system services.
	 */
	public enum SystemServiceServiceException {
		/**
		 * Block 328 holds two codes. The three codes of systemServiceExceptions use block 329
		 * instead, so the two enums never share a prefix.
		 */
		MONGOD_SERVICE_STOP_ERROR("32801"),
		SGE_SERVICE_STOP_ERROR("32802");

		private final String value;

		private SystemServiceServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of system service requests.
	 */
	public enum systemServiceExceptions {
		INVALID_SYSTEM_LOG_PATH("32901"),
		INVALID_SYSTEM_SPECIFIED_ACTION("32902"),
		INVALID_SYSTEM_SPECIFIED_DETAILS("32903");

		private final String value;

		private systemServiceExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of analyses: lookup, state, sharing, plugins and results.
	 */
	public enum AnalysisSpecificException {
		/**
		 * Block 330 holds 51 codes, 33001 to 33051. That is the most of any enum here and the
		 * closest to the 99 that a two-digit sequence allows.
		 */
		ANALYSIS_ACCESS_DENIED_ERROR("33001"),
		ANALYSIS_ALREADY_SHARED("33002"),
		ANALYSIS_ALREADY_SHARED_WITH_SAME_USER("33003"),
		ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER("33004"),
		ANALYSIS_LOCKED("33005"),
		ANALYSIS_MAX_LENGTH("33006"),
		ANALYSIS_NAME_NULL("33007"),
		ANALYSIS_NONCOMPLETED("33008"),
		ANALYSIS_NOTFOUND("33009"),
		ANALYSIS_NOT_IN_RUNNING_STATE("33010"),
		ANALYSIS_OUTPUT_DIR_NOT_FOUND("33011"),
		ANALYSIS_SPECIMEN_NOT_FOUND("33012"),
		ANALYSIS_WITH_GIVEN_NAME_ALREADY_EXISTS("33013"),
		ANNOTATION_CLASSIFICATION_IS_NULL("33014"),
		CANCER_TYPE_ATTRIBUTE_MANDATORY("33015"),
		CNVBASELINE_NOT_FOUND("33016"),
		CONTAINER_NOT_FOUND_REPORT("33017"),
		EASY_STORAGE_EXCEPTION("33018"),
		ERROR_WHILE_ABORTING_ANALYSIS("33019"),
		FINAL_REPORT_PDF_GENERATION_EXCEPTION("33020"),
		INCOMPATIBLE_PLUGIN("33021"),
		INSUFFICIENT_SPACE_FOR_SHARE("33022"),
		INVALID_ANALYSIS_NAME("33023"),
		INVALID_BAM_FILE("33024"),
		INVALID_CONTAINER_STAGE_FOR_CURRENT_OPERATION("33025"),
		INVALID_NUMBER_OF_SAMPLES("33026"),
		INVALID_SAMPLE_RELATIONS("33027"),
		INVALID_SEARCH("33028"),
		INVALID_STAGE("33029"),
		INVALID_STAGE_AND_CHECKOUT_TRUE("33030"),
		INVALID_VCF_FILE("33031"),
		INVALID_VERSION_REFERENCE_FILE("33032"),
		NO_REPORT_FOUND("33033"),
		NO_SPECIMENS_SELECTED("33034"),
		NO_WORKFLOW_SELECTED("33035"),
		ORIGINAL_ANALYSIS_DELETED("33036"),
		ORIGINAL_ANALYSIS_UNSHARED("33037"),
		PLUGIN_IS_POST_ANALYSIS_EXCEPTION("33038"),
		PLUGIN_LINKOUT_HTML_NOT_FOUND("33039"),
		PLUGIN_LINKOUT_NOT_FOUND("33040"),
		PLUGIN_NOTFOUND("33041"),
		PLUGIN_NOT_ACTIVATED("33042"),
		PLUGIN_NOT_FOUND_FOR_BATCH_ANALYSIS("33043"),
		PLUGIN_STATUS_INVALID("33044"),
		PRIMARY_ANALYSIS_NOT_FOUND("33045"),
		RESULT_BUNDLE_ERROR("33046"),
		SELF_SHARING_OF_ANALYSIS_NOT_ALLOWED("33047"),
		TUMOR_CELLULARITY_ATTRIBUTE_MANDATORY("33048"),
		VARIOME_NOT_FOUND("33049"),
		VARIOME_NULL_ERROR("33050"),
		VCF_VALIDATION_FAILURE("33051");

		private final String value;

		private AnalysisSpecificException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of results of several analyses together.
	 */
	public enum BatchAnalysesSpecificException {
		/**
		 * Block 331 holds two codes.
		 */
		INVALID_VARIANTGROUP_TYPE("33101"),
		NOT_SUPPORTED_ANALYSES_APPLICATION_TYPE("33102");

		private final String value;

		private BatchAnalysesSpecificException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of workflows.
	 */
	public enum WorkflowException {
		/**
		 * Block 332 holds 25 codes, ending at 33225.
		 */
		ANALYSIS_IN_RUNNING_STATE("33201"),
		DUPLICATE_PRIMER_NOT_ALLOWED("33202"),
		ERROR_WHILE_COPYING("33203"),
		ERROR_WHILE_MARKING_AS_FAVORITE("33204"),
		ERROR_WHILE_MARKING_AS_UNFAVORITE("33205"),
		INVALID_CNVBASELINE("33206"),
		INVALID_MODULES("33207"),
		PANEL_TECHNOLOGY_NULL("33208"),
		VARIANT_DETECTION_TYPE_INVALID("33209"),
		WORKFLOW_APPLICATIONTYPE_INVALID("33210"),
		WORKFLOW_APPLICATIONTYPE_NOTFOUND("33211"),
		WORKFLOW_BLOB_NULL("33212"),
		WORKFLOW_GROUPINGTYPE_INVALID("33213"),
		WORKFLOW_GROUPINGTYPE_NOTFOUND("33214"),
		WORKFLOW_NAME_ALREADY_EXISTS("33215"),
		WORKFLOW_NAME_INVALID("33216"),
		WORKFLOW_NAME_MORE_THAN_MAX("33217"),
		WORKFLOW_NAME_NOTFOUND("33218"),
		WORKFLOW_NOTFOUND("33219"),
		WORKFLOW_STATUS_INVALID("33220"),
		WORKFLOW_STATUS_LOCKED("33221"),
		WORKFLOW_STATUS_NOTFOUND("33222"),
		WORKFLOW_TARGET_REGION_NULL("33223"),
		WORKFLOW_TEMPLATE_INVALID("33224"),
		WORKFLOW_TEMPLATE_NOT_FOUND("33225");

		private final String value;

		private WorkflowException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of filter chains.
	 */
	public enum FilterChainException {
		/**
		 * Block 333 holds 12 codes.
		 */
		DELETE_FILTERCHAIN_NOT_ALLOWED("33301"),
		DUPLICATE_FILTER_NOT_ALLOWED("33302"),
		FILTERCHAINNOTFOUND_ERROR_CODE("33303"),
		FILTERCHAIN_ALREADY_EXISTS("33304"),
		FILTERCHAIN_ANALYSIS_RUNNING("33305"),
		FILTERCHAIN_DELETE_ERROR("33306"),
		FILTERCHAIN_ION_DEFAULT("33307"),
		FILTERCHAIN_NAME_MORE_THAN_MAX("33308"),
		FILTERCHAIN_NAME_NULL("33309"),
		FILTERCHAIN_STATUS_LOCKED("33310"),
		/**
		 * FILTER_NOTFOUND (33311) here and FILTER_NOT_FOUND (33404) in FilterException differ by
		 * one underscore and carry different codes.
		 */
		FILTER_NOTFOUND("33311"),
		INVALID_FILTERCHAIN_NAME("33312");

		private final String value;

		private FilterChainException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of filters.
	 */
	public enum FilterException {
		/**
		 * Block 334. FILTERS_NOT_FOUND and FILTER_NOT_FOUND are separate codes, 33401 and 33404.
		 */
		FILTERS_NOT_FOUND("33401"),
		FILTER_FATALERROR("33402"),
		FILTER_ID_OR_NAME_NULL("33403"),
		FILTER_NOT_FOUND("33404"),
		FILTER_NULL("33405");

		private final String value;

		private FilterException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of annotation sets and annotation sources.
	 */
	public enum AnnotationSetExceptions {
		/**
		 * Block 335 holds 24 codes, ending at 33524.
		 */
		ANNOTATIONSET_CAN_NOT_DELETE_ANALYSIS_RUNNING("33501"),
		ANNOTATIONSET_CAN_NOT_DELETE_FACTORY_PROVIDED("33502"),
		ANNOTATIONSET_CAN_NOT_DELETE_INVALID_STATUS("33503"),
		ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_FACTORY_PROVIDED("33504"),
		ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_LOCKED("33505"),
		ANNOTATIONSET_CAN_NOT_LOCK_ALREADY_LOCKED("33506"),
		ANNOTATIONSET_CAN_NOT_LOCK_FACTORY_PROVIDED("33507"),
		ANNOTATIONSET_EMPTY_ANNOTATIONSOURCE_SET("33508"),
		ANNOTATIONSET_INVALID_NAME("33509"),
		ANNOTATIONSET_NAME_ALREADY_EXISTS("33510"),
		ANNOTATIONSET_NAME_EMPTY("33511"),
		ANNOTATIONSET_NOTFOUND("33512"),
		ANNOTATIONSOURCE_INVALID_FILE("33513"),
		ANNOTATIONSOURCE_INVALID_NAME("33514"),
		ANNOTATIONSOURCE_NAME_ALREADY_EXISTS("33515"),
		ANNOTATIONSOURCE_NAME_EMPTY("33516"),
		ANNOTATIONSOURCE_NOTFOUND("33517"),
		ANNOTATIONSOURCE_VERSION_EMPTY("33518"),
		ANNOTATION_SET_DELETE_ERROR("33519"),
		INCOMPATIBLE_ANNOTATION_SOURCE("33520"),
		INVALID_ANNOTATION_SOURCE_TABLE_NAME("33521"),
		INVALID_PREFERED_TRANSCRIPT_FILE("33522"),
		INVALID_VERSION_ANNOTATION_SOURCE("33523"),
		REFERENCEFILE_NOTFOUND("33524");

		private final String value;

		private AnnotationSetExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of final report templates.
	 */
	public enum FinalReportTemplateServiceExceptions {
		/**
		 * Block 336 holds 17 codes.
		 */
		COMMENTSECTION_REQUIRED("33601"),
		FIANLREPORTTEMPLATE_ION_DEFAULT("33602"),
		FINALREPORTTEMPLATE_ALREADY_EXISTS("33603"),
		FINALREPORTTEMPLATE_DELETE_ERROR("33604"),
		FINALREPORTTEMPLATE_NAME_MORE_THAN_MAX("33605"),
		FINALREPORTTEMPLATE_NAME_NULL("33606"),
		FINALREPORTTEMPLATE_NOTFOUND("33607"),
		FINALREPORTTEMPLATE_STATUS_LOCKED("33608"),
		FINALREPORTTEMPLATE_STATUS_LOCKED_ERROR("33609"),
		FINALREPORTTEMPLATE_STATUS_PENDING_ERROR("33610"),
		HEADERSECTION_ORGNAME_REQUIRED("33611"),
		HEADERSECTION_REQUIRED("33612"),
		INVALID_FINALREPORTTEMPLATE_NAME("33613"),
		INVALID_VERSION_REPORT_TEMPLATE("33614"),
		REPORTEDVARIANTSECTION_REQUIRED("33615"),
		SAMPLEOVERVIEWSECTION_REQUIRED("33616"),
		VARIANTDETAILSECTION_REQUIRED("33617");

		private final String value;

		private FinalReportTemplateServiceExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of target region files.
	 */
	public enum TargetRegionServiceException {
		/**
		 * Block 337. FILE_ALREADY_PRESENT, ID_NULL and SAVE_ERROR recur in the two enums that
		 * follow, with 338xx and 339xx codes; for FILE_ALREADY_PRESENT the three values are 33701,
		 * 33801 and 33901.
		 */
		FILE_ALREADY_PRESENT("33701"),
		ID_NULL("33702"),
		INVALID_VERSION_FILTERCHAIN("33703"),
		INVALID_VERSION_FUSION_REGION_FILE("33704"),
		INVALID_VERSION_HOTSPOT_REGION_FILE("33705"),
		INVALID_VERSION_TARGET_REGION_FILE("33706"),
		SAVE_ERROR("33707"),
		TARGET_REGION_FILE_DELETE_ERROR("33708"),
		TYPE_NULL("33709");

		private final String value;

		private TargetRegionServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of hotspot region files.
	 */
	public enum HotSpotRegionServiceException {
		/**
		 * Block 338. ID_NULL here is 33804 and SAVE_ERROR is 33805.
		 */
		FILE_ALREADY_PRESENT("33801"),
		HOTSPOT_FILE_SHOULD_BE_DELETED("33802"),
		HOTSPOT_REGION_FILE_DELETE_ERROR("33803"),
		ID_NULL("33804"),
		SAVE_ERROR("33805");

		private final String value;

		private HotSpotRegionServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of fusion panel files.
	 */
	public enum FusionPanelServiceException {
		/**
		 * Block 339 ends the 33x range, and the next enum starts 340.
		 */
		FILE_ALREADY_PRESENT("33901"),
		FUSION_PANEL_FILE_DELETE_ERROR("33902"),
		FUSION_PANEL_FILE_INVALID_ERROR("33903"),
		ID_NULL("33904"),
		SAVE_ERROR("33905"),
		ZIPFILE_CONTENTS_INVALID("33906");

		private final String value;

		private FusionPanelServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of CNV baselines.
	 */
	public enum CNVBaseLineException {
		/**
		 * Block 340 holds three codes.
		 */
		CNV_BASELINE_CAN_NOT_DELETE_FACTORY_PROVIDED("34001"),
		CNV_BASELINE_DELETE_ERROR("34002"),
		CNV_BASELINE_NOT_FOUND("34003");

		private final String value;

		private CNVBaseLineException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Validation errors of a new CNV baseline.
	 */
	public enum CNVBaseLineValidationException {
		/**
		 * Block 341 holds eleven codes.
		 */
		BASELINE_NAME_CONTAINS_SPECIAL_CHARS_EXCEPTION("34101"),
		BASELINE_NAME_EXCEEDS_MAX_LENGTH_EXCEPTION("34102"),
		BASELINE_NAME_NOT_UNIQUE_EXCEPTION("34103"),
		BASELINE_NAME_NULL_EXCEPTION("34104"),
		INVALID_BED_FILE_SELECTED_EXCEPTION("34105"),
		INVALID_SAMPLE_GENDER_EXCEPTION("34106"),
		MINIMUM_NUMBER_OF_SAMPLES_NOT_SELETCTED_EXCEPTION("34107"),
		NO_BED_FILE_SELECTED_EXCEPTION("34108"),
		NO_TYPE_SELECTED_EXCEPTION("34109"),
		SAMPLES_NOT_MADE_OF_BAM_FILE_EXCEPTION("34110"),
		SAMPLES_READSET_NULL_EXCEPTION("34111");

		private final String value;

		private CNVBaseLineValidationException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of variant comments.
	 */
	public enum VariantCommentExceptions {
		/**
		 * Block 342 holds seven codes.
		 */
		COMMENT_NULL_OR_EMPTY("34201"),
		ERROR_WHILE_GETTING_VARIANTS_INFO("34202"),
		ERROR_WHILE_SETTING_COMMENTS("34203"),
		ILLIGAL_STATUS_PASS("34204"),
		NO_COMMENTS_FOUND("34205"),
		NO_COMMENTS_FOUND_FOR_ID("34206"),
		NULL_OR_EMPTY_VARIANTS_ID("34207");

		private final String value;

		private VariantCommentExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of post-analysis plugins.
	 */
	public enum PostAnalysisPluginException {
		/**
		 * Block 343 holds two codes.
		 */
		ERROR_WHILE_GETTING_POAST_ANALYSIS_PLUGIN_NOTFOUND("34301"),
		POST_ACTIVATE_PLUGIN_NOT_ACTIVATED("34302");

		private final String value;

		private PostAnalysisPluginException(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of metagenomics results.
	 */
	public enum MetagenomicsResultServiceExcpetion {
		/**
		 * Block 344 holds one code.
		 */
		NOT_METAGENOMICS_ANALYSIS("34401");

		private final String value;

		private MetagenomicsResultServiceExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Errors of importing panels from Ampliseq.
	 */
	public enum AmpliseqServiceException {
		/**
		 * Block 345 is the last block in the file, and the next free prefix after it is 346.
		 */
		BED_VALIDATION_FAILED("34501"),
		/**
		 * FATAL_ERROR is 34502 in this block.
		 */
		FATAL_ERROR("34502"),
		INVALID_IAD_NUMBER("34503");

		private final String value;

		private AmpliseqServiceException(String value) {
			this.value = value;
		}

		/**
		 * Like each getValue here, it returns the code without copying or formatting. String is
		 * immutable, so a caller cannot alter the stored code through the returned value.
		 */
		public String getValue() {
			return value;
		}
	}

}
