package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.helpers.ReferenceFileHelper;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Species;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionConfigurationChoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowPresetStatus;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Static converters from persistence entities to service model objects. Role checks,
 * running-analysis checks and DAO lookups happen during conversion, so the result can depend on
 * the current user and on database state.
 */
public class EntityToServiceObject {

    private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);

    /**
     * Converts a ReferenceAssembly entity to an AnnotationSet service object.
     * 
     * @param referenceAssemblyEntity
     *            ReferenceAssembly entity
     * @param conversionOptions
     *            only the first set is used
     * @return the converted AnnotationSet
     */
    public static AnnotationSet referenceAssemblytoServiceObjectAnnotationSet(ReferenceAssembly referenceAssemblyEntity,
            Set<ConversionOptions>... conversionOptions) {

        // Only the first options set is read. With no sets passed, every part below is converted.
        Set<ConversionOptions> options = new HashSet<ConversionOptions>();
        if (null != conversionOptions && conversionOptions.length > 0)
            options = conversionOptions[0];

        AnnotationSet annotationSet = new AnnotationSet();
        if (referenceAssemblyEntity != null) {
            annotationSet.setId(referenceAssemblyEntity.getId());
            annotationSet.setName(referenceAssemblyEntity.getName());
            annotationSet.setDescription(referenceAssemblyEntity.getDescription());

            Species species = new Species();
            species.setName(referenceAssemblyEntity.getSpecies());
            annotationSet.setSpecies(species);
            annotationSet.setFactoryProvided(referenceAssemblyEntity.getFactoryProvided());
            annotationSet.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceAssemblyEntity.getCreatedOn()));
            annotationSet.setDescription(referenceAssemblyEntity.getDescription());

            String status = referenceAssemblyEntity.getStatus();
            // DELETED is matched case-insensitively. Any other value must equal an
            // AnnotationSetStatus constant name exactly. valueOf throws IllegalArgumentException
            // for an unknown name and NullPointerException for null.
            if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
                annotationSet.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
            } else {
                annotationSet.setStatus(AnnotationSetStatus.valueOf(status));
            }

            // The creator is converted whenever the option allows it. The updater is converted
            // only when it is also non-null.
            if (!options.contains(ConversionOptions.IGNORE_USER_CONVERSION)) {
                annotationSet.setCreatedBy(getModelUserById(referenceAssemblyEntity.getCreatedBy()));
            }

            if (!options.contains(ConversionOptions.IGNORE_UPDATEDBY_USER_CONVERSION)) {
                if (referenceAssemblyEntity.getUpdatedBy() != null) {
                    annotationSet.setLastModifiedBy(getModelUserById(referenceAssemblyEntity.getUpdatedBy()));
                }
            }

            if (referenceAssemblyEntity.getUpdatedOn() != null)
                annotationSet.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceAssemblyEntity
                        .getUpdatedOn()));

            if (!options.contains(ConversionOptions.IGNORE_GENOME_FILE_CONVERSION)) {
                Reference reference = null;
                Set<ReferenceFile> referenceFiles = referenceAssemblyEntity.getReferenceFiles();

                if (referenceFiles != null) {
                    // Every genomic reference file found overwrites the previous one. With
                    // several, the set's iteration order decides which one the AnnotationSet
                    // keeps.
                    for (ReferenceFile referenceFile : referenceFiles) {
                        if (Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(
                                referenceFile.getFileType())) {
                            reference = referenceFiletoServiceObjectReference(referenceFile);
                            annotationSet.setReference(reference);
                        }
                    }
                }
            }

            if (!options.contains(ConversionOptions.IGNORE_ANNOTATION_SOURCE_CONVERSION)) {
                Set<AnnotationSource> entityAnnotationSources = referenceAssemblyEntity.getMappedAnnotationSources();
                Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
                for (AnnotationSource annotationSource : entityAnnotationSources) {
                    com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource serviceObjectAnnotationSource = annotationSourceToServiceObjectAnnotationSource(annotationSource);
                    // Sources that end up with a null type are left out of the AnnotationSet.
                    if (null != serviceObjectAnnotationSource.getType())
                        annotationSources.add(serviceObjectAnnotationSource);
                }
                annotationSet.setSources(annotationSources);
            }

            if (!options.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
                List<AnnotationSetAction> actions = new ArrayList<AnnotationSetAction>();
                // A DELETED assembly only gets a workflow preset status and no
                // AnnotationSetStatus. The status is then null here, so deleted sets always end up
                // with an empty action list.
                if (null != annotationSet.getStatus()) {
                    switch (annotationSet.getStatus()) {
                        // PUBLISHED sets give analyzers LOCK. They also get EDIT when the set is
                        // not factory provided. Admins get no EDIT or LOCK here, only the DELETE
                        // decided below.
                        case PUBLISHED: {
                            if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
                                if (!referenceAssemblyEntity.getFactoryProvided()) {
                                    actions.add(AnnotationSetAction.EDIT);
                                }
                                actions.add(AnnotationSetAction.LOCK);
                            }
                            // DELETE needs admin or analyzer rights and a user-created set. The
                            // running-analysis check comes last, so the helper bean is only
                            // consulted when the cheaper checks have already passed.
                            if ((com.taldetec.ionreporter.services.util.Util.isRoleAdmin() || com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
                                    && !referenceAssemblyEntity.getFactoryProvided()
                                    && !isAnalysisRunningForAnnotatonSet(referenceAssemblyEntity)) {
                                actions.add(AnnotationSetAction.DELETE);
                            }
                        }
                            break;
                        // A LOCKED set offers at most DELETE, under the same role, factory and
                        // running-analysis rules as a PUBLISHED set.
                        case LOCKED:
                            if ((com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleAdmin())
                                    && !referenceAssemblyEntity.getFactoryProvided()
                                    && !isAnalysisRunningForAnnotatonSet(referenceAssemblyEntity)) {
                                actions.add(AnnotationSetAction.DELETE);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Sorting after all adds makes the returned order independent of the order the
                // rules above add actions in.
                com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
                annotationSet.setActions(actions);
            }

            if (null != referenceAssemblyEntity.getAppVersion()) {
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Annotation Set.");
                Version version = referenceAssemblyEntity.getAppVersion();
                annotationSet.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject
                        .versionToServiceObjectApplicationVersion(version));
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Annotation Set.");
            }

        }
        return annotationSet;
    }

    private static boolean isAnalysisRunningForAnnotatonSet(ReferenceAssembly referenceAssemblyEntity) {
        // The helper is fetched from the application context on every call, not held in a field.
        AnnotationSetHelper annotationSetHelper = (AnnotationSetHelper) ApplicationContextProvider
                .getBean("annotationSetHelper");
        if (annotationSetHelper.isAnalysisRunningForAnnotationSet(referenceAssemblyEntity.getId())) {
            return true;
        } else {
            return false;
        }
    }

    public static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSourceToServiceObjectAnnotationSource(
            AnnotationSource entityAnnotationSource) {
        AnnotationSourceType annotationSourceType = null;
        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType modelAnnotationSourceType = null;
        try {
            // The type string is first read as a decision-support type and converted. If that
            // fails for any reason, it is read directly as a model type name. If that also fails,
            // the exception from the second valueOf propagates to the caller.
            annotationSourceType = AnnotationSourceType.valueOf(entityAnnotationSource.getType());
            modelAnnotationSourceType = Util.convertDesisionSupportSourceTypeToModel(annotationSourceType);
        } catch (Exception e) {
            modelAnnotationSourceType = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType
                    .valueOf(entityAnnotationSource.getType());
        }

        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource = new com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource();
        annotationSource.setType(modelAnnotationSourceType);
        annotationSource.setId(entityAnnotationSource.getId());
        String descriptiveName = entityAnnotationSource.getDescriptiveName();
        // The descriptive name is preferred. The plain name is used when it is null or empty.
        if (descriptiveName != null && !descriptiveName.isEmpty()) {
            annotationSource.setName(descriptiveName);
        } else {
            annotationSource.setName(entityAnnotationSource.getName());
        }
        // The entity status's string form must equal an AnnotationSourceStatus constant name, or
        // valueOf throws.
        annotationSource.setStatus(AnnotationSourceStatus.valueOf(entityAnnotationSource.getStatus().toString()));
        annotationSource.setVersion(entityAnnotationSource.getVersion());
        annotationSource.setFactoryProvided(entityAnnotationSource.getFactoryProvided());
        annotationSource.setDescription(entityAnnotationSource.getDescription());

        // Only the first id from the entity's reference file ids is used; any further ids are
        // ignored. With no ids, or a null or empty first id, the source gets no reference.
        Iterator<String> iteratorReferenceFile = entityAnnotationSource.getRefenceFileIds().iterator();
        if (iteratorReferenceFile.hasNext()) {
            String referenceFileId = iteratorReferenceFile.next();
            if (referenceFileId != null && !referenceFileId.isEmpty()) {
                ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
                        .getBean("referenceFileDAO");
                ReferenceFile referenceFile = null;
                try {
                    referenceFile = referenceFileDAO.getReferenceFileById(referenceFileId);
                } catch (GRDatabaseException e) {
                    // Both lookup failures are rethrown as error-code exceptions, so a source
                    // whose reference file is missing fails the whole conversion instead of being
                    // returned without a reference.
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(), logger,
                            e);
                }
                annotationSource.setReference(referenceFiletoServiceObjectReference(referenceFile));
            }
        }

        Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = entityAnnotationSource
                .getAsWorkflowApplicationTypes();
        if (asWorkflowApplicationTypes != null && !asWorkflowApplicationTypes.isEmpty()) {
            Set<ApplicationType> applicableApplicationTypes = new HashSet<ApplicationType>();

            for (ASWorkflowApplicationType asWorkflowApplicationType : asWorkflowApplicationTypes) {
                // Links with a null application type id are skipped. The set is only assigned when
                // the entity has at least one link, so a source without links keeps its default
                // value.
                if (asWorkflowApplicationType.getWorkflowApplicationTypeId() != null) {
                    try {
                        // The DAO bean is looked up again for each link inside the loop.
                        WorkflowApplicationTypeDAO workflowApplicationTypeDAO = (WorkflowApplicationTypeDAO) ApplicationContextProvider
                                .getBean("workflowApplicationTypeDAO");
                        GRWorkflowApplicationType grWorkflowApplicationType = workflowApplicationTypeDAO
                                .getWorkflowApplicationTypeById(asWorkflowApplicationType.getWorkflowApplicationTypeId());
                        applicableApplicationTypes
                                .add(grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(grWorkflowApplicationType));
                    } catch (GRDatabaseException e) {
                        // A missing application type aborts the conversion with an error-code
                        // exception; it is not skipped.
                        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
                                e);
                    } catch (GREntityNotFoundException e) {
                        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                                EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(), logger, e);
                    }
                }
            }
            annotationSource.setApplicableApplicationType(applicableApplicationTypes);
        }
        // This runs last so that, for factory-provided sources, the type from the
        // version-properties name mapping overrides the type set from the entity's type string. If
        // the name matches no mapping, the earlier type is kept.
        annotationSource = setAnnotationSourceType(annotationSource, entityAnnotationSource);
        return annotationSource;
    }

    private static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource setAnnotationSourceType(
            com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource,
            AnnotationSource entityAnnotationSource) {
        // Factory-provided sources take their type from the name mapping in the version
        // properties; user-created sources keep the type given by the entity's type string.
        if (annotationSource.isFactoryProvided()) {
            // Factory provided sources take their type from the name mapping in the version properties.
            com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType annotationSourceType = getAnnotationSourceType(entityAnnotationSource
                    .getName());
            if (null != annotationSourceType) {
                logger.info("setting annotationSourceType " + annotationSourceType);
                annotationSource.setType(annotationSourceType);
            }
        }
        return annotationSource;

    }

    public static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType getAnnotationSourceType(
            String name) {
        logger.info("start getAnnotationSourceType for " + name);
        Properties versionProperties = Util.getVersionProperties();
        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType type = null;
        // Names are read from the version properties on every call, falling back to the built-in
        // defaults. The comparison ignores case, and the first match in this order wins. A null
        // name matches nothing and yields null.
        String DRUGBANK = versionProperties.getProperty("annotationsource.drugbank.name", "drugbank");
        String FIVETHOUSANDEXOMES = versionProperties.getProperty("annotationsource.fivethousandexomes.name",
                "5000exomes");
        String PHYLOP = versionProperties.getProperty("annotationsource.phylop.name", "phylop");
        String CLINVAR = versionProperties.getProperty("annotationsource.clinvar.name", "clinvar");
        String DGV = versionProperties.getProperty("annotationsource.dgv.name", "dgv");
        if (DRUGBANK.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.DRUGBANK;
        } else if (FIVETHOUSANDEXOMES.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.FIVETHOUSANDEXOMES;
        } else if (PHYLOP.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.PHYLOP;
        } else if (CLINVAR.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.CLINVAR;
        } else if (DGV.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.DGV;
        }
        logger.info("end getAnnotationSourceType for " + name + " returning type : " + type);
        return type;
    }

    /**
     * Converts a GRWorkflowApplicationType entity to an ApplicationType.
     * 
     * @param grWorkflowApplicationTypeEntity
     *            GRWorkflowApplicationType entity
     * @return the matching ApplicationType
     */
    public static ApplicationType grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(
            GRWorkflowApplicationType grWorkflowApplicationTypeEntity) {
        // The entity's application type must equal an ApplicationType constant name exactly, or
        // valueOf throws.
        com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType applicationType = ApplicationType
                .valueOf(grWorkflowApplicationTypeEntity.getApplicationType());
        return applicationType;
    }

    /**
     * Converts a variant type value to a VariantTypeDetection.
     * 
     * @param variantTypeDetectionEntity
     *            variant type value
     * @return the matching VariantTypeDetection, or null if none matches
     */
    public static VariantTypeDetection variantTypeDetectiontoServiceObjectVariantTypeDetection(
            String variantTypeDetectionEntity) {
        // The match ignores case. Any value other than the germline or somatic constant yields
        // null, and a null argument throws NullPointerException.
        if (variantTypeDetectionEntity.equalsIgnoreCase(Constants.VariantType.GERMLINE_CELLS.getValue())) {
            return VariantTypeDetection.GERMLINE_CELLS;
        } else if (variantTypeDetectionEntity.equalsIgnoreCase(Constants.VariantType.SOMATIC_CELLS.getValue()))
            return VariantTypeDetection.SOMATIC_CELLS;
        else
            return null;
    }

    /**
     * Converts a GRWorkflowSampleRelation entity to a SpecimenGroupType.
     * 
     * @param grWorkflowSampleRelationEntity
     *            GRWorkflowSampleRelation entity
     * @return the matching SpecimenGroupType
     */
    public static SpecimenGroupType grWorkflowSampleRelationtoWorkflowSpecimenGroupType(
            GRWorkflowSampleRelation grWorkflowSampleRelationEntity) {
        return getSpecimenGroupType(grWorkflowSampleRelationEntity.getRelation());
    }

    /**
     * Converts a ReferenceFile entity to a TargetRegion service object.
     * 
     * @param referenceFileEntity
     *            ReferenceFile entity
     * @return the converted TargetRegion
     */
    public static TargetRegion referenceFiletoServiceObjectTargetRegion(ReferenceFile referenceFileEntity) {
        TargetRegion targetRegion = new TargetRegion();
        if (referenceFileEntity != null) {
            // The id comes from getReferenceFileId, and the type comes from the file's technology.
            targetRegion.setId(referenceFileEntity.getReferenceFileId());
            targetRegion.setName(referenceFileEntity.getName());
            targetRegion.setType(getTargetRegionType(referenceFileEntity.getTechnology()));
            targetRegion.setAmpliseqId(referenceFileEntity.getIadNo());
            targetRegion.setCreatedBy(getModelUserById(referenceFileEntity.getCreatedBy()));
            targetRegion.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFileEntity.getCreatedOn()));
            targetRegion.setConfigurationChoices(getTargetRegionConfigurationChoice(referenceFileEntity));

            String updatedBy = referenceFileEntity.getUpdatedBy();
            // An empty updater id is treated like a missing one.
            if (updatedBy != null && !updatedBy.isEmpty()) {
                targetRegion.setLastModifiedBy(getModelUserById(updatedBy));
            }
            Date lastModifiedDate = referenceFileEntity.getUpdatedOn();
            if (lastModifiedDate != null) {
                targetRegion.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(lastModifiedDate));
            }
            if (null != referenceFileEntity.getAppVersion()) {
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Target Region.");
                Version version = referenceFileEntity.getAppVersion();
                targetRegion.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject
                        .versionToServiceObjectApplicationVersion(version));
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Target Region.");
            }

            targetRegion.setFactoryProvided(referenceFileEntity.getFactoryProvided());
            // Actions are computed before the DELETED check below. A deleted file's status is
            // neither VALID nor LOCKED, so it gets no actions.
            List<TargetRegionAction> actions = getAllowedActionsForTargetRegion(referenceFileEntity);
            com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
            targetRegion.setActions(actions);

            String status = referenceFileEntity.getStatus();
            if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
                targetRegion.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
            }
        }
        return targetRegion;
    }

    private static List<TargetRegionConfigurationChoice> getTargetRegionConfigurationChoice(ReferenceFile referenceFileEntity) {
        logger.info("Inside getTargetRegionConfigurationChoice");
        Set<String> configurationChoice = referenceFileEntity.getConfigurationChoice();
        List<TargetRegionConfigurationChoice> configurationChoices = new ArrayList<TargetRegionConfigurationChoice>();
        // The result is never null. A null or empty choice set gives an empty list, and each
        // choice string becomes one entry, named after it.
        if (configurationChoice != null && !configurationChoice.isEmpty()) {
            for (String choice : configurationChoice) {
                TargetRegionConfigurationChoice targetRegionConfigurationChoice = new TargetRegionConfigurationChoice();
                targetRegionConfigurationChoice.setName(choice);
                configurationChoices.add(targetRegionConfigurationChoice);
            }
        }
        logger.info("Exiting getTargetRegionConfigurationChoice");
        return configurationChoices;
    }

    private static List<TargetRegionAction> getAllowedActionsForTargetRegion(ReferenceFile referenceEntity) {
        List<TargetRegionAction> actions = new ArrayList<TargetRegionAction>();
        if (null != referenceEntity) {
            logger.info("start getAllowedActionsForTargetRegion " + referenceEntity.getFilePath() + " :: "
                    + referenceEntity.getStatus());
            // Only VALID or LOCKED files offer actions. getStatus must be non-null here, or
            // equalsIgnoreCase throws.
            if (referenceEntity.getStatus().equalsIgnoreCase(Constants.IRFileStatus.VALID.getValue())
                    || referenceEntity.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
                    actions.add(TargetRegionAction.DOWNLOAD);
                    // A null factory flag counts as factory provided, so DELETE is not offered.
                    // The running-analysis lookup comes last so that it only happens when the
                    // other conditions already allow DELETE.
                    if (null != referenceEntity.getFactoryProvided() && !referenceEntity.getFactoryProvided()
                            && !isAnalysisRunningOnReferenceFile(referenceEntity)) {
                        actions.add(TargetRegionAction.DELETE);
                    }
                }
            }
        }
        logger.info("end getAllowedActionsForTargetRegion size :: " + actions.size());
        return actions;
    }

    private static boolean isAnalysisRunningOnReferenceFile(ReferenceFile referenceEntity) {
        logger.info("start isAnalysisRunningOnReferenceFile ");
        boolean flag = false;
        ReferenceFileHelper referenceFileHelper = (ReferenceFileHelper) ApplicationContextProvider
                .getBean("referenceFileHelper");
        if (referenceFileHelper.isAnalysisRunningOnReferenceFile(referenceEntity.getReferenceFileId())) {
            flag = true;
        }
        logger.info("end isAnalysisRunningOnReferenceFile :: " + flag);
        return flag;
    }

}
