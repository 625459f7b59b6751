/*
 * Stand-in for GlobalConstants of the analysis framework library (com.apldbio.aga.analysis), which
 * no registry serves: a small working replacement written from its callers.
 */
package com.apldbio.aga.analysis;

/**
 * Names shared by the analysis framework and the job templates.
 */
public class GlobalConstants {

	/** Name of the system property, or environment variable, that holds the system root folder. */
	public static final String SYSTEM_ROOT_NAME = "BIOSCOPEROOT";

	/** Script, relative to the system root, that a job sources to set up its environment. */
	public static final String USER_SETUP_SCRIPT = "etc/setup_env.sh";
}
