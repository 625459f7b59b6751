/*
 * Builds the list of annotation keys to display for an application type from a per-application
 * JSON details file, and renders peptide-change property values of a variant as display strings.
 * getAnnotationKeys gets the parsed file through getData, which caches each result per application
 * type in the shared singleton. It then walks every group's annotations and keeps each one whose
 * display condition is absent, names an analysis property, or matches the type of a supplied
 * annotation source. getPeptideChangePropertyValues collects values from the refgene and ensgene
 * transcript annotations into a set, so equal strings appear once.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.google.gson.Gson;
import com.taldetec.ngs.decisionsupport.AnnotationMap;
import com.taldetec.ngs.decisionsupport.GenomicAnnotation;
import com.taldetec.ngs.decisionsupport.HGVSUtil;
import com.taldetec.ngs.decisionsupport.PeptideChange;
import com.taldetec.ngs.decisionsupport.TranscriptAnnotation;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public enum DetailsAnnotationMetadata {
	/**
	 * The single constant holds the parsed-file cache, which all callers in the process share.
	 */
	INSTANCE;

	/**
	 * An RNA entry stores null, so each lookup for it misses again; readJson then returns null
	 * without reading any file.
	 */
	private Map<ApplicationType,Data> dataCache = new HashMap<ApplicationType,Data>();

	private static final Logger logger = Logger.getLogger(DetailsAnnotationMetadata.class);
	private Map<String,String> appMap = null;

    /**
     * Returns an empty list when the application type has no details file. FileNotFoundException
     * propagates when the expected file is absent. Display conditions are upper-cased before they
     * are looked up, so analysisProperties is expected to hold upper-case values.
     */
    public List<DescriptiveAnnotationKey> getAnnotationKeys(ApplicationType applicationType,
                                                            Set<AnnotationSource> annotationSources, Set<String> analysisProperties) throws FileNotFoundException {
        List<DescriptiveAnnotationKey> keys = new ArrayList<DescriptiveAnnotationKey>();
        Data data = getData(applicationType);
        if (null != data) {
            List<Group> groups = data.groups;
            for (Group group : groups) {
                addAnnotationKeys(group.annotations, annotationSources, analysisProperties, keys);
            }
        }
        return keys;
    }

    private void addAnnotationKeys(List<Annotation> annotations,
                                   Set<AnnotationSource> annotationSources, Set<String> analysisProperties,
                                   List<DescriptiveAnnotationKey> keys) {
        for (Annotation annotation : annotations) {
            // Null entries in the parsed annotations list are skipped rather than failing the
            // whole list.
            if (annotation == null) {
                continue;
            }
            if (annotation.displayCondition == null) {
                addAnnotationKey(annotation.label, annotation.key, keys, null,
                        annotation.variomeIndex, annotation.description,
                        annotation.showAvailableVariantValue);
            } else if (analysisProperties.contains(annotation.displayCondition.toUpperCase())) {
                logger.info("Display condition satisfied for ::" + annotation.key);
                addAnnotationKey(annotation.label, annotation.key, keys, null,
                        annotation.variomeIndex, annotation.description,
                        annotation.showAvailableVariantValue);
            } else {
                // Otherwise the condition is treated as a source type name: a condition "abc"
                // matches a source whose type prints "ABC", and that source is attached to the
                // key.
                AnnotationSource keyAnnotationSource = getAnnoationSource(
                        annotationSources, annotation);
                if (null != keyAnnotationSource) {
                    logger.info("Adding key only if annotation source is present in container as per display condition " +
                            " for key :." + annotation.key);
                    addAnnotationKey(annotation.label, annotation.key, keys, keyAnnotationSource, annotation.variomeIndex,
                            annotation.description, annotation.showAvailableVariantValue);
                }
            }
        }
    }
	    

    /**
     * Keys are unique on label plus key name, and the first one added wins, so a later duplicate
     * never replaces its source or description. The last parameter receives the annotation's
     * showAvailableVariantValue.
     */
    private void addAnnotationKey(String displayString, String keyName,
                                  List<DescriptiveAnnotationKey> keys, AnnotationSource annotationSource, String variomeIndex,
                                  String description, String showNonPrimaryVariomeValue) {
        DescriptiveAnnotationKey annotationKey = getAnnotationKey(displayString,keyName, keys);
        if (null == annotationKey) {
			AnnotationKeyImpl annotationKeyImpl = new AnnotationKeyImpl(displayString, keyName, variomeIndex, showNonPrimaryVariomeValue);
			annotationKeyImpl.setSource(annotationSource);
			annotationKeyImpl.setDescription(description);
			keys.add(annotationKeyImpl);
		}
	}
	

    /**
     * Linear scan of the keys built so far. Once the list is non-empty, displayString and keyName
     * must be non-null, because equals is called on them.
     */
    private DescriptiveAnnotationKey getAnnotationKey(String displayString,String keyName,
                                                      List<DescriptiveAnnotationKey> keys) {
        if (null != keys) {
            for (DescriptiveAnnotationKey key : keys) {
                if (displayString.equals(key.getAsDisplayableString())
                        && keyName.equals(key.getKeyName())) {
                    return key;
                }
            }
        }
        return null;
	}


    /**
     * Returns the first source, in set iteration order, whose type string equals the upper-cased
     * display condition. Sources with a null type are ignored.
     */
    private AnnotationSource getAnnoationSource(
            Set<AnnotationSource> annotationSources, Annotation annotation) {
        if (null != annotationSources) {
            for (AnnotationSource annotationSource : annotationSources) {
                AnnotationSourceType annotationSourceType = annotationSource
						.getType();
				if (null != annotationSourceType
						&& annotationSourceType.toString().equals(
								annotation.displayCondition.toUpperCase())) {
					logger.info("Annotation source type is : " + annotationSourceType.toString());
                    return annotationSource;
                }
            }
        }
        return null;
    }

    /**
     * Synchronized because the cache is a plain HashMap shared through the singleton. Only the
     * first call for a type reads and parses the file.
     */
    private synchronized Data getData(ApplicationType applicationType) throws FileNotFoundException {
        Data data = dataCache.get(applicationType);
        if (data == null) {
            data = readJson(applicationType);
            dataCache.put(applicationType, data);
        }
        return data;
    }

    private Data readJson(ApplicationType applicationType) throws FileNotFoundException {
        String fileName = "";
        Data data = null;
        // ANNOTATE_VARIANTS has its own file, and any type other than RNA falls back to the DNA
        // file.
        switch (applicationType) {
            case ANNOTATE_VARIANTS: fileName = "annotateDetails.json";
                break;
            case DNA: fileName = "dnaDetails.json";
                break;
            case RNA: // no details file
                break;
            default:  fileName = "dnaDetails.json";
                break;
        }
        // An empty name here means RNA, which returns null data and so an empty key list.
        if (!fileName.isEmpty()) {
            fileName = VersionConstant.BIOSCOPEROOT_VERSION_PATH+File.separator+
                    "server"+File.separator+fileName;
            // The file is resolved under the versioned root's server directory.
            FileReader reader = new FileReader(fileName);
            // The reader is closed even when parsing throws; Gson parse errors are unchecked and
            // reach the caller.
            try {
                data = new Gson().fromJson(reader,Data.class);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
        return data;
	}
	

	/**
	 * Gson fills these fields by name from the top-level JSON object.
	 */
	private class Data {
		String name;
		List<Group> groups;
		@Override
		public String toString() {
			return "name: "+name+", groups: "+groups;
		}
	}

	private class Group {
		String name;
		List<Annotation> annotations;
		@Override
		public String toString() {
			return "name: "+name+", annotations: "+annotations;
		}
	}

	/**
	 * Every field is read as a string, including showAvailableVariantValue, and they are passed on
	 * to the key unchanged.
	 */
	private class Annotation {
		String label;
		String key;
		String displayCondition;
		String variomeIndex;
		String description;
		String showAvailableVariantValue;
		@Override
		public String toString() {
			return "label: "+label+", key: "+key+
					", displayCondition: "+displayCondition+", variomeIndex : "+variomeIndex+", description : "
					+description+" showAvailableVariantValue :"+showAvailableVariantValue;
		}
	}


	/**
	 * Looks in refgene first and then ensgene; a variant with neither annotation yields an empty
	 * set.
	 */
	public Set<String> getPeptideChangePropertyValues(Variant variant, String key) {
        Set<String> valueList = new HashSet<String>();
        addPeptideChangeValues(variant, "refgene", key, valueList);
        addPeptideChangeValues(variant, "ensgene", key, valueList);
        return valueList;
    }

    private void addPeptideChangeValues(Variant variant, String geneKey,
                                        String propertyKey, Set<String> valueList) {
        GenomicAnnotation ga = (GenomicAnnotation) (Object) variant.getTypedAnnotation(geneKey, GenomicAnnotation.class);
        if (null == ga) {
            return;
        }
        for (TranscriptAnnotation ta : ga.getTranscripts()) {
			List<PeptideChange> peptideChanges =  ta.getPeptideChanges();
			// getPeptideChanges must return a non-null list here.
			if ( peptideChanges.size() > 0 ) {
				for (PeptideChange pc : peptideChanges	) {
					// A change whose reference allele equals its observed allele is skipped, but
					// only when the variant has no related variants.
					if (pc != null && pc.getRefAllele()!= null  && pc.getRefAllele().equals(pc.getObsAllele())
							&& null == variant.getRelatedVariants()) {
						continue;
					}
					// A null change is still rendered; getPeptideChangePropertyValue then uses
					// only the transcript's value.
					valueList.add(getPeptideChangePropertyValue(variant,ta, pc, propertyKey));
				}
			}
		}
	}

    /**
     * Precedence: CNV variants give an empty "lc" value; "hgvscDNA" is built by HGVSUtil;
     * "hgvsProt" comes from the change even when the transcript has a value; any other key uses
     * the transcript value and falls back to the change's value.
     */
    private String getPeptideChangePropertyValue(Variant variant,
                                                 TranscriptAnnotation ta, PeptideChange pc, String propertyKey) {
        if (variant.getTypes().contains(VariantType.CNV) && "lc".equalsIgnoreCase(propertyKey)) {
            return "";
        }
       if ("hgvscDNA".equalsIgnoreCase(propertyKey)) {
            return HGVSUtil.toHGVScDNA(variant, ta, pc);
        }
        Object value = ta.get(propertyKey);

        if (pc != null) {
            if ("hgvsProt".equals(propertyKey)) {
                return pc.toHGVS();
            }
            if (null == value) {
                value = pc.get(propertyKey);
            }
        }
        return getDisplayValue(value);
    }

    /**
     * Null becomes an empty string and collections are joined with ", "; anything else uses
     * toString.
     */
    private String getDisplayValue(Object object) {
        if (object == null) {
            return "";
        }
        else if (object instanceof Collection) {
            return getCsv((Collection<?>) object);
        }
        else {
            return object.toString();
        }
    }

    /**
     * For [A, B] the loop builds "A, B, " and the trailing two characters are cut to give "A, B".
     * An empty collection returns "" before the substring call, which would otherwise get a
     * negative end index.
     */
    private String getCsv(Collection<? extends Object> values) {
        if (values == null) {
            return "";
        }
        String csv = "";
        Iterator<? extends Object> itr = values.iterator();
        int i = 0;
        while(itr.hasNext()) {
            i++;
            csv += itr.next()+", ";
        }
        if (i == 0) {
            return "";
        }
        return csv.substring(0, csv.length() - 2);
    }


    /**
     * Drops the knowledge base's own source name, first occurrence only, from the custom source
     * names; with no knowledge base or source the names are returned as they are.
     */
    public List<String> getCustomSourceNames(AnnotationMap am,VariantKnowledgeBase vkb) {
        List<String> sourceNames = am.getCustomSourceNames();
        if (vkb != null && vkb.getSrc() != null ) {
            sourceNames.remove(vkb.getSrc().getName()) ;
            return sourceNames;
        }
        else {
            return sourceNames;
        }
    }
}
