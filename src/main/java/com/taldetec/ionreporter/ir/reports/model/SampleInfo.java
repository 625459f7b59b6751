package com.taldetec.ionreporter.ir.reports.model;

import java.io.Serializable;

/**
 * Model to hold the Sample information
 * 
 */
public class SampleInfo implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L; // NOPMD
	/**
	 * Sample name
	 */
	private String sampleName;
	/**
	 * Gender
	 */
	private String gender;
	/**
	 * Relationship
	 */
	private String relationship;
	/**
	 * Bar Code
	 */
	private String barCode;
	/**
	 * Chip Type
	 */
	private String chipType;
	/**
	 * Chip Id
	 */
	private String chipId;
	/**
	 * Library Preparation
	 */
	private String libPreparation;
	/**
	 * Device Id
	 */
	private String deviceId;

	/**
	 * Constructor with default values
	 * 
	 * @param sampleName
	 *            String name
	 * @param gender
	 *            String Gender
	 * @param relationship
	 *            String Relationship
	 * @param barCode
	 *            String Bar Code
	 * @param chipType
	 *            String Chip Type
	 * @param chipId
	 *            String Chip ID
	 * @param libPreparation
	 *            String LibPrep
	 * @param deviceId
	 *            String Device ID
	 */
	public SampleInfo(String sampleName, String gender, String relationship,
			String barCode, String chipType, String chipId,
			String libPreparation, String deviceId) {
		// Eight String arguments are assigned by position in the order sampleName, gender,
		// relationship, barCode, chipType, chipId, libPreparation, deviceId. A swap at a call site
		// compiles without error.
		super();
		// Nulls are stored unchanged; this model applies no default text.
		this.sampleName = sampleName;
		this.gender = gender;
		this.relationship = relationship;
		this.barCode = barCode;
		this.chipType = chipType;
		this.chipId = chipId;
		this.libPreparation = libPreparation;
		this.deviceId = deviceId;
	}

	/**
	 * Empty constructor
	 */
	public SampleInfo() {
		// Deliberately empty constructor
		// To allow usage of getters and setters
	}

	/**
	 * Provides Name of the sample
	 * 
	 * @return the sampleName
	 */
	public String getSampleName() {
		// Returns null when unset, so callers must supply any placeholder themselves.
		return sampleName;
	}

	/**
	 * Sets the Sample Name
	 * 
	 * @param sampleName
	 *            the sampleName to set
	 */
	public void setSampleName(final String sampleName) {
		// Setters accept null and overwrite any value given to the constructor.
		this.sampleName = sampleName;
	}

	/**
	 * Provides the Gender
	 * 
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * Sets the Gender
	 * 
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(final String gender) {
		this.gender = gender;
	}

	/**
	 * Provides Relationship
	 * 
	 * @return the relationship
	 */
	public String getRelationship() {
		return relationship;
	}

	/**
	 * Sets Relationship
	 * 
	 * @param relationship
	 *            the relationship to set
	 */
	public void setRelationship(final String relationship) {
		this.relationship = relationship;
	}

	/**
	 * Provides Bar Code
	 * 
	 * @return the barCode
	 */
	public String getBarCode() {
		// Bar code, chip ID and device ID are held as plain text. Nothing here checks their format
		// or uniqueness.
		return barCode;
	}

	/**
	 * Sets Bar Code
	 * 
	 * @param barCode
	 *            the barCode to set
	 */
	public void setBarCode(final String barCode) {
		this.barCode = barCode;
	}

	/**
	 * Provides chip Type
	 * 
	 * @return the chipType
	 */
	public String getChipType() {
		return chipType;
	}

	/**
	 * Sets Chip Type
	 * 
	 * @param chipType
	 *            the chipType to set
	 */
	public void setChipType(final String chipType) {
		this.chipType = chipType;
	}

	/**
	 * Provides Chip Id
	 * 
	 * @return the chipId
	 */
	public String getChipId() {
		return chipId;
	}

	/**
	 * Sets chip ID
	 * 
	 * @param chipId
	 *            the chipId to set
	 */
	public void setChipId(final String chipId) {
		this.chipId = chipId;
	}

	/**
	 * Provides Lib Preparation
	 * 
	 * @return the libPreparation
	 */
	public String getLibPreparation() {
		return libPreparation;
	}

	/**
	 * Set the Lib Preparation
	 * 
	 * @param libPreparation
	 *            the libPreparation to set
	 */
	public void setLibPreparation(final String libPreparation) {
		this.libPreparation = libPreparation;
	}

	/**
	 * Provides Device ID
	 * 
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Sets Device Id
	 * 
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}
}
