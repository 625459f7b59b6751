/*
 * Loads annotation layout metadata from one of two JSON files under the server install path, keeps
 * it in the single shared instance, and turns it into classification lists and annotation keys for
 * batch variant views. Both public builders go through getData, which parses each JSON file with
 * Gson into the nested Data, Group and Annotation classes once per key. getAnnotationKeys matches
 * requested classifications to groups by name and builds one key per annotation; per-sample
 * annotations instead fan out into one key per allowed specimen of each batch entry, gated by an
 * optional display condition. A separate synchronized map holds batch analysis data sets under
 * caller-chosen string keys, such as the joined id that getAnalysesId builds.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.google.gson.Gson;
import com.taldetec.ionreporter.ir.services.helpers.BatchAnalysesServiceHelper;
import com.taldetec.ionreporter.ir.services.util.BatchAnalysisServiceData;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.SConstants.BatchAnalysisVariantValueType;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A single-constant enum gives one instance per class loader, so both caches below are shared by
 * every caller.
 */
public enum BatchAnnotationMetadata {
	INSTANCE;
	
	/**
	 * Cache key for the summary layout; readJson also uses it as a switch label, which is why it
	 * must stay a constant String.
	 */
	private final String VISUALIZATION = "visualization";
	
	/**
	 * Cache key for the detail layout; readJson maps it to visualizationDetails.json.
	 */
	private final String VISUALIZATION_DETAILS = "visualization_details";

	/**
	 * Plain HashMap with at most two entries, one per layout key; it is read and written only
	 * inside the synchronized getData.
	 */
	private Map<String, Data> dataCache = new HashMap<String, Data>();
	
	/**
	 * Each single call on this map is synchronized; entries stay until
	 * clearBatchAnalysisServiceData removes them.
	 */
	private Map<String,LinkedHashSet<BatchAnalysisServiceData> > batchAnalysisServiceDataCache = Collections.synchronizedMap(new HashMap<String,LinkedHashSet<BatchAnalysisServiceData> >());

	private static final Logger logger = Logger
			.getLogger(BatchAnnotationMetadata.class);

	/**
	 * Produces one classification per JSON group, in file order, carrying only the group name;
	 * duplicate group names yield duplicate classifications.
	 */
	public List<AnnotationClassification> getAnnotationClassifications(
			boolean isDetailInfo) throws FileNotFoundException {
		List<AnnotationClassification> classifications = new ArrayList<AnnotationClassification>();
		Data data = getData(isDetailInfo);
		List<Group> groups = data.groups;
		for (Group group : groups) {
			AnnotationClassification classification = new AnnotationClassification();
			classification.setName(group.name);
			classifications.add(classification);
		}
		return classifications;
	}

	/**
	 * The outer loop runs over the requested classifications and the inner one over groups, so the
	 * key order follows the set's iteration order and then file order. The duplicate-sample flag
	 * is worked out once up front, and the three maps made here live only for this call; all
	 * annotations share them, so container lookups run once per container id.
	 */
	public List<DescriptiveAnnotationKey> getAnnotationKeys(
			Set<AnnotationClassification> classifications,
			LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData,
			boolean isDetailInfo,
			BatchAnalysesServiceHelper batchAnalysesServiceHelper)
			throws FileNotFoundException {
		List<DescriptiveAnnotationKey> keys = new ArrayList<DescriptiveAnnotationKey>();
		Data data = getData(isDetailInfo);
		List<Group> groups = data.groups;
		boolean isContainsDuplicateSamples = isContainsDuplicateSamples(batchAnalysesServiceData);
		Map<String,AnnotationSource> annotationSourcesCache = new HashMap<String,AnnotationSource>();
		Map<String,Set<AnnotationSource>> containerAnnotationSourcesCache = new HashMap<String, Set<AnnotationSource>>();
		Map<String,Set<String>> containerAnalysisPropertiesCache = new HashMap<String, Set<String>>();
		for (AnnotationClassification classification : classifications) {
			for (Group group : groups) {
				String groupName = group.name;
				// Groups with a null name never match any classification.
				if (groupName != null
						&& groupName.equals(classification.getName())) {
					addAnnotationKeys(group.annotations, keys,
							classification, batchAnalysesServiceData,
							batchAnalysesServiceHelper,
							annotationSourcesCache,
							containerAnnotationSourcesCache,
							containerAnalysisPropertiesCache, isDetailInfo, isContainsDuplicateSamples);
				}
			}
		}
		return keys;
	}

