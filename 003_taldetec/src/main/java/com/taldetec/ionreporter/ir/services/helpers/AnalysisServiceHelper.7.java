package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.impl.AnnotationMetadata;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.webservices.helper.util.MetagenomicsIOFileFilter;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants.ContainerRelationshipTypes;
import com.taldetec.ngs.common.Constants.SpecimenRelationshipTypes;
import com.taldetec.ngs.common.Constants.WorkflowApplicationType;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.Workflow;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Relationship, variome and annotation lookups shared by analysis services. Specimens are placed
 * into numbered slots: 0 for self, tumor, sample or DNA, 1 for father or control, and 2 for
 * mother.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

    @Autowired
    private ContainerDAO containerDAO;

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    private BatchAnalysesServiceHelper batchAnalysesServiceHelper;

    @Autowired
    private VariomeWrapper variomeWrapper;

    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    /**
     * Appends one container relationship type to relationshipType and adds one specimen
     * relationship per sample to relations, in the set's iteration order. Both are output
     * arguments, and relationshipType must be empty on entry for the SELF check below to hold.
     */
    public void setRelations(Analysis analysis, List<String> relations,
            GRWorkflow workflow, Map<String, String> analysisStatusMap,
            Set<Specimen> containerSamples, StringBuffer relationshipType) {
        logger.info("start setRelations ");

        Boolean isCNVBaseline = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.CNV_BASELINE.getValue());
        Boolean isMetagenomics = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.METAGENOMICS.getValue());
        Boolean isPairedSample = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue());
        Boolean isTumorNormal = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue());
        Boolean isGDS = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue());
        Boolean isDNARNA = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue());
        Boolean isRNA = workflow.getApplicationType().equalsIgnoreCase(
                WorkflowApplicationType.ONCOMINE_RNA_FUSION.getValue());

        /****Container relationship type is chosen from the workflow application type****/
        if (isPairedSample) {
            //1. Paired Sources
            relationshipType.append(ContainerRelationshipTypes.SAMPLE_CONTROL.getValue());
        } else if (isTumorNormal) {
            relationshipType.append(ContainerRelationshipTypes.TUMOR_NORMAL.getValue());
        } else if (isGDS) {
            relationshipType.append(ContainerRelationshipTypes.TRIO.getValue());
        } else if (!isCNVBaseline && !isMetagenomics) {
            if (isDNARNA) {
                relationshipType.append(ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue());
            } else if (isRNA) {
                relationshipType.append(ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue());
            } else {
                relationshipType.append(ContainerRelationshipTypes.SELF.getValue());
            }
        } else {
            relationshipType.append(ContainerRelationshipTypes.MULTI.getValue());
        }

        for (Specimen sample : containerSamples) {
            String relationshipString = null;
            // Without an analysis, no per-specimen lookup is made and each sample is marked NONE.
            if (analysis == null) {
                relationshipString = SpecimenRelationshipTypes.NONE.getValue();
            } else {
                relationshipString = getRelationShipString(analysis, sample);
            }
            // This compares the whole buffer, so it only matches when the caller passed an empty
            // buffer. For a SELF container, every sample is forced to SELF, even when there is no
            // analysis.
            if (relationshipType.toString().equals(ContainerRelationshipTypes.SELF.getValue())) {
                relationshipString = SpecimenRelationshipTypes.SELF.getValue();
            }
            relations.add(relationshipString);

        }
        logger.info("end setRelations");

    }

    /**
     * Recurses into every accepted subdirectory and adds only plain files, so directories never
     * enter the list. A null filter adds nothing.
     */
    private void addFilesWithFilter(MetagenomicsIOFileFilter filter, List<File> files,
            File file) {

        if (null != filter) {
            File[] filterFiles = file.listFiles(filter);
            for (File filterFile : filterFiles) {
                if (filterFile.isDirectory()) {
                    addFilesWithFilter(filter, files, filterFile);
                } else {
                    files.add(filterFile);
                }
            }
        }
    }

    /**
     * method returns List of variomes.
     * 
     * @param container
     * @return
     */
    public List<Variome> getVariomes(Container container) {
        // Slot numbers fix each variome's position in the returned list.
        List<Variome> variomes = null;
        Map<Integer, Variome> variomeMap = new HashMap<Integer, Variome>();
        // 0 - self
        // 1- control or father
        // 2 - mother
        if (null != container) {
            variomes = new ArrayList<Variome>();
            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
                for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                    AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                    if (null != analysisSpecimenPK) {
                        String specimenId = analysisSpecimenPK.getSpecimenId();
                        String relationship =
                                EntityToServiceObject.getRelationship(container.getId(), specimenId);
                        logger.info("Relationship is " + relationship);
                        // Normal and RNA specimens are excluded before any variome is loaded. A
                        // null relationship is also skipped, so such a specimen causes no lookup
                        // and no error.
                        if (null != relationship
                                && (!SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
                                        .equals(relationship))) {
                            String analysisId = analysisSpecimenPK.getAnalysis().getId();
                            Variome variome = getVariome(specimenId, analysisId);
                            // Self, tumor, sample, DNA and NONE all share slot 0. Father and
                            // control both use slot 1, so a later one of these replaces an earlier
                            // one. Relationships outside these sets get no slot at all.
                            if (!SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
                                    && !SConstants.TUMOR_RELATIONSHIP_KEY.equals(relationship)
                                    && !SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(
                                            relationship)) {
                                if (SConstants.FATHER_RELATIONSHIP_KEY.equals(relationship)) {
                                    variomeMap.put(1, variome);
                                } else if (SConstants.MOTHER_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomeMap.put(2, variome);
                                } else if (SConstants.CONTROL_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomeMap.put(1, variome);
                                }
                            } else {
                                variomeMap.put(0, variome);
                            }

                        }
                    }
                }
            }
        }
        // The result is always rebuilt from the slot map, so a null container yields an empty
        // list, not null. The ArrayList created above is replaced here.
        variomes = getVariomeList(variomeMap);

        return variomes;
    }

    /**
     * get samples names
     * 
     * @param containerId
     * @return
     */
    public Map<Integer, String> getSamplesNames(String containerId) {
        // Stays null when containerId is null. Otherwise the map holds specimen names keyed by the
        // same slots as getVariomes.
        Map<Integer, String> samples = null;
        if (null != containerId) {
            Container container = null;
            try {
                container = containerDAO.getContainerById(containerId);
            } catch (GRDatabaseException ex) {
                throw Util.getErrorCodeException(
                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
                        ex);
            } catch (GREntityNotFoundException ex) {

                throw Util.getErrorCodeException(
                        EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
                        ex);
            }
            samples = new HashMap<Integer, String>();
            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            String rna_specimen_name = batchAnalysesServiceHelper.getRNASpecimenName(container);
            if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
                for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                    AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                    if (null != analysisSpecimenPK) {
                        String specimenId = analysisSpecimenPK.getSpecimenId();
                        String relationship =
                                EntityToServiceObject.getRelationship(container.getId(), specimenId);
                        if (null != relationship
                                && (!SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
                                        .equals(relationship))) {

                            if (!SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
                                    && !SConstants.TUMOR_RELATIONSHIP_KEY.equals(relationship)
                                    && !SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(
                                            relationship)) {
                                // Father and control names both go to key 1, mirroring the slots
                                // used in getVariomes.
                                if (SConstants.FATHER_RELATIONSHIP_KEY.equals(relationship)) {
                                    try {
                                        Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                        samples.put(1, specimen.getName());
                                    } catch (GREntityNotFoundException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                                .getValue(), logger, e);
                                    } catch (GRDatabaseException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                                .getValue(), logger, e);
                                    }
                                } else if (SConstants.MOTHER_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    try {
                                        Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                        samples.put(2, specimen.getName());
                                    } catch (GREntityNotFoundException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                                .getValue(), logger, e);
                                    } catch (GRDatabaseException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                                .getValue(), logger, e);
                                    }
                                } else if (SConstants.CONTROL_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    try {
                                        Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                        samples.put(1, specimen.getName());
                                    } catch (GREntityNotFoundException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                                .getValue(), logger, e);
                                    } catch (GRDatabaseException e) {
                                        throw Util
                                                .getErrorCodeException(
                                                        EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                                .getValue(), logger, e);
                                    }
                                }
                            } else {
                                // For slot 0, the RNA specimen name is appended after a colon when
                                // one exists, for example "S1" with RNA "R1" gives "S1:R1".
                                try {
                                    Specimen specimen = specimenDAO.getSpecimenById(specimenId);
                                    if (null != rna_specimen_name) {
                                        samples.put(0, specimen.getName() + ":" + rna_specimen_name);
                                    } else {
                                        samples.put(0, specimen.getName());
                                    }
                                } catch (GREntityNotFoundException e) {
                                    throw Util
                                            .getErrorCodeException(
                                                    EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
                                                            .getValue(), logger, e);
                                } catch (GRDatabaseException e) {
                                    throw Util.getErrorCodeException(
                                            EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                                                    .getValue(), logger, e);
                                }
                            }
                        }
                    }
                }
            }
        }
        return samples;
    }

    /**
     * method returns List of variome ids.
     * 
     * @param container
     * @return
     */
    public List<String> getVariomeIds(Container container) {
        // Returns null for a null container. Otherwise it returns a list that may be empty.
        List<String> variomesIds = null;
        if (null != container) {
            variomesIds = new ArrayList<String>();
            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
                for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                    AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                    if (null != analysisSpecimenPK) {
                        String specimenId = analysisSpecimenPK.getSpecimenId();
                        String relationship =
                                EntityToServiceObject.getRelationship(container.getId(), specimenId);
                        if (null != relationship
                                && (!SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
                                        .equals(relationship))) {
                            String analysisId = analysisSpecimenPK.getAnalysis().getId();
                            String variomeId = getVariomeId(specimenId, analysisId);
                            // Unlike getVariomes, ids are added in the set's iteration order
                            // rather than by slot, so father, mother and control ids are not
                            // placed at fixed positions. Relationships outside the handled sets
                            // are left out.
                            if (!SConstants.SELF_RELATIONSHIP_KEY.equals(relationship)
                                    && !SConstants.TUMOR_RELATIONSHIP_KEY.equals(relationship)
                                    && !SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(
                                            relationship)
                                    && !SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(
                                            relationship)) {
                                if (SConstants.FATHER_RELATIONSHIP_KEY.equals(relationship)) {
                                    variomesIds.add(variomeId);
                                } else if (SConstants.MOTHER_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomesIds.add(variomeId);
                                } else if (SConstants.CONTROL_RELATIONSHIP_KEY
                                        .equals(relationship)) {
                                    variomesIds.add(variomeId);
                                }
                            } else {
                                variomesIds.add(variomeId);
                            }

                        }
                    }
                }
            }
        }
        return variomesIds;
    }

    /**
     * method create ArrayList of variomes
     * 
     * @param variomeMap
     * @return
     */
    private List<Variome> getVariomeList(Map<Integer, Variome> variomeMap) {
        List<Variome> variomes = new ArrayList<Variome>();
        // Slots are read as keys 0 to size minus 1, so list position equals slot number only while
        // keys are contiguous from 0. Keys {0, 1} give [self, father or control]; keys {0, 1, 2}
        // add the mother at index 2.
        for (int i = 0; i < variomeMap.size(); i++) {
            variomes.add(variomeMap.get(i));
        }
        return variomes;
    }

    /**
     * method returns variome object.
     * 
     * @param specimenId
     * @param analysisId
     * @return
     */
    public Variome getVariome(String specimenId, String analysisId) {
        logger.info("Finding variome for sample ::" + specimenId + " :: analysis " + analysisId);
        Variome variome = null;
        try {
            variome = variomeWrapper.getVariome(specimenId, analysisId);
            if (null == variome) {
                // This throw happens inside the try, so the catch below rewraps it with the
                // logger. A null result and a wrapper failure therefore both surface as
                // VARIOME_NOT_FOUND.
                throw Util.getErrorCodeException(
                        EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null,
                        null);

            }
        } catch (Exception e) {
            throw Util.getErrorCodeException(
                    EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), logger, e);
        }

        // Only a variome that was actually found gets auditing switched on before it is returned.
        variome.setAuditOn(true);

        return variome;
    }

    /**
     * Method to get analysis properties to filter annotation classifications
     * 
     * @param pluginNames
     * @param relationshipType
     * @param isCNV
     * @return
     */
    public Set<String> getAnalysisProperties(List<String> pluginNames, String relationshipType,
            boolean isCNV) {

        Set<String> analysisProperties = new HashSet<String>();
        // Matching is case-insensitive. MULTI, the fusion types and any unknown value all fall to
        // SELF, and TRIO contributes both the GDS property and TRIO itself.
        if (relationshipType.equalsIgnoreCase(ContainerRelationshipTypes.TUMOR_NORMAL.getValue())) {
            analysisProperties.add(ContainerRelationshipTypes.TUMOR_NORMAL.getValue());
        } else if (relationshipType.equalsIgnoreCase(ContainerRelationshipTypes.TRIO.getValue())) {
            analysisProperties.add(SConstants.VariomeProperties.GDS.getValue());
            analysisProperties.add(ContainerRelationshipTypes.TRIO.getValue());
        } else if (relationshipType
                .equalsIgnoreCase(ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())) {
            analysisProperties.add(ContainerRelationshipTypes.SAMPLE_CONTROL.getValue());
        } else {
            analysisProperties.add(ContainerRelationshipTypes.SELF.getValue());
        }
        if (isCNV) {
            analysisProperties.add(SConstants.VariomeProperties.CNV.getValue());
        }
        if ((null != pluginNames) && (!pluginNames.isEmpty())) {
            if (isContainsPlugin(pluginNames, SConstants.VariomeProperties.INGENUITY.getValue())) {
                analysisProperties.add(SConstants.VariomeProperties.INGENUITY.getValue());
            }

            // The Oncomine plugin maps to the ONCOMINE_ANNOTATIONS property, not to the plugin
            // name it was matched on.
            if (isContainsPlugin(pluginNames, SConstants.VariomeProperties.ONCOMINE.getValue())) {
                analysisProperties.add(SConstants.VariomeProperties.ONCOMINE_ANNOTATIONS.getValue());
            }
        }
        return analysisProperties;
    }

    /**
     * Method to check plugin name
     * 
     * @param pluginNames
     * @param plugin
     * @return
     */
    private boolean isContainsPlugin(List<String> pluginNames, String plugin) {
        // Comparison ignores case. A null plugin or a null list gives false without scanning.
        if ((null != plugin) && (null != pluginNames)) {
            for (String pluginName : pluginNames) {
                if (pluginName.equalsIgnoreCase(plugin)) {
                    logger.info("Plugin name found " + pluginName);
                    return true;
                }
            }
        }
        logger.info("No plugin found for :" + plugin);
        return false;
    }

    /**
     * The container lookup and the overload below run inside one read-only transaction, joining an
     * existing one if present.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analysis analysis) {
        Container container = null;
        try {
            // get a ref of container object.
            container = containerDAO.getContainerById(analysis.getId());
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            // A container that cannot be found by the analysis id is reported as
            // WORKFLOW_NOTFOUND.
            throw Util.getErrorCodeException(
                    EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, e);

        } catch (Exception e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
        return getAnnotationClassifications(container);
    }

    /**
     * Builds the classification set from the container's application type, sample grouping, target
     * region type, variant detection type, custom annotation sources and analysis properties.
     * Every failure is turned into an error-code exception.
     */
    public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Container container) {

        try {
            AnnotationMetadata annotationMetaData = AnnotationMetadata.INSTANCE;

            ApplicationType workflowApplicationType =
                    EntityToServiceObject
                            .grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(container
                                    .getWorkflowApplicationType());

            // 1.get workflow relation type.
            SpecimenGroupType grouptype =
                    EntityToServiceObject
                            .grWorkflowSampleRelationtoWorkflowSpecimenGroupType(container
                                    .getWorkflowSampleRelation());
            // 2.get target region type.
            TargetRegionType targettype = null;
            if (container.getReferenceFiles() != null) {
                // When several reference files map to a target region, the last non-null one
                // decides the target type.
                for (ReferenceFile ref : container.getReferenceFiles()) {
                    TargetRegion target =
                            EntityToServiceObject.referenceFiletoServiceObjectTargetRegion(ref);
                    if (target != null) {
                        targettype = target.getType();
                    }
                }
            }
            // 3.get realtionship type
            String relationshipType = container.getRelationshipType();

            // 4.construct analysis properites list
            List<Variome> variomes = getVariomes(container);
            // The analysis properties come from the variome at index 0, the self, tumor or sample
            // slot. If no specimen filled that slot, the list is empty, and the
            // IndexOutOfBoundsException here is caught below and reported as FATAL_ERROR.
            Variome variome = variomes.get(0);
            Set<String> analysisProperties =
                    getAnalysisProperties(variome.getAnnotationPluginNames(), relationshipType,
                            variome.containsCNVs());

            // 5.get custom annotations
            Set<AnnotationSource> customAnnotationsSources =
                    annotationMetaData.getCustomAnnotationsSources(variomes);

            // 6.get annotation classifications LinkedHashSet<AnnotationClassification>
            return new LinkedHashSet<AnnotationClassification>(
                    annotationMetaData.getAnnotationClassifications(workflowApplicationType,
                            grouptype, targettype, container.getVarientDetectionType(),
                            customAnnotationsSources, analysisProperties));
        } catch (FileNotFoundException e) {
            throw Util.getErrorCodeException("30014", logger, e);
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            throw Util.getErrorCodeException(
                    EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, e);

        } catch (Exception e) {
            throw Util.getErrorCodeException(
                    EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }

    /**
     * Requires a non-null analysis with an id and a workflow with an id. Otherwise it throws
     * IllegalArgumentException.
     */
    private void validateWorkflowId(Analysis analysis) {
        if (analysis == null || analysis.getId() == null) {
            throw new IllegalArgumentException(
                    "'Analysis' argument should not be NULL and its id should be set.");
        }

        com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow workflow =
                analysis.getWorkflow();
        if (workflow == null || workflow.getId() == null) {
            throw new IllegalArgumentException(
                    "Workflow in 'Analysis' argument should not be NULL and its id should be set.");
        }
    }

    public List<com.taldetec.ngs.ver.entities.Analysis> getAllAnalysisWithinContainer(
            Container container) {
        List<com.taldetec.ngs.ver.entities.Analysis> analyses =
                new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
        // One entry is added per analysis-specimen link, so an analysis linked to several
        // specimens appears once per link. Duplicates are not removed.
        for (AnalysisSpecimen as : container.getAnalysisSpecimens()) {
            analyses.add(as.getAnalysisSpecimenId().getAnalysis());
        }

        return analyses;
    }
}
