/*
 * Holds string constants for the DHAP service calls; processOnBoardServiceResponse parses the
 * result codes with Integer.parseInt, so those values must stay numeric text.
 */
package com.taldetec.comergent.service;

public class DHAPServiceWrapperConstants {
	
	public static final String QUANTITY = "1";
    
	// ALL related to DHAP Service
	
	public static final String USAGETYPE_UTILIZATION = "30";
    public static final String USAGETYPE_CONSUMPTION = "10";
    
    public static final String DHAP_SERVICE_SUPERUSER = "IR";
	public static final String DHAP_SERVICE_PASSWORD = "CHANGE_ME";
	
	final public static String DHAP_SERVICE_ZERO_SUBSCRIPTION_CODE = "108"; 
	/**
	 * Passed as the SKU argument of setOrgDataUsageByUser when usage is reconciled.
	 */
	final public static String DHAP_STORAGE_SKU_CODE = "A16429";
	/**
	 * Counted as success along with DHAP_SERVICE_SUCCESS_CODE, and it also triggers the usage
	 * reconciliation.
	 */
	final public static String DHAP_SERVICE_ORG_EXISTS_ALREADY_CODE = "2105";
	
	final public static String DHAP_SERVICE_SUCCESS_CODE = "100";
	public static final String DHAP_SET_ORG_DATA_USAGE_EXCEEDS_CODE = "2101";
	final public static String DHAP_SET_ORG_DATA_USAGE_BELOW_ZERO_CODE = "113";
	public static final String DHAP_STORAGE_WARNING_PERCENT = "90";
	
	public static final String PERCENT = "%";
	public static final String E1_TRANSACTION_TIMEOUT_IN_SECONDS = "180";
}
