/*
 * Flags that leave report links or result-file links out of each exported analysis.
 */
package com.taldetec.ionreporter.ir.webservices.helper.converter;

public enum JsonOptions {

	IGNORE_REPORTS, IGNORE_RESULT_FILES
}
