/*
 * Stand-in for PayOption of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

/**
 * How a plugin is paid for: Free plugins need no purchase; the others consume SKUs.
 */
public enum PayOption {
	Free, PayPerUse
}
