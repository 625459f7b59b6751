/*
 * Stand-in for ActivationStatus of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

/**
 * Whether a paid plugin may be run for an analysis.
 */
public enum ActivationStatus {
	Activated, Unactivated
}
