/*
 * Holds the sample roster and settings of one analysis and saves them as JSON in a directory.
 * Samples live in parallel lists of ids, names, relations and genders, tied together by position.
 * attributeIndex maps each id to that position, so the per-sample getters can find the matching
 * entry. Callers add a sample with addSampleId first, then call addSampleName and addSampleGender
 * for the same sample. toFile writes the object through JSONUtil, and fromFile reads it back and
 * rebuilds the index that the id lookups depend on.
 */
package com.taldetec.ngs.server.ver.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AnalysisSamples40 {

	/**
	 * Name of the JSON file that toFile and fromFile use inside the given directory.
	 */
	private static String FILE_NAME = "analysisSamples.json";
	
	private List<String> sampleIds = new ArrayList<String>();
	private List<String> sampleNames = new ArrayList<String>();
	private List<String> relations = new ArrayList<String>();
	private List<String> sampleGenders = new ArrayList<String>();
	/**
	 * Maps a sample id to its position in the parallel lists. Only addSampleId and buildIndex fill
	 * it, so lists replaced through setters need buildIndex before id lookups match.
	 */
	private Map<String, Integer> attributeIndex = new HashMap<String, Integer>();
	private String applicationType;
	
	private String regionFile;
	private String genomicReferenceFile;
	private String hotspotFile;

	private String analysisId;
	private String analysisName;
  	private Properties properties = new Properties();
	/**
	 * Two-level lookup of file paths: the outer key picks a file type and the inner key picks a
	 * file within it, read through getFile.
	 */
	private Map<String, Map<String, String>> fileTypes = new HashMap<String, Map<String, String>>();
	/**
	 * One list of files per sample, at the same position as its id; it stays null until
	 * setInputFiles is called.
	 */
	private List<List<File>> inputFiles;
	
	private String organizationName;
	private String userName;
	
	private String cnvBaselinePath;
	
	private String relationshipType;
	
	public AnalysisSamples40(String applicationType) {
		this.applicationType = applicationType;
	}
	
	/**
	 * Leaves applicationType null until setApplicationType is called.
	 */
	public AnalysisSamples40() {}
	
	/**
	 * Appends the id and its lower-cased relation at the same position and records that position
	 * in the index. The relation must be non-null. A repeated id is stored twice in the lists, and
	 * the index points to the later copy.
	 */
	public void addSampleId(String sampleId, String relation) {
		sampleIds.add(sampleId);
		relations.add(relation.toLowerCase());
		attributeIndex.put(sampleId, sampleIds.size()-1);
	}
	
	public void addSampleName(String name) {
		while(sampleIds.size() - sampleNames.size() > 1) sampleNames.add("Unknown");
		sampleNames.add(name);
	}
	
	public void addSampleGender(String gender) {
		while(sampleIds.size() - sampleGenders.size() > 1) sampleGenders.add("Unknown");
		sampleGenders.add(gender);
	}	

	public String getSampleName(String sampleId) {
		Integer index = attributeIndex.get(sampleId);
		// An id that was never added, or one whose name is not yet recorded, yields Unknown rather
		// than an exception.
		if(index == null) return "Unknown";
		if(index >= sampleNames.size()) return "Unknown";
		return sampleNames.get(index);
	}
	
	public List<String> getSampleIds() {
		// Returns the live list, not a copy, so changes the caller makes alter this object.
		return sampleIds;
	}

	public List<String> getSampleNames() {
		return sampleNames;
	}
	
	public List<String> getSampleGenders() {
		return sampleGenders;
	}
	
	public void setSampleIds(List<String> ids) {
		// Replaces the list without updating attributeIndex; call buildIndex afterward so id
		// lookups use the new positions.
		this.sampleIds = ids;
	}
	
	public String getApplicationType() {
		return applicationType;
	}
	
	public void setApplicationType(String type) {
		this.applicationType = type;
	}

	public List<String> getRelations() {
		return relations;
	}

	public void setRelations(List<String> relationList) {
		this.relations = relationList;
	}

	public void setSampleNames(List<String> sampleNames) {
		this.sampleNames = sampleNames;
	}

	public void setSampleGenders(List<String> sampleGenders) {
		this.sampleGenders = sampleGenders;
	}
	
	public String getSampleGender(String sampleId) {		
		Integer index = attributeIndex.get(sampleId);
		if(index == null) return "Unknown";
		if(index >= sampleGenders.size()) return "Unknown";
		return sampleGenders.get(index);
	}
	
	public String getRelation(String sampleId) {
		Integer index = attributeIndex.get(sampleId);
		// There is no fallback here, unlike the name and gender getters: an id missing from the
		// index makes the unboxing throw a NullPointerException.
		return relations.get(index);
	}

	public void toFile(File directory) throws Exception {
		File file = fileName(directory);
		// Output goes to FILE_NAME under the given directory, which is the same path fromFile
		// reads.
		JSONUtil.writeObjectToFile(file, this);
	}
	
	public static AnalysisSamples40 fromFile(File directory) throws Exception {
		File file = fileName(directory);
		AnalysisSamples40 as = JSONUtil.readObjectFromFile(file, AnalysisSamples40.class); 
		// The index is rebuilt from sampleIds after reading, so the id-based getters work on the
		// loaded object.
		as.buildIndex();
		return as;
	}
	
	private static File fileName(File directory) {
		File file = new File(directory, FILE_NAME);
		return file;
	}

	public void buildIndex() {
		int index = 0;
		// Positions follow sampleIds order, starting at 0. Entries are added to the existing map
		// without clearing it, and for a repeated id the later position wins.
		for(String id : sampleIds) attributeIndex.put(id, index++);
		
	}

	public void setAnalysisId(String id) {
		this.analysisId = id;
	}

	public String getAnalysisId() {
		return this.analysisId;
	}
	
	public void setAnalysisName(String analysisName) {
		this.analysisName = analysisName; 
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines fourteen fields with the usual multiply-by-31 scheme, counting null as 0.
		// inputFiles, attributeIndex, cnvBaselinePath and relationshipType are left out, matching
		// equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((analysisId == null) ? 0 : analysisId.hashCode());
		result = prime * result
				+ ((analysisName == null) ? 0 : analysisName.hashCode());
		result = prime
				* result
				+ ((applicationType == null) ? 0 : applicationType.hashCode());
		result = prime * result
				+ ((fileTypes == null) ? 0 : fileTypes.hashCode());
		result = prime
				* result
				+ ((genomicReferenceFile == null) ? 0 : genomicReferenceFile
						.hashCode());
		result = prime * result
				+ ((hotspotFile == null) ? 0 : hotspotFile.hashCode());
		result = prime
				* result
				+ ((organizationName == null) ? 0 : organizationName.hashCode());
		result = prime * result
				+ ((properties == null) ? 0 : properties.hashCode());
		result = prime * result
				+ ((regionFile == null) ? 0 : regionFile.hashCode());
		result = prime * result
				+ ((relations == null) ? 0 : relations.hashCode());
		result = prime * result
				+ ((sampleGenders == null) ? 0 : sampleGenders.hashCode());
		result = prime * result
				+ ((sampleIds == null) ? 0 : sampleIds.hashCode());
		result = prime * result
				+ ((sampleNames == null) ? 0 : sampleNames.hashCode());
		result = prime * result
				+ ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares the same fourteen fields as hashCode and treats two nulls as equal, so objects
		// that differ only in inputFiles, cnvBaselinePath or relationshipType are equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnalysisSamples40 other = (AnalysisSamples40) obj;
		if (analysisId == null) {
			if (other.analysisId != null)
				return false;
		} else if (!analysisId.equals(other.analysisId))
			return false;
		if (analysisName == null) {
			if (other.analysisName != null)
				return false;
		} else if (!analysisName.equals(other.analysisName))
			return false;
		if (applicationType == null) {
			if (other.applicationType != null)
				return false;
		} else if (!applicationType.equals(other.applicationType))
			return false;
		if (fileTypes == null) {
			if (other.fileTypes != null)
				return false;
		} else if (!fileTypes.equals(other.fileTypes))
			return false;
		if (genomicReferenceFile == null) {
			if (other.genomicReferenceFile != null)
				return false;
		} else if (!genomicReferenceFile.equals(other.genomicReferenceFile))
			return false;
		if (hotspotFile == null) {
			if (other.hotspotFile != null)
				return false;
		} else if (!hotspotFile.equals(other.hotspotFile))
			return false;
		if (organizationName == null) {
			if (other.organizationName != null)
				return false;
		} else if (!organizationName.equals(other.organizationName))
			return false;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		if (regionFile == null) {
			if (other.regionFile != null)
				return false;
		} else if (!regionFile.equals(other.regionFile))
			return false;
		if (relations == null) {
			if (other.relations != null)
				return false;
		} else if (!relations.equals(other.relations))
			return false;
		if (sampleGenders == null) {
			if (other.sampleGenders != null)
				return false;
		} else if (!sampleGenders.equals(other.sampleGenders))
			return false;
		if (sampleIds == null) {
			if (other.sampleIds != null)
				return false;
		} else if (!sampleIds.equals(other.sampleIds))
			return false;
		if (sampleNames == null) {
			if (other.sampleNames != null)
				return false;
		} else if (!sampleNames.equals(other.sampleNames))
			return false;
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		try {
			// Renders the object as JSON; if that fails, the exception text is returned instead,
			// so toString itself does not throw.
			return JSONUtil.getJSON(this);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * @return the analysisName
	 */
	public String getAnalysisName() {
		return analysisName;
	}
	
	public void setRegionFile(String filePath) {
		this.regionFile = filePath;
	}
	
	public void setGenomicReferenceFile(String filePath) {
		this.genomicReferenceFile = filePath;
	}
	
	public void setHotspotFile(String filePath) {
		this.hotspotFile = filePath;
	}
	
	/**
	 * Static, so the file name can be read without an instance.
	 */
	public static String getFILE_NAME() {
		return FILE_NAME;
	}

	public String getHotspotFile() {
		return hotspotFile;
	}

	public String getGenomicReferenceFile() {
		return genomicReferenceFile;
	}

	public String getRegionFile() {
		return this.regionFile;
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
	
	public String getProperty(String key) {
		// Returns null when the key was never set.
		return properties.getProperty(key);
	}
	
	public String getFile(String typeKey, String fileKey) {
		Map<String,String> filesOfType = this.fileTypes.get(typeKey);
		// An unknown type key yields null here, and an unknown file key within a known type yields
		// null from the inner map.
		if(filesOfType == null) return null;
		return filesOfType.get(fileKey);
	}
	
	public Map<String, Map<String, String>> getFileTypes() {
		return fileTypes;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setFileTypes(Map<String, Map<String, String>> fileTypes) {
		this.fileTypes = fileTypes;
	}

	public void setInputFiles(List<List<File>> files) {
		this.inputFiles = files;
	}
	
	public List<List<File>> getInputFiles() {
		return this.inputFiles;
	}
	
	public List<File> getInputFiles(String sampleId) {		
		Integer index = attributeIndex.get(sampleId);
		// Throws NullPointerException if the id is not indexed or if inputFiles was never set.
		return inputFiles.get(index);
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * @param organizationName the organizationName to set
	 */
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param cnvBaselinePath the cnvBaselinePath to set
	 */
	public void setCnvBaselinePath(String cnvBaselinePath) {
		this.cnvBaselinePath = cnvBaselinePath;
	}

	/**
	 * @return the cnvBaselinePath
	 */
	public String getCnvBaselinePath() {
		return cnvBaselinePath;
	}

	/**
	 * @param relationshipType the relationshipType to set
	 */
	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	/**
	 * @return the relationshipType
	 */
	public String getRelationshipType() {
		return relationshipType;
	}	
}
