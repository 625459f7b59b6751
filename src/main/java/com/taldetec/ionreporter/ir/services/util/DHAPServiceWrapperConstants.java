/*
 * Fixed values shared as public static String constants; the numeric-looking values are also
 * stored as strings.
 */
package com.taldetec.ionreporter.ir.services.util;

public class DHAPServiceWrapperConstants {
	public static final String QUANTITY = "1";
	public static final String USAGETYPE = "30";
	public static final String DHAP_SERVICE_SUPERUSER = "IR";
	public static final String DHAP_SERVICE_PASSWORD = "<DHAP_SERVICE_PASSWORD>";
	public static final String DHAP_STORAGE_SKU_CODE = "A16429";
}
