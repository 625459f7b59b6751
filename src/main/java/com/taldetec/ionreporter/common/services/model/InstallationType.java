package com.taldetec.ionreporter.common.services.model;

/**
 * Enum grouping the configuration around the notion
 * of installation type.
 * 
 */
public enum InstallationType {
	/**
	 * getName returns these lowercase strings, not the constant names HOSTED and LOCAL.
	 */
	HOSTED("hosted"), LOCAL("local");

	private String name;
	private InstallationType(String n){
		name = n;
	}
	/**
	 * Convenience method to get the name associated with the
	 * installation type.
	 * 
	 * @return the name for the installation type represented by this instance.
	 */
	public String getName(){
		return name;
	}
}
