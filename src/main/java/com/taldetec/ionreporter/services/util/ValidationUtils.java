package com.taldetec.ionreporter.services.util;

import com.taldetec.ngs.common.Constants;

import java.util.Collection;

/**
 * Static checks for null, blank, length, character-set and number formats, none of which throws on
 * null input.
 */
public class ValidationUtils {

	/**
	 * Only strings are tested for content: a string of spaces counts as empty, but any other
	 * non-null object, including an empty collection, counts as non-empty.
	 */
	public static boolean isNullOrEmpty(Object obj) {
		if (obj != null) {
			if (obj instanceof String) {
				if (((String) obj).trim().length() > 0) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaNumericWithAllowedSpChr(String value) {

		if (value == null || value.isEmpty()) {
			return false;
		}
		// Allows letters, digits, underscore, whitespace, dot and hyphen; the org-name variant
		// below uses the same set without the underscore.
		String pattern = "[A-Za-z0-9_\\s.-]+";

		return value.matches(pattern);
	}

	public static boolean isAlphaNumericWithAllowedSpChrForOrgName(String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		String pattern = "[A-Za-z0-9\\s.-]+";
		return value.matches(pattern);
	}

	public static boolean isAlphabetWithAllowedSpChr(String value) {

		if (value == null || value.isEmpty()) {
			return false;
		}
		// Allows only letters, whitespace, apostrophe and hyphen, so digits fail.
		String pattern = "[A-Za-z\\s'-]+";

		return value.matches(pattern);
	}

	public static boolean isNotNullorNotEmptyList(Collection<?> collection) {

		if (collection == null || collection.isEmpty()) {
			return false;
		}
		return true;

	}
	
	public static boolean isNotNull(Object obj) {
		if (obj == null) {
			return false;
		}
		return true;

	}
	
	public static boolean isNullOrEmptyString(String str) {

		if (null == str || 0 == str.trim().length()) {
			return true;
		} else {
			return false;
		}

	}
	
	public static boolean hasMinimumCharacterLength(String str,int minLength) {

		 if(null != str){
			 if(str.length() >= minLength){
				 return true;
			 }
		 }
		return false;
	}
	
	public static boolean isExceedingAllowedMaximumLength(String str,int maxAllowedCharacterLength) {
		 if(null != str){
			 // The bound is inclusive: a length equal to the maximum already counts as exceeding,
			 // so length 10 with maximum 10 returns true.
			 if(str.length() >= maxAllowedCharacterLength){
				 return true;
			 }
		 }
		return false;
	}
	
	public static boolean isContainsWhitespace(String str) {

		if (str == null || str.isEmpty()) {
			return false;
		}
		
		// Looks only for the space character; tabs and newlines do not count.
		return (str.indexOf(" ") != -1 ? true : false);
	}
	
	public static boolean isIntegerValue(String value) {
		boolean valid = false;
		if (value != null && !value.trim().isEmpty()) {
			try{
				// Parses the untrimmed value, so " 5" passes the blank check but fails here;
				// values outside the int range also fail.
				Integer.parseInt(value);
				valid = true;

			} catch (NumberFormatException e1) {
			}

		}
		return valid;
	}
	
	
	public static boolean isDoubleValue(String value) {
		boolean valid = false;
		if (value != null && !value.trim().isEmpty()) {
			try{
				Double.parseDouble(value);
				valid = true;
			} catch (NumberFormatException e1) {
			}

		}
		return valid;
	}
	
	public static boolean isBooleanValue(String value) {
		boolean valid = false;
		if (value != null && !value.trim().isEmpty()) {

			// Matches the constants case-insensitively but without trimming.
			if (Constants.AttributeBooleanValue.TRUE.getValue().equalsIgnoreCase(value) || Constants.AttributeBooleanValue.FALSE.getValue().equalsIgnoreCase(value)) {
				valid = true;
			}

		}
		return valid;
	}
	
	 public static boolean isValidPhoneNumber(String value) {
		 boolean valid = false;
			if (value != null && !value.trim().isEmpty()) {
				
				String pattern = "[\\d-+]+";
				return value.matches(pattern);

			}
			return valid;
	 }

	
}