	/**
	 * Null entries in a parsed annotations list are skipped.
	 */
	private void addAnnotationKeys(List<Annotation> annotations,
			List<DescriptiveAnnotationKey> keys,
			AnnotationClassification classification,
			LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData,
			BatchAnalysesServiceHelper batchAnalysesServiceHelper,
			Map<String,AnnotationSource> annotationSourcesCache,
			Map<String,Set<AnnotationSource>> containerAnnotationSourcesCache,
			Map<String,Set<String>> containerAnalysisPropertiesCache,
			boolean isDetailInfo, boolean isContainsDuplicateSamples) {
		for (Annotation annotation : annotations) {
			if(annotation==null){
				continue;
			}
			addAnnotationKey(annotation, keys, classification,
					batchAnalysesServiceData, batchAnalysesServiceHelper,
					annotationSourcesCache, containerAnnotationSourcesCache,
					containerAnalysisPropertiesCache, isDetailInfo, isContainsDuplicateSamples);
		}
	}

	/**
	 * Keys are deduplicated by label plus key name against everything already in the list. In
	 * detail mode this includes per-sample copies, whose display string equals the label.
	 */
	private void addAnnotationKey(Annotation annotation,
			List<DescriptiveAnnotationKey> keys,
			AnnotationClassification classification,
			LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData,
			BatchAnalysesServiceHelper batchAnalysesServiceHelper,
			Map<String,AnnotationSource> annotationSourcesCache,
			Map<String,Set<AnnotationSource>> containerAnnotationSourcesCache,
			Map<String,Set<String>> containerAnalysisPropertiesCache,
			boolean isDetailInfo, boolean isContainsDuplicateSamples) {
		String displayString = annotation.label;
		String keyName = annotation.key;
		String description = annotation.description;
		String showFusionValue = annotation.showFusionValue;
		String fusionKeys = annotation.fusionKeys;
		String linkKey = annotation.keyLink;
		String valueType = annotation.valueType;
		// An annotation with no value type is treated as combined, so it becomes a single key
		// rather than per-sample keys.
		if (null == valueType) {
			valueType = BatchAnalysisVariantValueType.COMBINED_VARIOMES_VALUE
					.getValue();
		}
		DescriptiveAnnotationKey annotationKey = getAnnotationKey(displayString,
				keyName, keys);
		// On a match only the classification is added to the existing key; the later annotation's
		// description, value type, link and fusion settings are ignored. A match that is not a
		// BatchAnnotationKeyImpl is left unchanged.
		if (null != annotationKey) {
			if (annotationKey instanceof BatchAnnotationKeyImpl) {
				BatchAnnotationKeyImpl annotationKeyImpl = ((BatchAnnotationKeyImpl) annotationKey);
				annotationKeyImpl.addClassification(classification);
			}
		} else {
			// Create new BatchAnnotationKeyImpl
			BatchAnnotationKeyImpl annotationKeyImpl = getBatchAnnotationKeyImpl(
					displayString, keyName);
			annotationKeyImpl.addClassification(classification);
			annotationKeyImpl.setDescription(description);
			annotationKeyImpl.setValueType(valueType);
			annotationKeyImpl.setKeyLink(linkKey);
			annotationKeyImpl.parseShowFusionValue(showFusionValue);
			// Fusion keys are stored and parsed only when the parsed show-fusion flag is true.
			if(annotationKeyImpl.isShowFusionValue()){
				annotationKeyImpl.setFusionKeys(fusionKeys);
				annotationKeyImpl.parseFusionKeys();
			}
			// Value types are compared case-insensitively. A type that matches none of the three
			// branches adds nothing, and the key built above is dropped.
			if (valueType.equalsIgnoreCase(BatchAnalysisVariantValueType.SINGLE_VARIOME_VALUE
					.getValue())) {
				keys.add(annotationKeyImpl);
			} else if (valueType.equalsIgnoreCase(BatchAnalysisVariantValueType.COMBINED_VARIOMES_VALUE
					.getValue())) {
				keys.add(annotationKeyImpl);
			} else if (valueType.equalsIgnoreCase(BatchAnalysisVariantValueType.VALUE_PER_SAMPLE
					.getValue())) {
				// For per-sample types the template key itself is never added; it is only copied
				// into one key per specimen.
				List<DescriptiveAnnotationKey> sampleKeys = getAnnotationKeysPerSample(
						annotation, annotationKeyImpl, classification,
						batchAnalysesServiceData, batchAnalysesServiceHelper,
						annotationSourcesCache, containerAnnotationSourcesCache,
						containerAnalysisPropertiesCache, isDetailInfo, isContainsDuplicateSamples);
				keys.addAll(sampleKeys);
			}
		}
	}

