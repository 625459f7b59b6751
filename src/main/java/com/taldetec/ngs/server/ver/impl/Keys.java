/*
 * Holds the property key strings used to pass analysis settings between components. Keys
 * containing %s are templates that format fills with one value, usually a sample identifier. A few
 * keys end in a dot and are not complete keys on their own. The class is abstract and has only
 * static members, so it is used without instances.
 */
package com.taldetec.ngs.server.ver.impl;

public abstract class Keys {
	/**
	 * The constants in this first group are fixed names with no placeholder.
	 */
	public static final String ORGANIZATION_ID = "organization.id";
	public static final String USER_NAME = "user.name";
	public static final String OVERRIDE_EZSTORAGE_TYPE = "override.ezstorage.type";
	public static final String GLOBAL_ANALYSIS_DATA_DIRECTORY = "global.analysis.data.directory";
	public static final String THIS_ANALYSIS_DATA_DIRECTORY = "this.analysis.data.directory";
	public static final String OVERRIDE_ANALYSIS_STARTER_TYPE = "override.analysis.starter.type";
	public static final String OVERRIDE_ANALYSIS_RUNNER_TYPE = "override.analysis.runner.type";
	public static final String TEST_LIBRARY = "Test Library";
	public static final String OVERRIDE_ROOT_PATH = "override.data.root.path";
	public static final String GENOMIC_REFERENCE_FILE = "genomic.reference.file";
	public static final String HOTSPOT_FILE = "hotspot.file";
	public static final String REGION_FILE = "region.file";
	public static final String SERIALIZED_QC_PROTOCOL = "serialized.qc.protocol";
	public static final String OVERRIDE_PROJECT_ROOT_PATH = "override.project.root.path";
    public static final String OVERRIDE_WORKFLOW_INSTALL_PATH = "override.workflow.install.path";
	
	
	
	/**
	 * Per-item template: format(UPLOAD_PATHS, "S1") gives "upload.paths.for.S1".
	 */
	public static final String UPLOAD_PATHS = "upload.paths.for.%s";
	public static final String SAMPLE_IDS = "sample.ids";
	public static final String SAMPLE_NAME = "sample.name.for.%s";
	public static final String RELATION = "relation.for.%s";
	/**
	 * Lookups must use this exact key text, which is not the same as the constant's name.
	 */
	public static final String GENDER = "geneder.for.%s";
	public static final String LIBRARY = "library.name.for.%s";
	public static final String READSET = "readset.for.%s";
	public static final String BLOCK_PATH = "block.path.for.%s";
	public static final String BLOCK_UPLOAD = "block.upload.for.%s";
	public static final String WORKFLOW_TEMPLATE_NAME = "workflow.template.name";
	public static final String ANALYSIS_ID = "analysis.id";
	public static final String COLLABORATION_ID = "collaboration.id";
	public static final String COLLABORATION_NAME = "collaboration.name";
	public static final String ORGANIZATION_NAME = "organization.name";
	/**
	 * Same text as USER_NAME, so both constants address one property, and writing either one into
	 * a shared map replaces the other.
	 */
	public static final String USER_ID = "user.name";
	public static final String QC_PROTOCOL_NAME = "qc.protocol.name";
	public static final String COLLABORATION_FOLDER_ID = "collaboration.folder.id";
	public static final String APPLICATION_TYPE = "workflow.application.type";
	public static final String RELATION_TYPE = "relation.type";
	public static final String OVERRIDE_CONFIGURATION = "override.configuration";
	public static final String USE_TEST_LATCH = "use.test.latch";
	public static final String TEST_LATCH_TIMEOUT = "test.latch.timeout";
	public static final String INSTALL_PATH = "code.install.path";
	public static final String WORKFLOW_INSTALL_PATH = "workflow.install.path";
	public static final String PROJECT_PATH_ROOT = "project.path.root";
	public static final String HARD_RUNTIME_LIMIT = "sge.hard.run.time.limit";
	
	
	
	public static final String VERSION_PROPERTY_PATH="test.version.properties";
	/**
	 * From here the constants have no access modifier, so only classes in this package can see
	 * them.
	 */
	static final String REFERENCE_ASSEMBLY_FULL_NAME="reference.assembly.full.name";
	static final String REFERENCE_IDLOCI_FILE = "reference.idloci.file";
	static final String REFERENCE_ASSEMBLY_NAME="reference.assembly.name";
	static final String PREFERED_TRANSCRIPT_FILE_PATH="prefered.transcript.file.path";
	/**
	 * This and the next three keys end in a dot, unlike the complete keys elsewhere.
	 */
	static final String ANNOTATION_TYPE="annotation.type.";
	static final String ANNOTATION_TABLE_NAME="annotation.table.name.";
	static final String REFERENCE_FILE_TYPE = "reference.file.type.";
	static final String REFERENCE_FILE = "reference.file.";
	static final String REFERENCE_FILE_COUNT = "reference.file.count";
	static final String ANNOTATION_SOURCE_COUNT = "annotation.source.count";
	static final String FORWARD_PRIMERS = "metagenomics.forward.primers";
	static final String REVERSE_PRIMERS = "metagenomics.reverse.primers";
	
	

	
	/**
	 * Fills the single %s in a key template; a key without %s comes back unchanged, and a null arg
	 * is inserted as "null", for example "sample.name.for.null".
	 */
	public static String format(String keyFormat, String arg){
		return String.format(keyFormat,arg);
	}
	

}
