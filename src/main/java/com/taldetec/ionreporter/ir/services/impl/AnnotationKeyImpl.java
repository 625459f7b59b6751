/*
 * Holds the descriptive fields of one annotation key, most of them plain values set through
 * setters. The constructors parse string forms of the variome index and the show-available-variant
 * flag, while the fusion flag and key list are set afterwards and split by parseFusionKeys.
 * Equality uses display string and key name, plus specimen name when both keys carry one, and the
 * hash uses only the first two so equal keys always hash alike.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * Annotation key identified by display string and key name, and also by specimen name when both
 * keys have one.
 */
public class AnnotationKeyImpl implements DescriptiveAnnotationKey
{
	private String displayString = null;
	private String keyName = null;
	private AnnotationSource source = null;
	private Set<AnnotationClassification> classifications = null;
	/**
	 * Index of the variome this key reads from; it stays 0 unless a constructor sets or parses it.
	 */
	private int variomeIndex = 0;
	private String description = null;
	private boolean showFusionValue = false;
	private String fusionKeys = null;
	private String firstFusionKey = null;
	private String secondFusionKey = null;
	private String specimenName = null;
	private String keyLink = null;
	private String primaryLabel = null;
	private String primaryKey = null;
	/**
	 * transient keeps the logger out of Java serialization and out of Gson output, which skips
	 * transient fields by default.
	 */
	private transient final Logger logger = Logger.getLogger(AnnotationKeyImpl.class);
	private boolean showAvailableVariantValue = false;

	/**
	 * Leaves every field at its default, including a null classifications set that only the other
	 * constructors create.
	 */
	public AnnotationKeyImpl(){}

	public AnnotationKeyImpl(String displayString, String keyName)
	{
		this.displayString = displayString;
		this.keyName = keyName;
		classifications = new HashSet<AnnotationClassification>();
	}

	public AnnotationKeyImpl(String displayString, String keyName, String index, String showAvailableVariantValue)
	{
		this.displayString = displayString;
		this.keyName = keyName;
		// Example: index "2" sets variomeIndex to 2, while null leaves it at 0 and "abc" is logged
		// and also leaves it at 0.
		parseVariomeIndex(index);
		parseShowAvailableVariantValue(showAvailableVariantValue);
		classifications = new HashSet<AnnotationClassification>();
	}

	public AnnotationKeyImpl(String displayString, String keyName, int index, String showAvailableVariantValue)
	{
		this.displayString = displayString;
		this.keyName = keyName;
		variomeIndex = index;
		parseShowAvailableVariantValue(showAvailableVariantValue);
		classifications = new HashSet<AnnotationClassification>();
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" sets the flag
	 * and "yes" leaves it false; null keeps the current value.
	 */
	private void parseShowAvailableVariantValue(String showAvailableVariantValue)
	{
		if(null != showAvailableVariantValue)
		{
			try
			{
				this.showAvailableVariantValue = Boolean.parseBoolean(showAvailableVariantValue);
			}
			catch(Exception ex)
			{
				logger.error("Fail to parse showNonPrimaryVariomeValue with exception ::", ex);
			}
		}
	}

	/**
	 * Public so the fusion flag can be set after construction; it follows the same parsing rule as
	 * the show-available-variant flag.
	 */
	public void parseShowFusionValue(String showFusionValue)
	{
		if(null != showFusionValue)
		{
			try
			{
				this.showFusionValue = Boolean.parseBoolean(showFusionValue);
			}
			catch(Exception ex)
			{
				logger.error("Fail to parse showFusionValue with exception ::", ex);
			}
		}
	}

	/**
	 * A non-numeric string is logged and the index keeps its current value, which is 0 for a new
	 * key.
	 */
	private void parseVariomeIndex(String index)
	{
		if(null != index)
		{
			try
			{
				variomeIndex = Integer.parseInt(index);
			}
			catch(Exception ex)
			{
				logger.error("Fail to parse variomindex with exception ::", ex);
			}
		}
	}

	/**
	 * Does nothing unless the fusion flag is true and fusion keys were set, so call it after
	 * setFusionKeys and the flag setter. Example: "A,B" gives first A and second B; "A" or "A,"
	 * gives A and null; with "A,B,C" the third part is dropped.
	 */
	public void parseFusionKeys()
	{
		if(showFusionValue && null != fusionKeys)
		{
			String[] keys = fusionKeys.split(",");
			if(null != keys && keys.length > 0)
			{
				firstFusionKey = keys[0];
				// a single key has no second part
				secondFusionKey = keys.length > 1 ? keys[1] : null;
			}
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Because getClass values are compared, an instance of a subclass never equals an
		// AnnotationKeyImpl.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		AnnotationKeyImpl annotationKey = (AnnotationKeyImpl) obj;
		boolean areDisplayStringsEqual = ObjectUtils.equals(displayString, annotationKey.getAsDisplayableString());
		if (areDisplayStringsEqual)
		{
			boolean isKeyNameEqual = ObjectUtils.equals(keyName, annotationKey.getKeyName());
			// Specimen name is compared only when both keys have one, so a key without one matches
			// the other key whatever its specimen name, in either order.
			if (isKeyNameEqual && null != getSpecimenName() && null != annotationKey.getSpecimenName())
			{
				return ObjectUtils.equals(getSpecimenName(), annotationKey.getSpecimenName());
			}
			else
			{
				return isKeyNameEqual;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Only display string and key name feed the hash, since equal keys always share both while
		// their specimen names may differ. The second step works out to 32 times the first result
		// plus the key name hash; with both fields null the result is 992.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayString == null) ? 0 : displayString.hashCode());
		result = result + prime * result + ((keyName == null) ? 0 : keyName.hashCode());
		return result;
	}

	/**
	 * Specimen name and all other fields are left out of this text.
	 */
	public String toString()
	{
		return "displayString=" + displayString + ", keyName=" + keyName;
	}

	public String getAsDisplayableString()
	{
		return displayString;
	}

	public String getKeyName()
	{
		return keyName;
	}

	public AnnotationSource getSource()
	{
		return source;
	}

	public void setSource(AnnotationSource source)
	{
		this.source = source;
	}

	public Set<AnnotationClassification> getClassifications()
	{
		return classifications;
	}

	public void addClassification(AnnotationClassification annotationClassification)
	{
		classifications.add(annotationClassification);
	}

	public int getVariomeIndex()
	{
		return variomeIndex;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isShowAvailableVariantValue()
	{
		return showAvailableVariantValue;
	}

	public void setFusionKeys(String fusionKeys)
	{
		this.fusionKeys = fusionKeys;
	}

	public String getFirstFusionKey()
	{
		return firstFusionKey;
	}

	public String getSecondFusionKey()
	{
		return secondFusionKey;
	}

	public boolean isShowFusionValue()
	{
		return showFusionValue;
	}


	public void setDisplayString(String displayString)
	{
		this.displayString = displayString;
	}

	public void setShowFusionValue(boolean showFusionValue)
	{
		this.showFusionValue = showFusionValue;
	}

	public String getFusionKeys()
	{
		return fusionKeys;
	}

	public void setSpecimenName(String specimenName)
	{
		this.specimenName = specimenName;
	}

	public String getSpecimenName()
	{
		return specimenName;
	}

	public void setKeyName(String keyName)
	{
		this.keyName = keyName;
	}

	public String getKeyLink() {
		return keyLink;
	}

	public void setKeyLink(String keyLink) {
		this.keyLink = keyLink;
	}

	public String getPrimaryLabel() {
		return primaryLabel;
	}

	public void setPrimaryLabel(String primaryLabel) {
		this.primaryLabel = primaryLabel;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

}