	/**
	 * Entries with no sample variomes contribute nothing. With no display condition, every allowed
	 * specimen gets a key without a source. With a condition, a key is added when the container's
	 * analysis properties contain the upper-cased condition, or else when one of the container's
	 * annotation sources has a matching type; otherwise the entry adds no key.
	 */
	private List<DescriptiveAnnotationKey> getAnnotationKeysPerSample(
			Annotation annotation, BatchAnnotationKeyImpl annotationKeyImpl,
			AnnotationClassification classification,
			LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData,
			BatchAnalysesServiceHelper batchAnalysesServiceHelper,
			Map<String,AnnotationSource> annotationSourcesCache,
			Map<String,Set<AnnotationSource>> containerAnnotationSourcesCache,
			Map<String,Set<String>> containerAnalysisPropertiesCache,
			boolean isDetailInfo,  boolean isContainsDuplicateSamples) {
		String displayCondition = annotation.displayCondition;
		List<DescriptiveAnnotationKey> annotationKeys = new ArrayList<DescriptiveAnnotationKey>();
		if (null != batchAnalysesServiceData
				&& !batchAnalysesServiceData.isEmpty()) {
			for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData) {
				Container container = batchAnalysisServiceData.getContainer();
				if (!batchAnalysisServiceData.isSampleVariomesEmpty()) {
					if (null == displayCondition) {
						addAnnotationKeysPerSample(batchAnalysisServiceData, container,
								annotationKeyImpl, classification,
								annotationKeys, null,
								batchAnalysesServiceHelper, isDetailInfo, isContainsDuplicateSamples);
					} else {
						Set<String> analysisProperties = null;
						// containsKey is checked rather than get, so a stored null is reused
						// instead of being fetched again.
						if(containerAnalysisPropertiesCache.containsKey(container.getId())){
							analysisProperties = containerAnalysisPropertiesCache.get(container.getId());
						} else {
							// Analysis properties come from the container's relationship type and
							// the entry's first variome, so variome index 0 must exist. The
							// isSampleVariomesEmpty check above is what guards this.
							Variome primaryVariome = batchAnalysisServiceData
									.getVariomeByIndex(0);
							String relationshipType = container
									.getRelationshipType();
							analysisProperties = batchAnalysesServiceHelper
									.getAnalysisProperties(relationshipType,
											primaryVariome);
							containerAnalysisPropertiesCache.put(container.getId(), analysisProperties);
						}
						Set<AnnotationSource> annotationSources = null;
						if(containerAnnotationSourcesCache.containsKey(container.getId())){
							annotationSources = containerAnnotationSourcesCache.get(container.getId());
						} else {
							annotationSources = batchAnalysesServiceHelper
								.getAnnotationSources(container, annotationSourcesCache);
							containerAnnotationSourcesCache.put(container.getId(), annotationSources);
						}
						// The source is looked up even when the properties check passes, so a
						// matching source is attached in both branches.
						AnnotationSource annotationSource = getAnnoationSource(annotationSources, annotation);
						// The condition is upper-cased before the lookup, so a condition "abc" is
						// tested as "ABC"; the property strings themselves are used as stored.
						if (analysisProperties.contains(annotation.displayCondition.toUpperCase())) {
							Util.logVariantReivewInfo(logger, "Display condition satisfied for ::"+annotation.key);
							addAnnotationKeysPerSample(batchAnalysisServiceData, container,
									annotationKeyImpl, classification,
									annotationKeys, annotationSource, batchAnalysesServiceHelper, isDetailInfo, isContainsDuplicateSamples);
						}
						else if (null != annotationSource) {
							// Fallback case: the properties lack the condition, but a source of
							// that type is present on the container.
							Util.logVariantReivewInfo(logger, "Adding key only if annotation source is present in container as per display condition  for key :."+annotation.key);
							addAnnotationKeysPerSample(batchAnalysisServiceData, container,
									annotationKeyImpl, classification,
									annotationKeys, annotationSource, batchAnalysesServiceHelper, isDetailInfo, isContainsDuplicateSamples);
						}
					}
				}
			}
		}
		return annotationKeys;
	}

	/**
	 * Index i walks specimens and variomes in parallel, so specimen i is paired with variome i for
	 * its sample and analysis ids. Specimens that EntityToServiceObject.isSpecimenAllowedToAdd
	 * rejects get no key. The RNA specimen name depends only on the container, so it is the same
	 * on every pass.
	 */
	private void addAnnotationKeysPerSample(
			BatchAnalysisServiceData batchAnalysisServiceData , Container container,
			BatchAnnotationKeyImpl annotationKeyImpl,
			AnnotationClassification classification,
			List<DescriptiveAnnotationKey> annotationKeys,
			AnnotationSource annotationSource,
			BatchAnalysesServiceHelper batchAnalysesServiceHelper, boolean isDetailInfo, boolean isContainsDuplicateSamples) {
		for (int i = 0; i < batchAnalysisServiceData.getSampleVariomesSize(); i++) {
			Specimen specimen = batchAnalysisServiceData.getSpecimenByIndex(i);
			String rna_specimen_name = batchAnalysesServiceHelper.getRNASpecimenName(container);
			if (EntityToServiceObject.isSpecimenAllowedToAdd(container, specimen)) {
				Variome variome = batchAnalysisServiceData.getVariomeByIndex(i);
				// The copy is built through the same factory, so an Oncomine template yields an
				// Oncomine copy with its Oncomine key already set.
				BatchAnnotationKeyImpl batchAnnotationKeyImpl = getBatchAnnotationKeyImpl(
						"", annotationKeyImpl.getKeyName());
				batchAnnotationKeyImpl.setDisplayString(annotationKeyImpl
						.getAsDisplayableString());
				batchAnnotationKeyImpl.addClassification(classification);
				batchAnnotationKeyImpl.setDescription(annotationKeyImpl
						.getDescription());
				batchAnnotationKeyImpl.setKeyLink(annotationKeyImpl
						.getKeyLink());
				batchAnnotationKeyImpl.setSampleId(specimen.getId());
				batchAnnotationKeyImpl.setAnalysisId(variome.getAnalysisID());
				// The specimen name is built as the name, then ":" plus the RNA specimen name if
				// there is one, then ":" plus the container name when sample ids repeat. For
				// example, S1 with RNA R1 in container C1 and duplicates present gives "S1:R1:C1".
				StringBuffer specimenName = new StringBuffer(
						specimen.getName());
				if(null!=rna_specimen_name)	{
					specimenName.append(":"+rna_specimen_name);
				}
				if(isContainsDuplicateSamples){
					Util.logVariantReivewInfo(logger, "Adding container name to specimen name.");
					specimenName.append(":"+container.getName());
				}
				batchAnnotationKeyImpl.setSpecimenName(specimenName
						.toString());
				// In summary mode the label is prefixed with the specimen name, for example
				// "S1:R1:C1 Depth", which keeps per-sample keys distinct. In detail mode the plain
				// label is kept, and the specimen name field tells the copies apart.
				if (!isDetailInfo) {
					Util.logVariantReivewInfo(logger, "Adding specimen name to display string."+annotationKeyImpl
							.getAsDisplayableString());
					batchAnnotationKeyImpl.setDisplayString(specimenName.toString()
							+ " "
							+ annotationKeyImpl.getAsDisplayableString());
				}
				// Copies are always marked as per-sample, whatever the template's stored value
				// type.
				batchAnnotationKeyImpl
						.setValueType(BatchAnalysisVariantValueType.VALUE_PER_SAMPLE
								.getValue());
				// Fusion settings are copied only when the template shows fusion; otherwise the
				// copy keeps whatever its constructor sets.
				if(annotationKeyImpl.isShowFusionValue()){
					batchAnnotationKeyImpl.setShowFusionValue(annotationKeyImpl.isShowFusionValue());
					batchAnnotationKeyImpl.setFusionKeys(annotationKeyImpl.getFusionKeys());
					batchAnnotationKeyImpl.parseFusionKeys();
				}
				// The source is set only when one was found, so keys built without a display
				// condition carry none.
				if (null != annotationSource) {
					batchAnnotationKeyImpl.setSource(annotationSource);
				}
				annotationKeys.add(batchAnnotationKeyImpl);
			}
		}
	}

	/**
	 * Returns the first source, in set iteration order, whose type text equals the upper-cased
	 * display condition. It returns null for a null set or when nothing matches. It dereferences
	 * displayCondition, so it is called only from the branch where a condition exists.
	 */
	private AnnotationSource getAnnoationSource(
			Set<AnnotationSource> annotationSources, Annotation annotation) {
		if(null!=annotationSources) {
			for (AnnotationSource annotationSource : annotationSources) {
				AnnotationSourceType annotationSourceType = annotationSource
						.getType();
				if (null != annotationSourceType
						&& annotationSourceType.toString().equals(
								annotation.displayCondition.toUpperCase())) {
					Util.logVariantReivewInfo(logger, "Annotation source type is : "+annotationSourceType.toString());
					return annotationSource;
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan that requires an exact, case-sensitive match of both display string and key
	 * name; the first match wins. Both arguments are dereferenced, so each annotation in the JSON
	 * needs a label and a key.
	 */
	private DescriptiveAnnotationKey getAnnotationKey(
			String displayString, String keyName,
			List<DescriptiveAnnotationKey> keys) {
		if (null != keys) {
			for (DescriptiveAnnotationKey key : keys) {
				if (displayString.equals(key.getAsDisplayableString()) && keyName.equals(key.getKeyName())) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * Two key names, matched case-insensitively, get the Oncomine subclass tagged as type or
	 * class; every other name gets the base class. A null key name throws.
	 */
	private BatchAnnotationKeyImpl getBatchAnnotationKeyImpl(
			String displayString, String keyName) {
		if (keyName
				.equalsIgnoreCase("a.Oncomine.type")) {
			BatchOncomineAnnotationKeyImpl batchOncomineAnnotationKeyImpl = new BatchOncomineAnnotationKeyImpl(
					displayString, keyName);
			batchOncomineAnnotationKeyImpl
					.setOncomineKey(OncomineAnnotationKey.OncomineKey.ONCOMINE_TYPE);
			return batchOncomineAnnotationKeyImpl;
		} else if (keyName
				.equalsIgnoreCase("a.Oncomine.class")) {
			BatchOncomineAnnotationKeyImpl batchOncomineAnnotationKeyImpl = new BatchOncomineAnnotationKeyImpl(
					displayString, keyName);
			batchOncomineAnnotationKeyImpl
					.setOncomineKey(OncomineAnnotationKey.OncomineKey.ONCOMINE_CLASS);
			return batchOncomineAnnotationKeyImpl;
		} else {
			BatchAnnotationKeyImpl annotationKeyImpl = new BatchAnnotationKeyImpl(
					displayString, keyName);
			return annotationKeyImpl;
		}
	}
	
	/**
	 * Returns null when nothing is stored under the key.
	 */
	public LinkedHashSet<BatchAnalysisServiceData> getBatchAnalysisServiceData(String key){
		if(batchAnalysisServiceDataCache.containsKey(key)){
			return batchAnalysisServiceDataCache.get(key);
		}
		return null;
	}
	
	/**
	 * Removing a key that is absent does nothing.
	 */
	public void clearBatchAnalysisServiceData(String key){
		if(batchAnalysisServiceDataCache.containsKey(key)){
			batchAnalysisServiceDataCache.remove(key);
		}
	}
	
	/**
	 * Replaces any set already stored under the key; the map holds the given set object itself.
	 */
	public void addBatchAnalysisServiceData(String key, LinkedHashSet<BatchAnalysisServiceData> batchAnalysisServiceDatas){
		batchAnalysisServiceDataCache.put(key, batchAnalysisServiceDatas);
	}
	
	/**
	 * Builds an id only for two or more analyses, joining their ids with "$" in iteration order;
	 * for example, ids a, b and c give "a$b$c". Null input, empty input or a single analysis
	 * returns null.
	 */
	public String getAnalysesId(Analyses analyses){
		if(null!=analyses && !analyses.isEmpty() && analyses.size()>1){
			StringBuffer id = new StringBuffer("");
			int count = 0;
			for(Analysis analysis: analyses){
				id.append(analysis.getId());
				if(count<analyses.size()-1){
					id.append("$");
				}
				count++;
			}
			Util.logVariantReivewInfo(logger, "analyses id is ::"+id.toString());
			return id.toString();
		} 
		return null;
	}
	
	/**
	 * Collects every specimen id across all entries and compares the list size with the size of
	 * its HashSet. For example, ids [x, y, x] give a set of 2 against a list of 3, so the result
	 * is true. Null or empty input gives false.
	 */
	public boolean isContainsDuplicateSamples(LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData){
		List<String> specimensList = null;
		if(null != batchAnalysesServiceData && !batchAnalysesServiceData.isEmpty()){
			specimensList = new ArrayList<String>();
			for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData) {
				for (int i = 0; i < batchAnalysisServiceData.getSampleVariomesSize(); i++) {
					Specimen specimen = batchAnalysisServiceData.getSpecimenByIndex(i);
					specimensList.add(specimen.getId());
				}
			}
			Set<String> specimenIdsSet = new HashSet<String>(specimensList);
			if(specimenIdsSet.size()<specimensList.size()){
				Util.logVariantReivewInfo(logger, "List contains duplicate sample ids.");
				return true;
			}
		}
		return false;
	}

	/**
	 * Synchronized so the check-then-load on the plain HashMap runs one caller at a time, and each
	 * file is parsed at most once after a successful read. A missing file throws
	 * FileNotFoundException and nothing is cached.
	 */
	public synchronized Data getData(boolean isDetailInfo) throws FileNotFoundException {
		String key = isDetailInfo ? VISUALIZATION_DETAILS : VISUALIZATION;
		Util.logVariantReivewInfo(logger, "Key found for visualizatoin is :: "+key+" for option ::"+isDetailInfo);
		Data data = dataCache.get(key);
		if (data == null) {
			Util.logVariantReivewInfo(logger, "Visualizatoin :: Reading json file");
			data = readJson(key);
			dataCache.put(key, data);
			Util.logVariantReivewInfo(logger, "Visualization :: Json file reading completed");
		}
		return data;
	}

	/**
	 * The key picks the file name, and any unrecognised key falls back to visualization.json. The
	 * path is the install root, then "server", then the file name.
	 */
	private Data readJson(String key) throws FileNotFoundException {
		String fileName = "";
		switch(key) {
			case VISUALIZATION:
				fileName = "visualization.json";
				break;
			case VISUALIZATION_DETAILS:
				fileName = "visualizationDetails.json";
				break;
			default:
				fileName = "visualization.json";
				break;
		}
		String filePath = VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + "server"
					+ File.separator + fileName;
		FileReader reader = new FileReader(filePath);
		try {
			Data data = new Gson().fromJson(reader,
					Data.class);
			return data;
		} finally {
			// The reader is closed in finally whether Gson returns or throws.
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * Gson fills these fields by matching JSON property names, so renaming a field changes which
	 * property it reads.
	 */
	private class Data {
		String name;
		List<Group> groups;

		public String toString() {
			return "name: " + name + ", groups: " + groups;
		}
	}

	/**
	 * The group name is what getAnnotationKeys matches against classification names.
	 */
	private class Group {
		String name;
		List<Annotation> annotations;

		public String toString() {
			return "name: " + name + ", annotations: " + annotations;
		}
	}

	/**
	 * Every field is a raw JSON string. showFusionValue and fusionKeys are interpreted by the
	 * key's parse methods, and valueType may be null, which addAnnotationKey treats as combined.
	 */
	private class Annotation {
		String label;
		String key;
		String displayCondition;
		String description;
		String showFusionValue;
		String fusionKeys;
		String valueType;
		String keyLink;

		public String toString() {
			return "label: " + label + ", key: " + key + ", displayCondition: "
					+ displayCondition +", description : "+description
					+" showFusionValue :"+showFusionValue +" fusionKeys : "+fusionKeys+" valueType :"+valueType
					+" keyLink : "+keyLink;
		}
	}
}
