/*
 * Holds the samples and settings of one analysis as a JSON-mapped bean. toFile writes it to
 * analysisSamples.json in a given directory, and fromFile reads it back from there. Sample data
 * lives in parallel lists of ids, names, relations, genders and input files, where position i
 * describes the same sample, and attributeIndex maps each id to that position. addSampleId must
 * come before the matching addSampleName and addSampleGender calls, because those pad up to the
 * most recently added id. Unknown JSON properties are ignored on read, and the index is rebuilt
 * after each read.
 */
package com.taldetec.ngs.server.ver.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalysisSamples {

	/**
	 * Static and not final, so every instance reads and writes under the same file name.
	 */
	private static String FILE_NAME = "analysisSamples.json";
	private String applicationType;
	private List<String> sampleIds = new ArrayList<String>();
	private List<String> sampleNames = new ArrayList<String>();
    private List<String> relations = new ArrayList<String>();
	private List<String> sampleGenders  = new ArrayList<String>();
	/**
	 * Maps each id to its list position. It has no getter or setter, so it must be rebuilt with
	 * buildIndex whenever sampleIds is replaced or read back.
	 */
	private Map<String,Integer> attributeIndex = new HashMap<String, Integer>();
	private String analysisId;
	private String analysisName;
	private String hotspotFile;
	private String genomicReferenceFile;
	private String regionFile;
	private String fusionFile;
    private String fusionRegionsFile;
    private String fusionRegionsIgvFile;
	private Properties  properties = new Properties();
	private Map<String,Map<String,String>> fileTypes = new HashMap<String, Map<String,String>>(); // fileType->refName->filePath
	/**
	 * The outer list is per sample in sampleIds order. It has no default, so it stays null until
	 * setInputFiles is called.
	 */
	private List<List<File>> inputFiles;
	private String organizationName;
	private String userName;
	private String cnvBaselinePath;
    private String relationshipType;  // TUMOR_NORMAL, TRIO etc
    private String cellularityPercent;
    private String cancerType;
    private String userAnalysisName;

    public AnalysisSamples(String applicationType) {
    	this.applicationType = applicationType;
    }

    /**
     * A no-argument constructor lets the JSON reader create the object before filling its fields.
     */
    public AnalysisSamples() {

	}


	/**
	 * Appends the id and its lower-cased relation at the same position and maps the id to it. A
	 * null relation throws NullPointerException, and adding an id twice points its index at the
	 * newer position.
	 */
	public void addSampleId(String sampleId, String relation)  {
		sampleIds.add(sampleId);
        this.relations.add(relation.toLowerCase());
		attributeIndex.put(sampleId, sampleIds.size() - 1);
	}

	/**
	 * Padding places the name at the index of the latest id: with three ids and no names, two
	 * "Unknown" entries are added and the name lands at index 2. If names already match ids in
	 * count, the name is simply appended.
	 */
	public void addSampleName(String name)  {
		// pad names of samples added without a name
		while (sampleIds.size() - sampleNames.size() > 1) {
			sampleNames.add("Unknown");
		}
		sampleNames.add(name);
	}


	/**
	 * Uses the same padding as addSampleName, so the gender sits at the position of the latest id.
	 */
	public void addSampleGender(String gender)  {
		// pad genders of samples added without a gender
		while (sampleIds.size() - sampleGenders.size() > 1) {
			sampleGenders.add("Unknown");
		}
		sampleGenders.add(gender);
	}

	public String getSampleName(String sampleId)  {
		Integer index = attributeIndex.get(sampleId);
		// An id that was never added, or one whose name was never set (its index is past the end
		// of the list), yields "Unknown" instead of throwing.
		if (index == null) {
			return "Unknown";
		}
		if (index >= sampleNames.size()) {
			return "Unknown";
		}
		return sampleNames.get(index);

	}


	public List<String> getSampleIds() {
		return sampleIds;
	}

	public List<String> getSampleNames() {
		return sampleNames;
	}

	public List<String> getSampleGenders() {
		return sampleGenders;
	}

	/**
	 * Replacing the list leaves attributeIndex unchanged, so call buildIndex afterwards for
	 * lookups to match the new positions.
	 */
	public void setSampleIds(List<String> ids) {
		this.sampleIds = ids;
	}


	public String getApplicationType() {
		return applicationType;
	}


	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}


    public List<String> getRelations() {
        return relations;
    }

    /**
     * Positions must line up with sampleIds, because getRelation reads by the id's index.
     */
    public void setRelations(List<String> relations) {
        this.relations = relations;
    }

    public void setSampleNames(List<String> sampleNames) {
		this.sampleNames = sampleNames;
	}


	public void setSampleGenders(List<String> sampleGenders) {
		this.sampleGenders = sampleGenders;
	}


	/**
	 * Uses the same "Unknown" fallbacks as getSampleName.
	 */
	public String getSampleGender(String sampleId) {
		Integer index = attributeIndex.get(sampleId);
		if (index == null) {
			return "Unknown";
		}
		if (index >= sampleGenders.size()) {
			return "Unknown";
		}
		return sampleGenders.get(index);
	}

	/**
	 * Has no fallback, unlike the name and gender lookups, so the id must be indexed. A missing id
	 * unboxes a null index and throws NullPointerException.
	 */
	public String getRelation(String sampleId) {
		Integer index = attributeIndex.get(sampleId);
		return relations.get(index);
	}

	public void toFile(File directory) throws Exception {
		File file = fileName(directory);
		JSONUtil.writeObjectToFile(file, this);
	}


	public static AnalysisSamples fromFile(File directory) throws Exception {
		File file = fileName(directory);
		AnalysisSamples samples = JSONUtil.readObjectFromFile(file, AnalysisSamples.class);
		// attributeIndex has no accessor for the JSON mapping, so it comes back empty until it is
		// rebuilt here; without this step every id lookup would miss.
		samples.buildIndex();
		return samples;
	}


	private static File fileName(File directory) {
		File file = new File(directory, FILE_NAME);
		return file;
	}


	/**
	 * Numbers ids by list order starting at 0. Existing entries are not cleared, so ids dropped
	 * from sampleIds keep their old positions, and a duplicate id ends at its last position.
	 */
	public void buildIndex() {
		int index = 0;
		for (String id : sampleIds) {
			attributeIndex.put(id, index++);
		}
	}


	public void setAnalysisId(String id) {
		this.analysisId = id;

	}


	public String getAnalysisId() {
		return analysisId;
	}


	public void setAnalysisName(String analysisName) {
		this.analysisName = analysisName;
	}


	@Override
	public int hashCode() {
		// Combines fields with the usual multiply-by-31 scheme, with null counting as 0.
		// cnvBaselinePath, relationshipType and inputFiles are not hashed, so objects that differ
		// only in those share a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((analysisId == null) ? 0 : analysisId.hashCode());
		result = prime * result + ((analysisName == null) ? 0 : analysisName.hashCode());
		result = prime * result + ((applicationType == null) ? 0 : applicationType.hashCode());
		result = prime * result + ((fileTypes == null) ? 0 : fileTypes.hashCode());
		result = prime * result + ((genomicReferenceFile == null) ? 0 : genomicReferenceFile.hashCode());
		result = prime * result + ((hotspotFile == null) ? 0 : hotspotFile.hashCode());
		result = prime * result + ((organizationName == null) ? 0 : organizationName.hashCode());
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + ((regionFile == null) ? 0 : regionFile.hashCode());
		result = prime * result + ((fusionFile == null) ? 0 : fusionFile.hashCode());
        result = prime * result + ((fusionRegionsFile == null) ? 0 : fusionRegionsFile.hashCode());
        result = prime * result + ((fusionRegionsIgvFile == null) ? 0 : fusionRegionsIgvFile.hashCode());
        result = prime * result + ((relations == null) ? 0 : relations.hashCode());
		result = prime * result + ((sampleGenders == null) ? 0 : sampleGenders.hashCode());
		result = prime * result + ((sampleIds == null) ? 0 : sampleIds.hashCode());
		result = prime * result + ((sampleNames == null) ? 0 : sampleNames.hashCode());
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
        result = prime * result + ((cellularityPercent == null) ? 0 : cellularityPercent.hashCode());
        result = prime * result + ((cancerType == null) ? 0 : cancerType.hashCode());
        return result;
	}


	/**
	 * Requires the exact same class, then compares fields one by one, treating two nulls as equal.
	 * cnvBaselinePath, relationshipType and inputFiles are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnalysisSamples other = (AnalysisSamples) obj;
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
		if (fusionFile == null) {
			if (other.fusionFile != null)
				return false;
		} else if (!fusionFile.equals(other.fusionFile))
			return false;
        if (fusionRegionsFile == null) {
            if (other.fusionRegionsFile != null)
                return false;
        } else if (!fusionRegionsFile.equals(other.fusionRegionsFile))
            return false;
        if (fusionRegionsIgvFile == null) {
            if (other.fusionRegionsIgvFile != null)
                return false;
        } else if (!fusionRegionsIgvFile.equals(other.fusionRegionsIgvFile))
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
        if (cellularityPercent == null) {
            if (other.cellularityPercent != null)
                return false;
        } else if (!cellularityPercent.equals(other.cellularityPercent))
            return false;
        if (cancerType == null) {
            if (other.cancerType != null)
                return false;
        } else if (!cancerType.equals(other.cancerType))
            return false;
        if (userAnalysisName == null) {
            if (other.userAnalysisName != null)
                return false;
        } else if (!userAnalysisName.equals(other.userAnalysisName))
            return false;
        return true;
	}


	@Override
	public String toString() {
		// Returns the JSON form, or the exception's text if serialization fails, so calling
		// toString does not throw from here.
		try {
			return JSONUtil.getJSON(this);
		} catch (Exception e) {
			return e.toString();
		}
	}


	public String getAnalysisName() {
		return analysisName;
	}


	public void setRegionFile(String filePath) {
		regionFile = filePath;
	}


	public void setGenomicReferenceFile(String filePath) {
		genomicReferenceFile = filePath;

	}


	public void setHotspotFile(String filePath) {
		hotspotFile = filePath;

	}
	public void setFusionFile(String filePath) {
		fusionFile = filePath;

	}
    public void setFusionRegionsFile(String filePath) {
        fusionRegionsFile = filePath;

    }

    public void setFusionRegionsIgvFile(String filePath) {
        fusionRegionsIgvFile = filePath;

    }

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
		return regionFile;
	}

	public String getFusionFile() {
		return fusionFile;
	}
    public String getFusionRegionsFile() {
        return fusionRegionsFile;
    }

    public String getFusionRegionsIgvFile() {
        return fusionRegionsIgvFile;
    }


	/**
	 * Backed by java.util.Properties, so a null key or value throws NullPointerException, and a
	 * repeated key replaces the old value.
	 */
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);

	}


	public String getProperty(String key) {
		return properties.getProperty(key);
	}


	/**
	 * Does a two-level lookup in fileTypes and returns null when either the type or the key under
	 * it is absent.
	 */
	public String getFile(String typeKey, String fileKey) {
		Map<String,String> filesOfType = fileTypes.get(typeKey);
		if (filesOfType == null) {
			return null;
		}
		return filesOfType.get(fileKey);
	}


	/**
	 * Returns the field itself rather than a copy, so changes made by callers alter this object's
	 * file types.
	 */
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
		return inputFiles;
	}


	/**
	 * inputFiles must be set and the id indexed; the method returns the list at the id's position.
	 */
	public List<File> getInputFiles(String sampleId) {
		Integer index = attributeIndex.get(sampleId);
		return inputFiles.get(index);
	}


	public String getOrganizationName() {
		return organizationName;
	}


	public String getUserName() {
		return userName;
	}


	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public void setCnvBaselinePath(String cnvBaselinePath) {
		this.cnvBaselinePath = cnvBaselinePath;
	}


	public String getCnvBaselinePath() {
		return cnvBaselinePath;
	}

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setCellularityPercent(String cellularityPercent) {
        this.cellularityPercent = cellularityPercent;
    }

    public String getCellularityPercent() {
        return cellularityPercent;
    }

    public void setCancerType(String cancerType) {
        this.cancerType = cancerType;
    }

    public String getCancerType() {
        return cancerType;
    }

    public String getUserAnalysisName() {
        return userAnalysisName;
    }

    public void setUserAnalysisName(String userAnalysisName) {
        this.userAnalysisName = userAnalysisName;
    }
}
