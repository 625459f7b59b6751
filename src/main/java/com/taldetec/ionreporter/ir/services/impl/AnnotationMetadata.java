/*
 * Loads per-application annotation layouts from JSON files and turns them into the tab
 * classifications and annotation keys shown for a variant table. getAnnotationClassifications
 * decides which JSON groups become tabs. getAnnotationKeys walks the requested classifications,
 * matches them to groups by name and builds DescriptiveAnnotationKey objects, merging keys that
 * share a label and key name. Parsed JSON is cached per ApplicationType through getData. Custom
 * annotation sources found on the variomes are cached per container id until
 * removeCustomAnnoationsByContainerId clears them, and the custom group is extended at call time
 * with one to three generated annotations per source, depending on how many variomes the analysis
 * has.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.google.gson.Gson;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public enum AnnotationMetadata
{
    /**
     * The single enum instance means both caches below are shared by every caller in the JVM for
     * its whole lifetime.
     */
    INSTANCE ;
    
    /**
     * Parsed layout per application type. It is a plain HashMap, so it is read and written only
     * inside the synchronized getData; entries are never removed.
     */
    private Map<ApplicationType, Data> dataCache = new HashMap<ApplicationType, Data>();
    private static final Logger logger = Logger.getLogger(AnnotationMetadata.class);
    /**
     * Custom annotation sources keyed by container id, filled lazily by getAnnotationKeys and
     * emptied per container by removeCustomAnnoationsByContainerId. It is wrapped in a
     * synchronized map because the public methods that touch it are not synchronized.
     */
    private Map<String, Set<AnnotationSource>> customAnnoationSourcesMap = Collections.synchronizedMap(new HashMap<String, Set<AnnotationSource>>());
    
    // we do not want the data structure visible outside
    private class Data
    {
        /**
         * Root of a layout JSON file. Gson fills these fields by matching their names to the JSON
         * property names, so renaming a field here changes what gets parsed.
         */
        String name;
        List<Group> groups;
        
        @Override
        public String toString()
        {
            return "name: " + name + ", groups: " + groups;
        }
    }
    
    private class Group
    {
        /**
         * The name is matched exactly against a classification name in getAnnotationKeys. It is
         * compared ignoring case against the special names somatic, custom, Fusions and ocp in
         * getAnnotationClassifications.
         */
        String name;
        List<Annotation> annotations;
        
        @Override
        public String toString()
        {
            return "name: " + name + ", annotations: " + annotations;
        }
    }
    
    private class Annotation
    {
        /**
         * The label and key together identify a key: addAnnotationKey merges any annotation whose
         * pair is already in the output list.
         */
        String label;
        String key;
        /**
         * When set, the condition is compared in upper case against analysis properties and
         * annotation source type names; null means the annotation is always shown.
         */
        String displayCondition;
        /**
         * Passed as text to the key constructor. Generated custom annotations use "1" for the
         * control or father variome and "2" for the mother.
         */
        String variomeIndex;
        String description;
        
        /**
         * showAvailableVariantValue goes into the key constructor and keyLink is set directly.
         * fusionKeys is applied only when parsing showFusionValue turns fusion display on for the
         * key.
         */
        String showAvailableVariantValue;
        String showFusionValue;
        String fusionKeys;
        String keyLink;
        
        String primaryLabel;    //PS Key label
        String primaryKey;      //PS Key
        
        @Override
        public String toString()
        {
            return "label: " + label + ", key: " + key + 
                    ", displayCondition: " + displayCondition + 
                    ", variomeIndex : " + variomeIndex +
                    ", description : " + description +
                    " showAvailableVariantValue :" + showAvailableVariantValue +
                    " showFusionValue :" + showFusionValue + " fusionKeys : " + fusionKeys +
                    " keyLink : " + keyLink + " primaryLabel : " + primaryLabel + " primaryKey : " + primaryKey;
        }
    }
    
    /**
     * Builds the key list for the requested classifications. Classifications are visited in set
     * order, and for each one every group whose name equals the classification name is expanded. A
     * key already produced by an earlier group only gains another classification, so the first
     * group to emit a label+key pair decides that key's fields. The custom group is handled
     * separately: its custom sources are looked up or computed for containerId and turned into
     * extra annotations. Throws FileNotFoundException when the layout file for the application
     * type cannot be opened.
     */
    public List<DescriptiveAnnotationKey> getAnnotationKeys(String containerId, ApplicationType applicationType,
            SpecimenGroupType grouptype, TargetRegionType targettype, String detectiontype,
            Set<AnnotationClassification> classifications, Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources, Set<String> analysisProperties, List<Variome> variomes, Map<Integer, String> sampleNames)
    throws FileNotFoundException
    {
        List<DescriptiveAnnotationKey> keys = new ArrayList<DescriptiveAnnotationKey>();
        Data data = getData(applicationType);
        List<Group> groups = data.groups;
        for (AnnotationClassification classification : classifications) {
            for (Group group : groups) {
                String groupName = group.name;
                if (groupName != null && groupName.equals(classification.getName())) {
                    
                    if (groupName.equalsIgnoreCase("custom"))
                    {
                        //add custom annoation into / remove from custom tab.
                        Set<AnnotationSource> customAnnotationsSources = getCustomAnnoationSourcesByContainerId(containerId);
                        // On the first call for a container the sources are computed from the
                        // variomes and stored. A null result is stored too, but because lookup
                        // then returns null again, it is recomputed on each later call.
                        if(null == customAnnotationsSources)
                        {
                            customAnnotationsSources = this.getCustomAnnotationsSources(variomes);
                            customAnnoationSourcesMap.put(containerId, customAnnotationsSources);
                        }
                    
                        // Custom annotations are rebuilt on every call, even when the sources come
                        // from the cache, because their shape depends on the current variome
                        // count.
                        List<Annotation> customAnnotations = this.getCustomAnnotations(customAnnotationsSources, variomes);
                        List<Annotation> groupAnnotations = group.annotations;
                        if( (null != customAnnotations) && (customAnnotations.size() > 0) )
                        {
                            Util.logVariantReivewInfo(logger, "===================Adding custom annotations to custom group.==============" );
                            // The fresh custom annotations go after the JSON-defined ones in a
                            // copy of the shared list, so they are processed last and cannot displace an
                            // existing label+key pair.
                            groupAnnotations = new ArrayList<Annotation>(group.annotations);
                            groupAnnotations.addAll(customAnnotations);
                        }
                        
                        // With no custom annotations the group's own list is used unchanged.
                        addAnnotationKeys(groupAnnotations, annotationSources, analysisProperties, keys, classification, sampleNames);
                    }
                    else
                    {
                        addAnnotationKeys(group.annotations, annotationSources, analysisProperties, keys, classification, sampleNames);
                    }
                }
            }
        }
        return keys;
    }
    
    /**
     * Concatenates the generated annotations of each custom source in set iteration order. Returns
     * null rather than an empty list when there are no sources, so the caller checks for both.
     */
    private List<Annotation> getCustomAnnotations(Set<AnnotationSource> customAnnotationsSources, List<Variome> variomes)
    {
        if( (null != customAnnotationsSources) && (customAnnotationsSources.size() > 0))
        {
            List<Annotation> annotations = new ArrayList<Annotation>();
            for(AnnotationSource annotationSource: customAnnotationsSources)
            {
                List<Annotation> customAnnotations = this.getCustomAnnotatiosBySource(annotationSource, variomes);
                if( (null != customAnnotations) && (customAnnotations.size() > 0))
                {
                    annotations.addAll(customAnnotations);
                }
            }
            return annotations;
        }
        return null;
    }
    
    /**
     * Generates annotations for one custom source based on the variome count: one for a single
     * sample, sample plus control for two, and self, father and mother for three. Any other count
     * yields an empty list, and a null source or a null or empty variome list yields null. For a
     * source named X with two variomes the result is X/X plus "Control X"/"X.control" with
     * variomeIndex 1.
     */
    private List<Annotation> getCustomAnnotatiosBySource(AnnotationSource annotationSource, List<Variome> variomes)
    {
        if((null != annotationSource) && (null != variomes) && (variomes.size() > 0)) {
            List<Annotation> annotations = new ArrayList<Annotation>();
            
            if(variomes.size() == 1)
            {
                Util.logVariantReivewInfo(logger, "Custom annotation for single variome." );
                Annotation annotation = new Annotation();
                annotation.label = annotationSource.getName();
                annotation.key = annotationSource.getName();
                annotations.add(annotation);
            }
            else if(variomes.size() == 2)
            {
                Util.logVariantReivewInfo(logger, "Custom annotation for PS workflow." );
                Annotation sampleAnnotation = new Annotation();
                sampleAnnotation.label = annotationSource.getName();
                sampleAnnotation.key = annotationSource.getName();
                
                Annotation controlAnnotation = new Annotation();
                controlAnnotation.label = "Control " + annotationSource.getName();
                controlAnnotation.key = annotationSource.getName() + ".control";
                controlAnnotation.variomeIndex = "1";
                // The control entry carries a display condition, so addAnnotationKeys keeps it
                // only when PAIRED is an analysis property or an annotation source of that type is
                // present.
                controlAnnotation.displayCondition = "paired";
                
                annotations.add(sampleAnnotation);
                annotations.add(controlAnnotation);
            }
            else if(variomes.size() == 3)
            {
                Util.logVariantReivewInfo(logger, "Custom annotation for Trio workflow." );
                Annotation selfAnnotation = new Annotation();
                selfAnnotation.label = annotationSource.getName();
                selfAnnotation.key = annotationSource.getName();
                
                Annotation fatherAnnotation = new Annotation();
                fatherAnnotation.label = "Father " + annotationSource.getName();
                fatherAnnotation.key = annotationSource.getName() + ".father";
                fatherAnnotation.variomeIndex = "1";
                // The father and mother entries are likewise kept only when TRIO is an analysis
                // property or a matching source type is present.
                fatherAnnotation.displayCondition = "trio";
                
                Annotation motherAnnotation = new Annotation();
                motherAnnotation.label = "Mother " + annotationSource.getName();
                motherAnnotation.key = annotationSource.getName() + ".mother";
                motherAnnotation.variomeIndex = "2";
                motherAnnotation.displayCondition = "trio";
                
                annotations.add(selfAnnotation);
                annotations.add(fatherAnnotation);
                annotations.add(motherAnnotation);
            }
            return annotations;
        }
        return null;
    }
    
    /**
     * Decides whether the somatic group becomes a tab. Paired tumor/normal always qualifies. A
     * SINGLE group with DNA qualifies only when detectiontype equals "somatic" ignoring case.
     * ANNOTATE_VARIANTS qualifies for any other non-null group type. A null group type gives
     * false, and the remaining combinations are logged and give false.
     */
    private boolean isSomatic(Group group, ApplicationType applicationType, SpecimenGroupType grouptype, TargetRegionType targettype, String detectiontype)
    {
        boolean isSomatic = false;
        if (grouptype != null) {
            Util.logVariantReivewInfo(logger, "Checking which classifications to use for group type " + grouptype + " and targettype " + targettype + ", detectiontype=" + detectiontype);
            if (grouptype == SpecimenGroupType.PAIRED_TUMOR_NORMAL) {
                isSomatic = true;
            }
            else if (grouptype == SpecimenGroupType.SINGLE && applicationType == ApplicationType.DNA) {
                if ((detectiontype != null && detectiontype.equalsIgnoreCase("somatic"))) {
                    isSomatic = true;
                }
            }
            else if (applicationType == ApplicationType.ANNOTATE_VARIANTS) {
                isSomatic = true;
            }
            else {
                Util.logVariantReivewInfo(logger, "Somatic should only be for single sample somatic and paired tumor normal, but got app " + applicationType + ", group " + grouptype + " target " + targettype);
            }
        }
        return isSomatic;
    }
    
    /**
     * The Fusions tab is shown only for DNA_RNA or RNA applications whose group type is
     * SINGLE_RNA_FUSION or DNA_RNA_FUSION. A null application or group type gives false.
     */
    private boolean isRNA(ApplicationType applicationType, SpecimenGroupType grouptype)
    {
        if (null != applicationType 
                && (applicationType.equals(ApplicationType.DNA_RNA) || applicationType.equals(ApplicationType.RNA)) 
                && grouptype != null) {
            Util.logVariantReivewInfo(logger, "Checking which classifications to use for group type " + grouptype);
            if (grouptype == SpecimenGroupType.SINGLE_RNA_FUSION || grouptype == SpecimenGroupType.DNA_RNA_FUSION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces one classification per layout group, in file order. Four special groups are
     * filtered: somatic via isSomatic, custom only when customAnnotationsSources is non-empty,
     * Fusions via isRNA, and ocp only when analysisProperties holds the Oncomine annotations
     * property. Every other group is always included. Group names are dereferenced directly, so
     * each group in the JSON needs a name, and analysisProperties must be non-null if the layout
     * has an ocp group.
     */
    public List<AnnotationClassification> getAnnotationClassifications(ApplicationType applicationType, SpecimenGroupType grouptype, TargetRegionType targettype, String detectiontype,
            Set<AnnotationSource> customAnnotationsSources, Set<String> analysisProperties)
    throws FileNotFoundException
    {
        List<AnnotationClassification> classifications = new ArrayList<AnnotationClassification>();
        Data data = getData(applicationType);
        List<Group> groups = data.groups;
        for (Group group : groups) {
            if (group.name.equalsIgnoreCase("somatic")) {
                boolean isSomatic = isSomatic(group, applicationType, grouptype, targettype, detectiontype);
                if (isSomatic)
                {
                    AnnotationClassification classification = new AnnotationClassification();
                    classification.setName(group.name);
                    classifications.add(classification);
                }
            }
            else if (group.name.equalsIgnoreCase("custom"))
            {
                if((null != customAnnotationsSources) && (customAnnotationsSources.size() > 0))
                {
                    Util.logVariantReivewInfo(logger, "Adding custom tab for custom annotations." );
                    AnnotationClassification classification = new AnnotationClassification();
                    classification.setName(group.name);
                    classifications.add(classification);
                }
            }
            else if (group.name.equalsIgnoreCase("Fusions"))
            {
                boolean isRNA = isRNA(applicationType, grouptype);
                if (isRNA)
                {
                    AnnotationClassification classification = new AnnotationClassification();
                    classification.setName(group.name);
                    classifications.add(classification);
                }
            }
                
            else if (group.name.equalsIgnoreCase("ocp"))
            {
                boolean isOCP = analysisProperties.contains(SConstants.VariomeProperties.ONCOMINE_ANNOTATIONS.getValue());
                if (isOCP) {
                    AnnotationClassification classification = new AnnotationClassification();
                    classification.setName(group.name);
                    classifications.add(classification);
                }
            }
            else {
                AnnotationClassification classification = new AnnotationClassification();
                classification.setName(group.name);
                classifications.add(classification);
            }
        }
        return classifications;
    }
    
    
    
    /**
     * Filters a group's annotations by display condition and adds the survivors through
     * addAnnotationKey. An annotation with no condition is always added. Otherwise it is added if
     * the upper-cased condition is among analysisProperties, or failing that if some annotation
     * source has a type whose name equals it; in that case the source is attached to the key. Null
     * list entries are skipped.
     */
    private void addAnnotationKeys(List<Annotation> annotations,
            Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources, Set<String> analysisProperties,
            List<DescriptiveAnnotationKey> keys, AnnotationClassification classification, Map<Integer, String> sampleNames)
    {
        for (Annotation annotation : annotations)
        {
            if (annotation == null)
            {
                continue;
            }
            if (annotation.displayCondition == null)
            {
                addAnnotationKey(annotation, keys, classification, null, sampleNames);
            }
            else
            {
                // analysis properties are stored upper case
                if( analysisProperties.contains(annotation.displayCondition.toUpperCase()) )
                {
                    Util.logVariantReivewInfo(logger, "Display condition satisfied for ::" + annotation.key);
                    addAnnotationKey(annotation, keys, classification, null, sampleNames);
                }
                else
                {
                    // In this fallback the condition names a source type present in the container,
                    // and only the first matching source is used.
                    com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource keyAnnotationSource = this.getAnnoationSource(annotationSources, annotation);
                    if(null != keyAnnotationSource)
                    {
                        Util.logVariantReivewInfo(logger, "Adding key only if annotation source is present in container as per display condition "
                                  + " for key :." + annotation.key );
                        addAnnotationKey(annotation, keys, classification, keyAnnotationSource, sampleNames);
                    }
                }
            }
        }
    }
    
    /**
     * Adds a key for the annotation. If a key with the same label and key name is already in keys,
     * it only adds this classification to that key, leaving its other fields as first set. A new
     * key is an Oncomine or plain key from getAnnotationKeyImpl. It gets its specimen name from
     * sampleNames by the key's variome index and takes over description, link, primary key fields
     * and the source, which is null when the annotation was matched through an analysis property.
     */
    private void addAnnotationKey(Annotation annotation, List<DescriptiveAnnotationKey> keys, AnnotationClassification classification, com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource, Map<Integer, String> sampleNames)
    {
        
        String displayString = annotation.label;
        String keyName = annotation.key;
        String variomeIndex     = annotation.variomeIndex;
        String description      = annotation.description;
        String showNonPrimaryVariomeValue = annotation.showAvailableVariantValue;
        String showFusionValue  = annotation.showFusionValue;
        String fusionKeys       = annotation.fusionKeys; //comma separated
        String keyLink          = annotation.keyLink;
        
        String primaryKey = annotation.primaryKey;
        String primaryLabel = annotation.primaryLabel;
        
        boolean foundExisting = false;
        
        DescriptiveAnnotationKey annotationKey = getAnnotationKey(displayString, keyName, keys);
        
        if( null != annotationKey)
        {
            foundExisting = true;
        }
        
        if (foundExisting)
        {
            // an existing key only gets the additional classification
            if (annotationKey instanceof AnnotationKeyImpl)
            {
                AnnotationKeyImpl annotationKeyImpl = (AnnotationKeyImpl) annotationKey;
                annotationKeyImpl.addClassification(classification);
            }
            
        }
        else {
            AnnotationKeyImpl annotationKeyImpl = getAnnotationKeyImpl(displayString, keyName, variomeIndex,showNonPrimaryVariomeValue);
            int index  = annotationKeyImpl.getVariomeIndex();
            String sampleName = getSampleName(sampleNames, index, primaryKey, primaryLabel);
            
            annotationKeyImpl.setSource(annotationSource);
            annotationKeyImpl.addClassification(classification);
            annotationKeyImpl.setDescription(description);
            annotationKeyImpl.setKeyLink(keyLink);
            annotationKeyImpl.setSpecimenName(sampleName);
            
            annotationKeyImpl.setPrimaryKey(primaryKey);
            annotationKeyImpl.setPrimaryLabel(primaryLabel);
            
            // Fusion settings are touched only when the annotation supplies showFusionValue, and
            // fusion keys are parsed only if that value enables fusion display.
            if (null != showFusionValue)
            {
                annotationKeyImpl.parseShowFusionValue(showFusionValue);
                if( annotationKeyImpl.isShowFusionValue() )
                {
                    annotationKeyImpl.setFusionKeys(fusionKeys);
                    annotationKeyImpl.parseFusionKeys();
                }
            }
            keys.add(annotationKeyImpl);
            Util.logVariantReivewInfo(logger, "Adding key for " + keyName + " classification " + classification.getName());
        }
    }
    
    /**
     * Looks up the specimen name for a key's variome index. For a key with both primaryKey and
     * primaryLabel and index 0, the name at index 1 is returned instead: with sampleNames {0: A,
     * 1: B} such a key shows B, while a plain key at index 0 shows A. All other keys use their own
     * index, and a missing entry yields null.
     */
    private String getSampleName(Map<Integer, String> sampleNames, int index, String primaryKey, String primaryLabel)
    {
        if ( (null != primaryKey) && (null != primaryLabel))
        {
            if( index == 0)
            {
                Util.logVariantReivewInfo(logger, "Normal Key found. Returning normal sample name");
                return sampleNames.get(index+1);
            }
            else
            {
                return sampleNames.get(index);
            }
        }
        return sampleNames.get(index);
    }
    
    /**
     * Linear search for the first key whose displayable string and key name both equal the given
     * ones, or null if there is none. displayString and keyName must be non-null because equals is
     * called on them.
     */
    private DescriptiveAnnotationKey getAnnotationKey(String displayString, String keyName, List<DescriptiveAnnotationKey> keys)
    {
        if(null != keys)
        {
            for(DescriptiveAnnotationKey key: keys)
            {
                if( displayString.equals(key.getAsDisplayableString()) && 
                        keyName.equals(key.getKeyName()) )
                {
                    return key;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first source, in set iteration order, whose type name equals the annotation's
     * display condition in upper case. Sources with no type are ignored. It is called only when
     * displayCondition is non-null.
     */
    private com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource getAnnoationSource(Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources, Annotation annotation)
    {
        if(null != annotationSources)
        {
            for(com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource : annotationSources)
            {
                AnnotationSourceType annotationSourceType = annotationSource.getType();
                if((null != annotationSourceType) &&
                        annotationSourceType.toString().equals(annotation.displayCondition.toUpperCase()))
                {
                    Util.logVariantReivewInfo(logger, "Annotation source type is : " + annotationSourceType.toString());
                    return annotationSource;
                }
            }
        }
        return null;
    }
    
    /**
     * Two key names, compared ignoring case, get an OncomineAnnotationKeyImpl tagged with the
     * matching Oncomine key; every other name gets a plain AnnotationKeyImpl. For example
     * "A.ONCOMINE.CLASS" yields an Oncomine key marked ONCOMINE_CLASS.
     */
    private AnnotationKeyImpl getAnnotationKeyImpl(String displayString, String keyName, String variomeIndex, String showNonPrimaryVariomeValue) {
        if (keyName.equalsIgnoreCase("a.Oncomine.type") ) {
            OncomineAnnotationKeyImpl oncomineAnnotationKeyImpl = new OncomineAnnotationKeyImpl(displayString, keyName,  variomeIndex, showNonPrimaryVariomeValue);
            oncomineAnnotationKeyImpl.setOncomineKey(OncomineAnnotationKey.OncomineKey.ONCOMINE_TYPE);
            return oncomineAnnotationKeyImpl;
        }
        
        if (keyName.equalsIgnoreCase("a.Oncomine.class")) {
            OncomineAnnotationKeyImpl oncomineAnnotationKeyImpl = new OncomineAnnotationKeyImpl(displayString, keyName,  variomeIndex, showNonPrimaryVariomeValue);
            oncomineAnnotationKeyImpl.setOncomineKey(OncomineAnnotationKey.OncomineKey.ONCOMINE_CLASS);
            return oncomineAnnotationKeyImpl;
        }
        
        AnnotationKeyImpl annotationKeyImpl = new AnnotationKeyImpl(displayString, keyName,  variomeIndex, showNonPrimaryVariomeValue);
        return annotationKeyImpl;
    }
    
    /**
     * Returns the parsed layout for an application type, reading the file only on the first
     * request. Synchronized so that concurrent first requests read the file once and the HashMap
     * is never used by two threads at once. If opening the file fails, nothing is cached and the
     * exception propagates, so the next call retries.
     */
    public synchronized Data getData(ApplicationType applicationType) throws FileNotFoundException {
        Data data = dataCache.get(applicationType);
        if (data == null) {
            Util.logVariantReivewInfo(logger, "Reading json file");
            data = readJson(applicationType);
            dataCache.put(applicationType, data);
            Util.logVariantReivewInfo(logger, "Json file reading completed");
        }
        return data;
    }
    
    /**
     * Maps the application type to a file name, with DNA_RNA and any unlisted type falling back to
     * dna.json, and resolves it under BIOSCOPEROOT_VERSION_PATH/server. Gson parses the whole file
     * into Data. The reader is closed in finally even if parsing throws, while a missing file
     * throws FileNotFoundException before any reader exists.
     */
    private Data readJson(ApplicationType applicationType) throws FileNotFoundException {
        // find the json file based on application type;
        String fileName = "";
        switch (applicationType) {
        case ANEUPLOIDY: 
            fileName = "aneuploidy.json";
            break;
        case ANNOTATE_VARIANTS: 
            fileName = "annotate.json";
            break;
        case DNA:
            fileName = "dna.json";
            break;
        case DNA_RNA:
            fileName = "dna.json";  //use dna json for dna_rna
            break;
        case RNA:
            fileName = "rna.json";
            break;
            default:
                fileName = "dna.json";
                
        }
        fileName = VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + "server" + File.separator +  fileName;
        FileReader reader = new FileReader(fileName);
        Data data;
        try {
            data = (new Gson()).fromJson(reader, Data.class);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return data;
    }
    
    /**
     * Collects the union of custom annotation sources over all variomes. The HashSet drops
     * duplicates by AnnotationSource equality, so a source carried by both variomes of a pair
     * appears once. Returns null for a null or empty variome list and, after logging, for any
     * exception.
     */
    public Set<AnnotationSource> getCustomAnnotationsSources(List<Variome> variomes)
    {
        try {
            if( (null != variomes) && (variomes.size() > 0))
            {
                Set<AnnotationSource> annotationSources  = new HashSet<AnnotationSource>();
                for(Variome variome: variomes)
                {
                    List<AnnotationSource> customAnnotationSources = variome.getCustomAnnotationSources();
                    if( (null != customAnnotationSources) && (customAnnotationSources.size() > 0))
                    {
                        annotationSources.addAll(customAnnotationSources);
                    }
                }
                return annotationSources;
            }
        } catch (Exception ex) {
            logger.error("Failed to get custom annotation source with exception ", ex);
        }
        return null;
    }
    
    /**
     * Returns the names of custom sources, preferring the container's cached set when it is
     * non-empty. Otherwise the names are read straight from the variomes without filling the
     * cache. Never returns null: on an exception the names collected so far are returned after
     * logging.
     */
    public Set<String> getCustomAnnotationsSourcesNames(List<Variome> variomes, String containerId)
    {
        Set<String> annotationSourcesNames  = new HashSet<String>();
        try {
            Set<AnnotationSource> customAnnotationSourcesByContainer = getCustomAnnoationSourcesByContainerId(containerId);
            if( (null != customAnnotationSourcesByContainer) && (customAnnotationSourcesByContainer.size() > 0))
            {
                for(AnnotationSource annotationSource: customAnnotationSourcesByContainer)
                {
                    annotationSourcesNames.add(annotationSource.getName());
                }
                Util.logVariantReivewInfo(logger, "Returning custom annotation source name from Cache." );
                return annotationSourcesNames;
            }
            
            if( (null != variomes) && (variomes.size() > 0) )
            {
                for(Variome variome: variomes)
                {
                    List<AnnotationSource> customAnnotationSources = variome.getCustomAnnotationSources();
                    if( (null != customAnnotationSources) && (customAnnotationSources.size() > 0))
                    {
                        for(AnnotationSource annotationSource: customAnnotationSources)
                        {
                            annotationSourcesNames.add(annotationSource.getName());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("Failed to get custom annotation source name with exception ", ex);
        }
        return annotationSourcesNames;
    }
    
    /**
     * Returns the cached set for the container, or null when none is stored; a stored null is
     * returned as null as well.
     */
    public Set<AnnotationSource> getCustomAnnoationSourcesByContainerId(String containerId)
    {
        if( customAnnoationSourcesMap.containsKey(containerId))
        {
            return customAnnoationSourcesMap.get(containerId);
        }
        return null;
    }
    
    /**
     * Drops the container's cached sources so that the next getAnnotationKeys call for it
     * recomputes them from the variomes.
     */
    public void removeCustomAnnoationsByContainerId(String containerId)
    {
        if(customAnnoationSourcesMap.containsKey(containerId))
        {
            customAnnoationSourcesMap.remove(containerId);
        }
    }
}
