/*
 * Holds the settings and per-sample data of one analysis run and moves them between memory, JSON
 * text and an AnalysisData.json file in a given directory. Samples are kept as parallel lists
 * (ids, relations, names, genders) that share positions, with an id-to-position map built lazily
 * or after loading. Callers add a sample id before its name or gender, because those adders align
 * new entries with the last id. writeAnalysisSamplesFile copies the fields and per-sample input
 * files into an AnalysisSamples or AnalysisSamples40 object, chosen by appVersion, and writes that
 * object into analysisDirPath.
 */
package com.taldetec.ngs.server.ver.impl;

import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.server.ver.lib.AnalysisSamples;
import com.taldetec.ngs.server.ver.lib.AnalysisSamples40;
import com.taldetec.ngs.server.ver.lib.JSONUtil;
import com.taldetec.ngs.server.ver.lib.RrsRecord;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * For Jackson deserialization, JSON keys with no matching property are skipped instead of failing
 * the read, so files with extra fields still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalysisData {

	/**
	 * Class whose public methods the copy constructor scans for getter/setter pairs.
	 */
	private static final Class<? extends AnalysisData> THIS_CLASS = AnalysisData.class;
	/**
	 * Empty argument array passed when invoking the no-argument getters by reflection.
	 */
	private static final Object[] NO_PARAMETER = new Object[]{};

	/**
	 * Combines every field that equals compares with the usual multiply-by-31 scheme, so equal
	 * objects hash alike; appVersion and attributeIndex are left out of both. Because every field
	 * is mutable, changing one after the object is placed in a hash set or used as a map key
	 * changes its hash and the entry can no longer be found.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((analysisDirPath == null) ? 0 : analysisDirPath.hashCode());
		result = prime * result
				+ ((analysisId == null) ? 0 : analysisId.hashCode());
		result = prime * result
				+ ((analysisName == null) ? 0 : analysisName.hashCode());
		result = prime
				* result
				+ ((applicationType == null) ? 0 : applicationType.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, used here for
		// the primitive flag.
		result = prime * result + (async ? 1231 : 1237);
		result = prime
				* result
				+ ((cnvBaselinePath == null) ? 0 : cnvBaselinePath.hashCode());
		result = prime
				* result
				+ ((cnvBaselineType == null) ? 0 : cnvBaselineType.hashCode());
		result = prime
				* result
				+ ((collaborationDefaultFolderId == null) ? 0
						: collaborationDefaultFolderId.hashCode());
		result = prime * result
				+ ((eZSConfig == null) ? 0 : eZSConfig.hashCode());
		result = prime
				* result
				+ ((genomicReferenceFile == null) ? 0 : genomicReferenceFile
						.hashCode());
		result = prime * result
				+ ((hotspotFile == null) ? 0 : hotspotFile.hashCode());
		result = prime
				* result
				+ ((installDirectory == null) ? 0 : installDirectory.hashCode());
		result = prime
				* result
				+ ((organizationName == null) ? 0 : organizationName.hashCode());
		result = prime * result
				+ ((parameterMap == null) ? 0 : parameterMap.hashCode());
		result = prime * result
				+ ((pluginIds == null) ? 0 : pluginIds.hashCode());
		result = prime * result
				+ ((primerPath == null) ? 0 : primerPath.hashCode());
		result = prime
				* result
				+ ((primerSequences == null) ? 0 : primerSequences.hashCode());
		result = prime
				* result
				+ ((projectRootPath == null) ? 0 : projectRootPath.hashCode());
		result = prime
				* result
				+ ((propertyAdders == null) ? 0 : propertyAdders.hashCode());
		result = prime
				* result
				+ ((qcProtocolAsJSON == null) ? 0 : qcProtocolAsJSON.hashCode());
		result = prime
				* result
				+ ((qcProtocolJSONFilePath == null) ? 0
						: qcProtocolJSONFilePath.hashCode());
		result = prime * result
				+ ((regionFile == null) ? 0 : regionFile.hashCode());
		result = prime * result
				+ ((fusionFile == null) ? 0 : fusionFile.hashCode());
		result = prime
				* result
				+ ((fusionRegionsFile == null) ? 0 : fusionRegionsFile
						.hashCode());
		result = prime
				* result
				+ ((fusionRegionsIgvFile == null) ? 0 : fusionRegionsIgvFile
						.hashCode());
		result = prime * result + ((relations == null) ? 0 : relations.hashCode());
		result = prime
				* result
				+ ((relationshipType == null) ? 0 : relationshipType.hashCode());
		result = prime * result
				+ ((rrsFilePaths == null) ? 0 : rrsFilePaths.hashCode());
		result = prime * result
				+ ((rrsLinesMap == null) ? 0 : rrsLinesMap.hashCode());
		result = prime * result
				+ ((sampleGenders == null) ? 0 : sampleGenders.hashCode());
		result = prime * result
				+ ((sampleIds == null) ? 0 : sampleIds.hashCode());
		result = prime * result
				+ ((sampleNames == null) ? 0 : sampleNames.hashCode());
		result = prime * result
				+ ((srFileName == null) ? 0 : srFileName.hashCode());
		result = prime * result
				+ ((srFilePath == null) ? 0 : srFilePath.hashCode());
		result = prime
				* result
				+ ((userAnalysisName == null) ? 0 : userAnalysisName.hashCode());
		result = prime
				* result
				+ ((userName == null) ? 0 : userName.hashCode());
		result = prime
				* result
				+ ((workflowName == null) ? 0 : workflowName.hashCode());
		result = prime
				* result
				+ ((cellularityPercent == null) ? 0 : cellularityPercent.hashCode());
		result = prime
				* result
				+ ((cancerType == null) ? 0 : cancerType.hashCode());
		result = prime * result
				+ ((workflowJson == null) ? 0 : workflowJson.hashCode());
		return result;
	}

	/**
	 * Field-by-field comparison in which two nulls count as equal and a null never equals a
	 * non-null; the first difference returns false. The exact-class check means an instance of a
	 * subclass never equals an AnalysisData.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rather than instanceof keeps equals symmetric if subclasses add
		// fields.
		if (getClass() != obj.getClass())
			return false;
		AnalysisData other = (AnalysisData) obj;
		if (analysisDirPath == null) {
			if (other.analysisDirPath != null)
				return false;
		} else if (!analysisDirPath.equals(other.analysisDirPath))
			return false;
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
		if (async != other.async)
			return false;
		if (cnvBaselinePath == null) {
			if (other.cnvBaselinePath != null)
				return false;
		} else if (!cnvBaselinePath.equals(other.cnvBaselinePath))
			return false;
		if (cnvBaselineType == null) {
			if (other.cnvBaselineType != null)
				return false;
		} else if (!cnvBaselineType.equals(other.cnvBaselineType))
			return false;
		if (collaborationDefaultFolderId == null) {
			if (other.collaborationDefaultFolderId != null)
				return false;
		} else if (!collaborationDefaultFolderId
				.equals(other.collaborationDefaultFolderId))
			return false;
		if (eZSConfig == null) {
			if (other.eZSConfig != null)
				return false;
		} else if (!eZSConfig.equals(other.eZSConfig))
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
		if (installDirectory == null) {
			if (other.installDirectory != null)
				return false;
		} else if (!installDirectory.equals(other.installDirectory))
			return false;
		if (organizationName == null) {
			if (other.organizationName != null)
				return false;
		} else if (!organizationName.equals(other.organizationName))
			return false;
		if (parameterMap == null) {
			if (other.parameterMap != null)
				return false;
		} else if (!parameterMap.equals(other.parameterMap))
			return false;
		if (pluginIds == null) {
			if (other.pluginIds != null)
				return false;
		} else if (!pluginIds.equals(other.pluginIds))
			return false;
		if (primerPath == null) {
			if (other.primerPath != null)
				return false;
		} else if (!primerPath.equals(other.primerPath))
			return false;
		if (primerSequences == null) {
			if (other.primerSequences != null)
				return false;
		} else if (!primerSequences.equals(other.primerSequences))
			return false;
		if (projectRootPath == null) {
			if (other.projectRootPath != null)
				return false;
		} else if (!projectRootPath.equals(other.projectRootPath))
			return false;
		if (propertyAdders == null) {
			if (other.propertyAdders != null)
				return false;
		} else if (!propertyAdders.equals(other.propertyAdders))
			return false;
		if (qcProtocolAsJSON == null) {
			if (other.qcProtocolAsJSON != null)
				return false;
		} else if (!qcProtocolAsJSON.equals(other.qcProtocolAsJSON))
			return false;
		if (qcProtocolJSONFilePath == null) {
			if (other.qcProtocolJSONFilePath != null)
				return false;
		} else if (!qcProtocolJSONFilePath.equals(other.qcProtocolJSONFilePath))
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
		if (relationshipType == null) {
			if (other.relationshipType != null)
				return false;
		} else if (!relationshipType.equals(other.relationshipType))
			return false;
		if (rrsFilePaths == null) {
			if (other.rrsFilePaths != null)
				return false;
		} else if (!rrsFilePaths.equals(other.rrsFilePaths))
			return false;
		if (rrsLinesMap == null) {
			if (other.rrsLinesMap != null)
				return false;
		} else if (!rrsLinesMap.equals(other.rrsLinesMap))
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
		if (srFileName == null) {
			if (other.srFileName != null)
				return false;
		} else if (!srFileName.equals(other.srFileName))
			return false;
		if (srFilePath == null) {
			if (other.srFilePath != null)
				return false;
		} else if (!srFilePath.equals(other.srFilePath))
			return false;
		if (userAnalysisName == null) {
			if (other.userAnalysisName != null)
				return false;
		} else if (!userAnalysisName.equals(other.userAnalysisName))
			return false;
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		if (workflowName == null) {
			if (other.workflowName != null)
				return false;
		} else if (!workflowName.equals(other.workflowName))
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
		if (workflowJson == null) {
			if (other.workflowJson != null)
				return false;
		} else if (!workflowJson.equals(other.workflowJson))
			return false;
		return true;
	}

	private static final Log log = LogFactory.getLog(AnalysisData.class);

	private String applicationType;

	/**
	 * The four sample lists are parallel: position i in each belongs to the sample at sampleIds
	 * position i.
	 */
	private List<String> sampleIds     = new ArrayList<String>();
	private List<String> sampleNames   = new ArrayList<String>();
	private List<String> relations     = new ArrayList<String>();
	private List<String> sampleGenders = new ArrayList<String>();
	/**
	 * Maps a sample id to its position in the parallel lists; it is not serialized as a property,
	 * and is filled by addSampleId, buildIndex, or lazily on the first lookup.
	 */
	private Map<String, Integer> attributeIndex = new HashMap<String, Integer>();
	private String analysisId;
	private String analysisName;
	private String hotspotFile;
	private String genomicReferenceFile;
	private String regionFile;
		private String fusionFile;
		private String fusionRegionsFile;
		private String fusionRegionsIgvFile;
	private String projectRootPath;
	private String workflowJson;
	private Map<String, Map<String, String>> parameterMap;
	private String collaborationDefaultFolderId;
	private String analysisDirPath;
	private Map<String,String>       rrsFilePaths;
	private Map<String,List<String>> rrsLinesMap; //one list of rrs lines per sampleId
	private String  srFileName; 
	/**
	 * Starts as an empty map so addPropertyAdder can insert without a null check;
	 * setPropertyAdders may still replace it with null.
	 */
	private Map<String,Map<String,String>> propertyAdders = new HashMap<String, Map<String,String>>();
	private String organizationName;
	private String userName;
	private String eZSConfig;
	/**
	 * Defaults to false when never set or absent from the JSON.
	 */
	private boolean async;
	private String srFilePath;
	private String cnvBaselinePath;
    private String qcProtocolJSONFilePath;
    private String qcProtocolAsJSON;
    private List<String> pluginIds;
    private String installDirectory;
    private String primerPath;
    private Map<String,String> primerSequences;
    private String cnvBaselineType;
    private String relationshipType;
    private String workflowName;
    private String cellularityPercent;
    private String cancerType;
 	private String userAnalysisName;
 	/**
 	 * Selects which samples-file format writeAnalysisSamplesFile produces; it is not part of
 	 * equals or hashCode.
 	 */
 	private String appVersion;
 	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getCnvBaselinePath() {
		return cnvBaselinePath;
	}

	public void setCnvBaselinePath(String cnvBaselinePath) {
		this.cnvBaselinePath = cnvBaselinePath;
	}

	public Map<String,String> getRrsFilePaths() {
		return rrsFilePaths;
	}

	public void setRrsFilePaths(Map<String,String> rrsFilePaths) {
		this.rrsFilePaths = rrsFilePaths;
	}

	public Map<String,List<String>> getRrsLinesMap() {
		return rrsLinesMap;
	}

	public void setRrsLinesMap(Map<String,List<String>> rrsLinesMap) {
		this.rrsLinesMap = rrsLinesMap;
	}

	public String getAnalysisDirPath() {
		return analysisDirPath;
	}


	public Map<String,Map<String,String>> getParameterMap() {
		return parameterMap;
	}

	/**
	 * Sets only the application type; the sample lists and propertyAdders still start empty, while
	 * the other references stay null.
	 */
	public AnalysisData(String applicationType) {
		this.applicationType = applicationType;
	}

	public AnalysisData() {
	}
	
	/**
	 * Copy constructor. Copies properties through their public getter/setter pairs using reflection.
	 */
	public AnalysisData(AnalysisData data) {
		// Walks every public method, including inherited ones, and for each no-argument getter
		// starting with "get" or "is" calls the matching one-argument setter on this object with
		// the value read from the source. Values are passed by reference, so both objects share
		// the same lists and maps afterwards. attributeIndex has no getter, so the copy starts
		// with an empty index that is rebuilt on its first lookup. A getter with no setter taking
		// its return type makes getMethod throw, and the constructor then fails with a
		// RuntimeException.
		final Method[] methods = THIS_CLASS.getMethods();
		for (Method method : methods) {
			// Skips lookups such as getSampleName(String) and helpers such as getSetterName, which
			// take parameters and are not property getters.
			if (method.getParameterTypes().length > 0) continue;
			final String methodName = method.getName();
			// getClass is a no-argument getter inherited from Object with no setter, so it must be
			// excluded or the setter lookup would throw.
			if ("getClass".equals(methodName)) continue;
			try {
				for (String prefix : new String[]{"get", "is"}) {
					if (methodName.startsWith(prefix)) {
						String setterName = getSetterName(methodName, prefix);
						// The setter must take exactly the getter's return type; for example
						// getAsync returns boolean, so setAsync(boolean) is looked up, while
						// geteZSConfig maps to seteZSConfig(String).
						Method setter = THIS_CLASS.getMethod(setterName, method.getReturnType());
						if (setter.getParameterTypes().length > 1) continue;
						setter.invoke(this, method.invoke(data, NO_PARAMETER));
					}
				}
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Replaces the first occurrence of the prefix with "set"; since callers only pass a prefix the
	 * name starts with, that occurrence is the leading one, e.g. "getCancerType" with "get" gives
	 * "setCancerType". The prefix is treated as a regular expression, which works for "get" and
	 * "is" as they contain no special characters.
	 */
	public String getSetterName(String methodName, String prefix) {
		String setterName = methodName.replaceFirst(prefix, "set");
		return setterName;
	}

	public String getCollaborationDefaultFolderId() {
		return collaborationDefaultFolderId;
	}

	public void setCollaborationDefaultFolderId(String collaborationDefaultFolderId) {
		this.collaborationDefaultFolderId = collaborationDefaultFolderId;
	}

	public String getProjectRootPath() {
		return projectRootPath;
	}


	public void setProjectRootPath(String rootPath) {
		this.projectRootPath = rootPath;
	}

	public String getWorkflowJson() {
		return workflowJson;
	}

	public void setWorkflowJson(String json) {
		this.workflowJson = json;
	}

	/**
	 * Appends the id and its relation at the same position and records that position; for example
	 * with ids [A, B], adding C stores C at index 2. Adding an id already present appends a second
	 * entry and points the index at the newer position.
	 */
	public void addSampleId(String sampleId, String relation) {
		this.sampleIds.add(sampleId);
		this.relations.add(relation);
		attributeIndex.put(sampleId, sampleIds.size()-1);
	}

	/**
	 * Requires more ids than names; otherwise the name has no sample and a RuntimeException is
	 * thrown. With 3 ids and 0 names, two "Unknown" entries are padded in, so the new name lands
	 * at index 2 beside the last id.
	 */
	public void addSampleName(String name) {
		if (sampleIds.size() == sampleNames.size()) throw new RuntimeException("No sample for name " + name);
		// pad missing names so the new name lines up with the last sample id
		while ((sampleIds.size() - sampleNames.size()) > 1) {
			sampleNames.add("Unknown");
		}
		this.sampleNames.add(name);
	}
	

	/**
	 * Unlike addSampleName this does not reject a call when genders already match ids, so such a
	 * call appends a gender beyond the last id.
	 */
	public void addSampleGender(String gender) {
		
		// pad missing genders so the new gender lines up with the last sample id
		while ((sampleIds.size() - sampleGenders.size()) > 1) {
			sampleGenders.add("Unknown");
		}
		
		// Normalizes case, so "male" or "MALE" is stored as "Male"; any value other than the three
		// accepted ones is logged and stored as "Unknown".
		if (gender.equalsIgnoreCase("Male")) {
			sampleGenders.add("Male");			
		} else if (gender.equalsIgnoreCase("Female")) {
			sampleGenders.add("Female");
		} else if (gender.equalsIgnoreCase("Unknown")) {
			sampleGenders.add("Unknown");
		} else {
			log.error("AnalysisData - Somehow the gender is one of Male/Female/Unknown: " + gender + ". Set to Unknown");
			sampleGenders.add("Unknown");
		}
	}
	
	/**
	 * Returns "Unknown" both for an id that was never added and for a sample whose name position
	 * was never filled, e.g. ids [A, B] with names [x] gives "Unknown" for B.
	 */
	public String getSampleName(String sampleId) {
		Integer index = getAttributeIndexValue(sampleId);
		if (index == null) return "Unknown";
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
	 * Replaces the list without touching attributeIndex; the index is rebuilt only while it is
	 * empty, so an index built before the replacement keeps its old positions.
	 */
	public void setSampleIds(List<String> s) {
		this.sampleIds = s;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String s) {
		this.applicationType = s;
	}
	
	public List<String> getRelations() {
		return relations;
	}
	
	public void setRelations(List<String> r) {
		this.relations = r;
	}

	public void setSampleNames(List<String> sampleNames) {
		this.sampleNames = sampleNames;
	}

	public void setSampleGenders(List<String> sampleGenders) {
		this.sampleGenders = sampleGenders;
	}
	
	/**
	 * Same fallback rules as getSampleName, applied to the genders list.
	 */
	public String getSampleGender(String sampleId) {
			Integer index = getAttributeIndexValue(sampleId);
			if (index == null) return "Unknown";
		if (index >= sampleGenders.size()) {
			return "Unknown";
		}
	    return sampleGenders.get(index);
	}

	/**
	 * Has no size check, so it relies on relations having an entry at every position sampleIds
	 * has, which addSampleId keeps.
	 */
	public String getRelation(String sampleId) {
		Integer index = getAttributeIndexValue(sampleId);
		if (index == null) return "Unknown";
		return relations.get(index);
	}

	/**
	 * Builds the index only when it is empty, which covers objects filled through setters or the
	 * copy constructor; an unknown id yields null, which callers turn into "Unknown".
	 */
	private Integer getAttributeIndexValue(String sampleId) {
		if (attributeIndex.isEmpty()) buildIndex();
		Integer index = attributeIndex.get(sampleId);
		return index;
	}

	/**
	 * Adds each id with its list position without clearing the map first; if an id appears twice,
	 * the later position wins.
	 */
	void buildIndex() {
		int j = 0;
		for (String id : sampleIds) {
			attributeIndex.put(id, j++);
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

	/**
	 * Never throws: a serialization failure returns the exception's text instead of JSON, so logs
	 * still get a string.
	 */
	@Override
	public String toString() {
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
		this.regionFile = filePath;
	}
	public void setGenomicReferenceFile(String filePath) {
		this.genomicReferenceFile = filePath;
	}

	public void setHotspotFile(String filePath) {
		this.hotspotFile = filePath;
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
	
	public void setFusionFile(String filePath) {
		this.fusionFile = filePath;
	}
	
	public String getFusionFile() {
		return fusionFile;
	}
	
	public void setFusionRegionsFile(String filePath) {
		this.fusionRegionsFile = filePath;
	}
	
	public String getFusionRegionsFile() {
		return fusionRegionsFile;
	}
	
	public void setFusionRegionsIgvFile(String filePath) {
		this.fusionRegionsIgvFile = filePath;
	}
	
	public String getFusionRegionsIgvFile() {
		return fusionRegionsIgvFile;
	}

	public void setParameterMap(Map<String, Map<String, String>> paramsMap) {
		this.parameterMap = paramsMap;
	}

	/**
	 * Branches on appVersion, compared case-insensitively with the VER_40 context value; the
	 * version-40 format receives fewer fields and omits the fusion files, cellularity percent,
	 * cancer type and user analysis name. Both branches then add samples in sampleIds order with
	 * their relation, name and gender, attach one input-file list per sample, build the target's
	 * index and write it into analysisDirPath.
	 */
	public void writeAnalysisSamplesFile() throws Exception {
		
		if (appVersion.equalsIgnoreCase(SConstants.ContextNames.VER_40.getValue())) {
			AnalysisSamples40 analysisInfo = new AnalysisSamples40(applicationType);
			analysisInfo.setAnalysisId(analysisId);
			analysisInfo.setAnalysisName(analysisName);
			analysisInfo.setGenomicReferenceFile(genomicReferenceFile);
			analysisInfo.setHotspotFile(hotspotFile);
			analysisInfo.setRegionFile(regionFile);
			analysisInfo.setOrganizationName(organizationName);
			analysisInfo.setUserName(userName);
			analysisInfo.setCnvBaselinePath(cnvBaselinePath);
			analysisInfo.setRelationshipType(relationshipType);
			// Outer list holds one inner list of files per sample, in the same order as the
			// samples added to analysisInfo.
			List<List<File>> inputFiles = new ArrayList<List<File>>();
			for (int j=0; j<sampleIds.size(); j++) {
				String sampleId = sampleIds.get(j);
				// Each lookup falls back to "Unknown" when this object lacks the sample's name,
				// gender or index entry, so the target always receives one entry per id.
				analysisInfo.addSampleId(sampleId,getRelation(sampleId));
				analysisInfo.addSampleName(getSampleName(sampleId));
				analysisInfo.addSampleGender(getSampleGender(sampleId));
				// Per-sample RRS lines take precedence: each line is parsed into an RrsRecord and
				// its file collected, giving that sample one file per line.
				if (this.rrsLinesMap != null) {
					List<String> lines = this.rrsLinesMap.get(sampleId);
					List<File> files = new ArrayList<File>();
					for (String line : lines) {
						RrsRecord record = RrsRecord.newRrsRecord(line);
						files.add(record.getFile());
					}
					inputFiles.add(files);
				} else if (this.srFileName != null) {
					inputFiles.add(Arrays.asList(new File(this.srFilePath))); 
				}
			}
			analysisInfo.setInputFiles(inputFiles);
			// The target's index is built after all samples are added so its lookups see the final
			// positions.
			analysisInfo.buildIndex();
			analysisInfo.toFile(new File(analysisDirPath));	
			
		} else {

			AnalysisSamples analysisInfo = new AnalysisSamples(applicationType);
			analysisInfo.setAnalysisId(analysisId);
			analysisInfo.setAnalysisName(analysisName);
			analysisInfo.setGenomicReferenceFile(genomicReferenceFile);
			analysisInfo.setHotspotFile(hotspotFile);
			analysisInfo.setRegionFile(regionFile);
			analysisInfo.setFusionFile(fusionFile);
			analysisInfo.setFusionRegionsFile(fusionRegionsFile);
			analysisInfo.setFusionRegionsIgvFile(fusionRegionsIgvFile);
			analysisInfo.setOrganizationName(organizationName);
			analysisInfo.setUserName(userName);
			analysisInfo.setCnvBaselinePath(cnvBaselinePath);
			analysisInfo.setRelationshipType(relationshipType);
			analysisInfo.setCellularityPercent(cellularityPercent);
			analysisInfo.setCancerType(cancerType);
			analysisInfo.setUserAnalysisName(userAnalysisName);
			// Same per-sample loop as the version-40 branch, feeding the general format.
			List<List<File>> inputFiles = new ArrayList<List<File>>();
			for (int j=0; j<sampleIds.size(); j++) {
				String sampleId = sampleIds.get(j);
				analysisInfo.addSampleId(sampleId,getRelation(sampleId));
				analysisInfo.addSampleName(getSampleName(sampleId));
				analysisInfo.addSampleGender(getSampleGender(sampleId));
				// RRS lines win over srFilePath here too, one file per parsed line.
				if (this.rrsLinesMap != null) {
					List<String> lines = this.rrsLinesMap.get(sampleId);
					List<File> files = new ArrayList<File>();
					for (String line : lines) {
						RrsRecord record = RrsRecord.newRrsRecord(line);
						files.add(record.getFile());
					}
					inputFiles.add(files);
				} else if (this.srFileName != null) {
					inputFiles.add(Arrays.asList(new File(this.srFilePath))); 
				}
			}
			analysisInfo.setInputFiles(inputFiles);
			analysisInfo.buildIndex();
			analysisInfo.toFile(new File(analysisDirPath));
		}
	}

	public void setAnalysisDirPath(String path) {
		this.analysisDirPath = path;
	}


	/**
	 * Creates the map on first use; a second path for the same id replaces the first.
	 */
	public void putRRSPath(String id, String rrsFilePath) {
		if (this.rrsFilePaths == null) {
			this.rrsFilePaths = new HashMap<String, String>();
		}
		this.rrsFilePaths.put(id, rrsFilePath);
	}

	/**
	 * Creates the map on first use; lines stored here decide which files writeAnalysisSamplesFile
	 * attaches to the sample, and a repeated id replaces its earlier list.
	 */
	public void putRRSLines(String id, List<String> rrsLines) {
		if (this.rrsLinesMap  == null) {
			this.rrsLinesMap = new HashMap<String, List<String>>();
		}
		this.rrsLinesMap.put(id, rrsLines);
	}

	public void setSrFileName(String srFileName) {
		this.srFileName = srFileName;
	}

	public String getSrFileName() {return srFileName;}

	/**
	 * Stores the entry's map under its key, replacing any map already held for that key.
	 */
	public void addPropertyAdder(Map.Entry<String, Map<String, String>> entry) {
		this.propertyAdders.put(entry.getKey(), entry.getValue());
	}
	
	public Map<String,Map<String,String>> getPropertyAdders() {
		return this.propertyAdders;
	}

	public void setPropertyAdders(Map<String,Map<String,String>> propertyAdders) {
		this.propertyAdders = propertyAdders;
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
	
	public String geteZSConfig() {
		return eZSConfig;
	}

	public void seteZSConfig(String eZSConfig) {
		this.eZSConfig = eZSConfig;
	}

	/**
	 * Parses JSON text and then builds the index so id lookups work at once on the loaded sample
	 * list.
	 */
	public static AnalysisData fromString(String string) throws Exception {
		AnalysisData object = JSONUtil.getObject(string, AnalysisData.class);
		object.buildIndex();
		return object;
	}
	
	/**
	 * Unlike toString, serialization failures propagate to the caller.
	 */
	public String asString() throws Exception{
		return JSONUtil.getJSON(this);
	}

	/**
	 * Named with "get" rather than "is", which is the prefix the copy constructor uses to pair it
	 * with setAsync.
	 */
	public boolean getAsync(){
			return this.async;
	}
			
	public void setAsync(boolean async) {
			this.async = async;
	}
	
	/**
	 * Reads AnalysisData.json from the given directory, the file name toFile writes, then builds
	 * the index before returning.
	 */
	public static AnalysisData fromFile(File dir) throws Exception {
		File file = new File(dir, "AnalysisData.json");
		log.debug("Reading AnalysisData from file");
		log.debug(file.getPath());
		log.debug("Use: " + JSONUtil.class);
		AnalysisData data = JSONUtil.readObjectFromFile(file,AnalysisData.class);
		log.debug("Building index");
		data.buildIndex();
		log.debug("Done");
		return data;
	}

	/**
	 * Writes into the given directory under the fixed name AnalysisData.json, replacing any
	 * earlier file written there, and returns that file so callers can locate it.
	 */
	public File toFile(File results) throws Exception {
		File file = new File(results, "AnalysisData.json");
		JSONUtil.writeObjectToFile(file, this);
		return file;
	}

	public void setSrFilePath(String srFilePath) {
		this.srFilePath = srFilePath;
	}
	public String getSrFilePath() {return srFilePath;}

	public String getQcProtocolJSONFilePath() {
		return qcProtocolJSONFilePath;
	}

	public void setQcProtocolJSONFilePath(String qcJSONFilePath) {
		this.qcProtocolJSONFilePath = qcJSONFilePath;
	}

	public void setQcProtocolAsJSON(String qcProtocolAsJSON) {
		this.qcProtocolAsJSON = qcProtocolAsJSON;
	}

	public String getQcProtocolAsJSON() {
		return qcProtocolAsJSON;
	}

	public List<String> getPluginIds() {
		return pluginIds;
	}

	public void setPluginIds(List<String> pluginIds) {
		this.pluginIds = pluginIds;
	}

	public String getInstallDirectory() {
		return installDirectory;
	}

	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}

	public void setPrimerPath(String primerPath) {
		this.primerPath  = primerPath;
	}

	public String getPrimerPath() {
		return this.primerPath;
	}

	/**
	 * Creates the map on first use; adding the same name again replaces the stored sequence.
	 */
	public void addPrimerSequence(String name, String sequence) {
		if (this.primerSequences == null) this.primerSequences = new HashMap<String, String>();
		this.primerSequences.put(name, sequence);
	}

	public Map<String, String> getPrimerSequences() {
		return this.primerSequences;
	}

	public void setPrimerSequences(Map<String, String> primerSequences) {
		this.primerSequences = primerSequences;
	}

	public String getCnvBaselineType() {
		return this.cnvBaselineType;
	}

	public void setCnvBaselineType(String cnvBaselineType) {
		this.cnvBaselineType = cnvBaselineType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getRelationshipType() {
		return this.relationshipType;
	}
	public void setWorkflowName(String name) {
		this.workflowName = name;
	}

	public String getWorkflowName() {
		return this.workflowName;
	}

	public void setCancerType(String s) {
		cancerType = s;
	}

	public String getCancerType() {
		return cancerType;
	}

	public void setCellularityPercent(String s) {
		cellularityPercent = s;
	}

	public String getCellularityPercent() {
		return cellularityPercent;
	}

	public void setUserAnalysisName(String name) {
		userAnalysisName = name;
	}

	public String getUserAnalysisName() {
		return userAnalysisName;
	}

}
