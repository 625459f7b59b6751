package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.ir.services.impl.AnnotationKeyImpl;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.model.impl.ReportedVariantDetailCommentImpl;
import com.taldetec.ionreporter.ir.services.review.VariantNote;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.SemanticAnnotationEngine;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantBySample;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

    @Autowired
    private UserDAO userDAO;
    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
    private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);

    @Autowired
    private VariantServiceHelper variantServiceHelper;

    /**
     * This builds one detail per map entry whose annotations and service variant are non-null;
     * other entries are skipped with an error log. A null analysis or a null or empty map gives an
     * empty list. The list is always sorted before it is returned.
     */
    private List<ReportedVariantDetail> getReportedVariantDetails(Analysis analysis,
            Container container,
            Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> variantDetailList,
            List<Variome> variomes,
            AnalysisReport analysisReport,
            boolean hasCNV, Set<ConversionOptions>... conversionOptions) throws GRDatabaseException, GREntityNotFoundException, Exception {
        logger.info("start getReportedVariantDetails ");
        List<ReportedVariantDetail> reportedVariantDetails = new ArrayList<ReportedVariantDetail>();
        // One rule engine is loaded per call and shared by every variant in the loop.
        SemanticAnnotationEngine semanticAnnotationEngine = loadDefaultRules();
        if (null != analysis && variantDetailList != null && !variantDetailList.isEmpty()) {
            logger.info("processing list selectedVariants " + variantDetailList.size());
            ReportedVariantDetail reportedVariantDetail = null;
            for (com.taldetec.ngs.decisionsupport.Variant dseVariant : variantDetailList.keySet()) {
                logger.info("Creating new ReportedVariantDetail");
                reportedVariantDetail = new ReportedVariantDetail();
                VariantAnnotations variantAnnotations = variantDetailList.get(dseVariant);
                if (null != variantAnnotations && null != variantAnnotations.getVariant()) {
                    logger.info("Receieved variantAnnotations from variantServiceHelper");
                    reportedVariantDetail.setLocus(this.getAnnotation(variantAnnotations.getAnnotations(), "locus"));
                    reportedVariantDetail.setGene(this.getAnnotation(variantAnnotations.getAnnotations(), "a.gene.combined"));
                    reportedVariantDetail.setExon(this.getAnnotationForDSEExon(dseVariant));
                    reportedVariantDetail.setTranscript(this.getAnnotationForDSETranscript(dseVariant));
                    reportedVariantDetail.setClassification(variantAnnotations.getVariant().getClassification());
                    // The CNV flag passed on comes from each variant, not from the hasCNV
                    // parameter.
                    reportedVariantDetail.setVariantsBySample(getVariantBySampleList(analysis, container, variomes, variantAnnotations.getVariant(), dseVariant.isCNV(), conversionOptions));
                    dseVariant.getValueOf("t");
                    Map<String, Object> variantMap = dseVariant.getIDAsMap();
                    String variantIdString = DSEToServiceObject.getVariantIdString(variantMap);
                    logger.info("Receieved variantAnnotations from variantServiceHelper" + variantIdString);
                    // The detail id comes from the variant found by id string in the variomes, not
                    // from the map key. That same variant is the source of the comments and
                    // annotations below.
                    com.taldetec.ngs.decisionsupport.Variant variant = this.getVariant(variantIdString, variomes);
                    reportedVariantDetail.setId(variant.getIDAsString());

                    // The container is dereferenced here without a null check. It must be non-null
                    // whenever analysis is non-null and the map is non-empty. Published reports
                    // take their comments and annotations from the saved report; any other stage
                    // builds them from the live variant.
                    if (Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
                        logger.info("fetching selected comments from deserialized report");
                        reportedVariantDetail.setComments(this.getReportedVariantDetailComments(analysisReport, variant));
                        logger.info("fetching selected DescriptiveAnnotations from deserialized report");
                        reportedVariantDetail.setAnnotations(this.getDescriptiveAnnotation(analysisReport, variant));
                    } else {
                        logger.info("creating comments to show on UI for preview report");
                        reportedVariantDetail.setComments(this.getReportedVariantDetailComments(variant));
                        logger.info("creating DescriptiveAnnotations to show on UI for preview report");
                        reportedVariantDetail.setAnnotations(this.getDescriptiveAnnotation(variant, variantAnnotations.getAnnotations(), semanticAnnotationEngine, variomes));
                    }

                    reportedVariantDetails.add(reportedVariantDetail);
                } else {
                    logger.error("NULL VariantDetail from variantServiceHelper");
                }
            }
            logger.info("Size of reportedVariantDetails " + reportedVariantDetails.size());
        }
        logger.info("sort reportedVariantDetails");
        com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariantDetail(reportedVariantDetails);
        logger.info("sorted successfully reportedVariantDetails");
        logger.info("end getReportedVariants " + reportedVariantDetails.size());
        return reportedVariantDetails;
    }

    private List<ReportedVariantBySample> getVariantBySampleList(Analysis analysis, Container container, List<Variome> variomes, Variant selectedVariant, boolean hasCNV, Set<ConversionOptions>... conversionOptions) {
        logger.info("start getVariantBySampleList ");
        List<ReportedVariantBySample> variantBySampleList = new ArrayList<ReportedVariantBySample>();
        if (null != analysis && null != container && null != variomes && !variomes.isEmpty() && null != selectedVariant) {
            logger.info("fetching variantAnnotations for primary variome from variantServiceHelper ");
            // Annotations are fetched once, from the first variome, which is treated as the
            // primary one. Every sample reuses this same set. Per-sample values are then told
            // apart only by the relationship suffix on the key.
            VariantAnnotations variantAnnotations = this.variantServiceHelper.getVariantAnnotations(analysis, container, variomes.get(0), selectedVariant, conversionOptions);
            for (Variome variome : variomes) {
                // The member is null when no specimen in the group has this variome's sample id.
                // An empty ReportedVariantBySample is still added in that case, so the list always
                // has one entry per variome.
                SpecimenGroupRelationship member = getSpecimenGroupRelationShip(analysis, variome.getSampleID());
                variantBySampleList.add(getReportedVariantBySample(variantAnnotations, member, hasCNV));
            }
        }
        logger.info("variantBySampleList size " + variantBySampleList.size());
        logger.info("end getVariantBySampleList ");
        return variantBySampleList;
    }

    /**
     * For CNVs the amino acid is a placeholder annotation holding the "pdf.default.string"
     * property, and the genotype is read from the "iscn" key. Otherwise the "gene.hgvsProt" and
     * "gene.hgvscDNA" keys are used. All keys get the role suffix first, so for a MOTHER member
     * the amino acid key becomes "gene.hgvsProt.mother". If member or variantAnnotations is null,
     * an empty object is returned.
     */
    private ReportedVariantBySample getReportedVariantBySample(VariantAnnotations variantAnnotations, SpecimenGroupRelationship member, boolean hasCNV) {
        ReportedVariantBySample variantBySample = new ReportedVariantBySample();
        if (null != variantAnnotations && null != member) {
            logger.info("found variantAnnotations from variantServiceHelper  ");
            String aminoAcidKey = "gene.hgvsProt";
            aminoAcidKey = getDSEAnnotationKeyName(member.getRole(), aminoAcidKey);
            if (hasCNV) {
                String genotypeKey = "iscn";
                genotypeKey = getDSEAnnotationKeyName(member.getRole(), genotypeKey);
                logger.info("variant is CNV type so setting amino acid to NA and genotype to ISCN string");
                Annotation aminoAcidAnnotation = new Annotation();
                // A fresh random id is made on every call, so the same placeholder never keeps its
                // id across calls.
                aminoAcidAnnotation.setId(String.valueOf(UUID.randomUUID()));
                List<AnnotationValue> list = new ArrayList<AnnotationValue>();
                // If the property is missing, the placeholder value is null.
                String value = VERSION_PROPERTIES.getProperty("pdf.default.string");
                AnnotationValue annotationValue = new SingleAnnotationValueImpl(value, null);
                list.add(annotationValue);
                aminoAcidAnnotation.setValues(list);
                AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(aminoAcidKey, aminoAcidKey);
                aminoAcidAnnotation.setKey(annoAnnotationKey);
                variantBySample.setAminoAcid(aminoAcidAnnotation);
                variantBySample.setGenotype(getAnnotation(variantAnnotations.getAnnotations(), genotypeKey));
            } else {
                String genotypeKey = "gene.hgvscDNA";
                genotypeKey = getDSEAnnotationKeyName(member.getRole(), genotypeKey);
                logger.info("variant is NOT CNV type so setting amino acid and genotype  to normal value");
                variantBySample.setAminoAcid(getAnnotation(variantAnnotations.getAnnotations(), aminoAcidKey));
                variantBySample.setGenotype(getAnnotation(variantAnnotations.getAnnotations(), genotypeKey));
            }
            // The specimen is non-null here, because getSpecimenGroupRelationShip only matches
            // members that have one.
            logger.info("setting SpecimenGroupRelationship properties " + member.getRole() + " " + member.getSpecimen().getName());
            variantBySample.setRelationship(member.getRole());
            variantBySample.setSampleName(member.getSpecimen().getName());
        }
        return variantBySample;
    }

    // Appends the relationship suffix that the DSE uses for annotation keys of family members.
    private String getDSEAnnotationKeyName(SpecimenGroupType.SpecimenRelationship role, String keyName) {
        if (role != null && null != keyName && !keyName.isEmpty()) {
            logger.info("Incoming relation is " + role.toString() + " ::::   incoming keyName is " + keyName);
            // Only MOTHER, FATHER and CONTROL add a suffix. Every other role returns the key
            // unchanged, and so do a null role and a null or empty key. Example: FATHER with
            // "iscn" gives "iscn.father".
            switch (role) {

                case MOTHER:
                    keyName = keyName + ".mother";
                    break;
                case FATHER:
                    keyName = keyName + ".father";
                    break;
                case CONTROL:
                    keyName = keyName + ".control";
                    break;
                default:
                    break;
            }
        }
        logger.info("DSE Annotation Key Name " + keyName);
        return keyName;
    }

    /**
     * This returns the first member whose specimen id equals specimenId, or null if none does. The
     * analysis must have a specimen group. Members with a null specimen are skipped, but a matched
     * specimen must have a non-null id.
     */
    private SpecimenGroupRelationship getSpecimenGroupRelationShip(Analysis analysis, String specimenId) {
        SpecimenGroup specimenGroup = analysis.getSpecimenGroup();
        Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();
        if (null != members) {
            for (SpecimenGroupRelationship member : members) {
                com.taldetec.ionreporter.mgc.services.model.Specimen specimen = member.getSpecimen();
                if (null != specimen && specimen.getId().equals(specimenId)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * This never returns null. The first annotation whose key name equals the key exactly is
     * returned. When none matches, a new annotation is built with a random id, one value holding
     * nulls, and the key used as both key name and display name.
     */
    private Annotation getAnnotation(Set<Annotation> annotations, String key) {
        logger.info("Finding Annotation for " + key);
        if (null != annotations) {
            for (Annotation annotation : annotations) {
                if (null != annotation.getKey() && null != annotation.getKey().getKeyName() && annotation.getKey().getKeyName().equals(key)) {
                    logger.info("found Annotation for DSE key " + key + " UI key " + annotation.getKey().getKeyName());
                    if (null != annotation.getValues()) {
                        logger.info("found Annotation Values for DSE key " + key + " UI key " + annotation.getKey().getKeyName() + " values list size " + annotation.getValues().size());
                        // This value is used only for the log line below. The returned annotation
                        // is not changed.
                        String values = this.variantServiceHelper.getAnnotationValue(annotation);
                        logger.info("Annotation Values for DSE key " + key + " UI key " + annotation.getKey().getKeyName() + " values " + values);
                    }
                    return annotation;
                }
            }
        }
        logger.info(" we reached at this point that means annoation with key :: " + key + " not found in set let's create new object here ");
        Annotation annotation = new Annotation();
        // Only a key equal to the ONCOMINE source name, ignoring case, gets a source. Other
        // placeholders are left without one.
        if (null != key && key.toUpperCase().equalsIgnoreCase(AnnotationSourceType.ONCOMINE.toString())) {
            annotation.setSource(VariantAnnotationSourceType.ONCOMINE);
        }
        annotation.setId(String.valueOf(UUID.randomUUID()));
        List<AnnotationValue> list = new ArrayList<AnnotationValue>();
        AnnotationValue annotationValue = new SingleAnnotationValueImpl(null, null);
        list.add(annotationValue);
        annotation.setValues(list);
        AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(key, key);
        annotation.setKey(annoAnnotationKey);
        return annotation;
    }

    private List<DescriptiveAnnotation> getDescriptiveAnnotation(com.taldetec.ngs.decisionsupport.Variant variant, Set<Annotation> annotations,
            SemanticAnnotationEngine semanticAnnotationEngine, List<Variome> variomes) throws Exception {
        List<DescriptiveAnnotation> descriptiveAnnotations = new ArrayList<DescriptiveAnnotation>();
        logger.info("start getDescriptiveAnnotation");
        if (null != variant && null != semanticAnnotationEngine && null != variomes) {
            logger.info("Processing getDescriptiveAnnotation for " + variant.getIDAsString());
            Map<String, String> semanticAnnotations = variant.getSemanticAnnotationsBySource();
            if (null == semanticAnnotations) {
                logger.info("semanticAnnotations map is NULL or empty generating the same ");
                // Generation runs only when the map is null, not when it is empty, so an empty map
                // yields no descriptive annotations. The generated map is also saved into the
                // primary variome, so this preview path writes to storage.
                this.generateAnnotationsBySource(semanticAnnotationEngine, variant, variomes.get(0));
            }
            logger.info("fetch semanticAnnotations from variant ");
            // Read again because generateAnnotationsBySource stores the generated map on the
            // variant itself. The local variable is still null after that call.
            semanticAnnotations = variant.getSemanticAnnotationsBySource();
            if (null != semanticAnnotations) {
                logger.info("semanticAnnotations size " + semanticAnnotations.size());
                for (String source : semanticAnnotations.keySet()) {
                    DescriptiveAnnotation descriptiveAnnotation = new DescriptiveAnnotation();
                    logger.info("source.toUpperCase() " + source.toUpperCase());
                    // The source type is resolved in this order. First comes the fixed mapping.
                    // Then comes a lookup by name in the primary variome's annotation sources.
                    // Last, the checks below for ONCOMINE and the configured ingenuity source name
                    // take priority over both.
                    com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType annotationSourceType = EntityToServiceObject.getAnnotationSourceType(source);
                    if (null == annotationSourceType) {
                        logger.info("annotationSourceType is NULL and not in (DRUGBANK/FIVETHOUSANDEXOMES/PHYLOP/CLINVAR)");
                        annotationSourceType = getModelAnnotationSourceType(source, variomes.get(0));
                    }
                    logger.info("Value of annotationSourceType " + annotationSourceType);
                    descriptiveAnnotation.setSource(VariantAnnotationSourceType.valueOf(annotationSourceType));

                    if (source.equalsIgnoreCase(VariantAnnotationSourceType.ONCOMINE.toString())) {
                        descriptiveAnnotation.setSource(VariantAnnotationSourceType.ONCOMINE);
                    } else if (source.equalsIgnoreCase(VERSION_PROPERTIES.getProperty("ingenuityAnnotationSource", ""))) {
                        descriptiveAnnotation.setSource(VariantAnnotationSourceType.INGENUITY_VA);
                    }
                    // Because getAnnotation always returns an annotation, key and values are
                    // always set here, even when the sample has no annotation for this source.
                    Annotation annotation = this.getAnnotation(annotations, source);
                    descriptiveAnnotation.setKey(annotation.getKey());
                    descriptiveAnnotation.setValues(annotation.getValues());
                    descriptiveAnnotation.setClassifications(annotation.getClassifications());
                    descriptiveAnnotation.setId(annotation.getId());
                    String comments = semanticAnnotations.get(source);
                    logger.info("semanticAnnotations comments " + comments + " for source" + " " + source);
                    descriptiveAnnotation.setDescription(comments);
                    // Descriptive annotations and comments always start out not included.
                    descriptiveAnnotation.setIncluded(false);
                    descriptiveAnnotations.add(descriptiveAnnotation);
                }

            }
        }
        logger.info("end getDescriptiveAnnotation");
        logger.info("descriptiveAnnotations size " + descriptiveAnnotations.size());
        return descriptiveAnnotations;
    }

    /**
     * Each call builds a new engine and loads the default rules again.
     */
    private SemanticAnnotationEngine loadDefaultRules() throws Exception {
        logger.info("start loadDefaultRules");
        SemanticAnnotationEngine semanticAnnotationEngine = new SemanticAnnotationEngine();
        semanticAnnotationEngine.loadDefaultRules();
        logger.info("Default Rules loaded in DSE engine");
        logger.info("end loadDefaultRules");
        return semanticAnnotationEngine;
    }

    /**
     * Nothing is saved when any argument is null or when the engine returns no map.
     */
    private void generateAnnotationsBySource(SemanticAnnotationEngine semanticAnnotationEngine, com.taldetec.ngs.decisionsupport.Variant variant, Variome primaryVariome) {
        if (null != semanticAnnotationEngine && null != variant && null != primaryVariome) {
            logger.info("generate semanticAnnotations for variant " + variant.getIDAsString() + " variome :: s" + primaryVariome.getSampleID() + "_" + primaryVariome.getAnalysisID());
            Map<String, String> semanticAnnotations = semanticAnnotationEngine.generateAnnotationsBySource(variant);
            if (null != semanticAnnotations) {
                logger.info(" generated semanticAnnotations map size is :: " + semanticAnnotations.size());
                variant.setSemanticAnnotationsBySource(semanticAnnotations);
                logger.info("saving variant in primary variome ");
                primaryVariome.save(variant);
                logger.info("variant saved successfully with semantic annotations");
            }
        }
    }

    /**
     * The result is null when the name is null or empty, when the variome is null, or when no
     * source matches. The loop does not stop at a match, so if several sources share the name
     * ignoring case, the last one wins. Failures reading the sources are logged and rethrown.
     */
    public static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType getModelAnnotationSourceType(String sourceName, Variome primaryVariome) throws Exception {
        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType modelType = null;
        if (null != primaryVariome && null != sourceName && !sourceName.isEmpty()) {
            logger.info("start getAnnotationSourceDescriptiveName " + sourceName + " variome :: s" + primaryVariome.getSampleID() + "_" + primaryVariome.getAnalysisID());
            List<AnnotationSource> dseAnnotationSources = null;
            try {
                dseAnnotationSources = primaryVariome.getAnnotationSources();
            } catch (Exception e) {
                logger.error("ERROR getting annotation sources from DSE ");
                throw e;
            }
            if (null != dseAnnotationSources) {
                logger.info("found dseAnnotationSources :: " + dseAnnotationSources.size());
                for (AnnotationSource annotationSource : dseAnnotationSources) {
                    if (sourceName.equalsIgnoreCase(annotationSource.getName())) {
                        logger.info("Found DSE annotation Source for " + sourceName);
                        AnnotationSourceType type = annotationSource.getType();
                        logger.info("fetching model AnnotationSourceType for DSE AnnotationSourceType :: " + type);
                        modelType = com.taldetec.ionreporter.ir.services.util.Util.convertDesisionSupportSourceTypeToModel(type);
                        logger.info("equivalent model annotationsource type is :: " + modelType);
                    }
                }
            }
        }
        return modelType;
    }

    /**
     * Each comment string is parsed into a VariantNote. The creator and updater users are looked
     * up only when their ids are non-empty. A failed lookup is logged and rethrown, so one bad
     * user id aborts the whole list. The dates are converted even when the ids are absent.
     */
    private List<ReportedVariantDetailComment> getReportedVariantDetailComments(com.taldetec.ngs.decisionsupport.Variant variant) throws GREntityNotFoundException, GRDatabaseException {
        List<ReportedVariantDetailComment> reportedVariantDetailComments = new ArrayList<ReportedVariantDetailComment>();
        logger.info("start getReportedVariantDetailComment");
        if (null != variant) {
            List<String> commentArray = variant.getCommentArray();
            if (null != commentArray && !commentArray.isEmpty()) {
                logger.info("commentArray size " + commentArray.size());
                for (String comment : commentArray) {
                    logger.info("Processing " + comment);
                    ReportedVariantDetailCommentImpl reportedVariantDetailCommentImpl = new ReportedVariantDetailCommentImpl();
                    VariantNote variantNote = new VariantNote(comment);
                    reportedVariantDetailCommentImpl.setId(variantNote.getId());
                    reportedVariantDetailCommentImpl.setMessage(variantNote.getMessage());
                    if (null != variantNote.getCreatedByUserId() && !variantNote.getCreatedByUserId().isEmpty()) {
                        logger.info("setting created by " + variantNote.getCreatedByUserId());
                        try {
                            User user = this.userDAO.getUserById(variantNote.getCreatedByUserId());
                            reportedVariantDetailCommentImpl.setCreatedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user));
                        } catch (GREntityNotFoundException e) {
                            logger.error("GREntityNotFoundException error while setting created by for getReportedVariantDetailComments " + variantNote.getCreatedByUserId());
                            throw e;
                        } catch (GRDatabaseException e) {
                            logger.error("GRDatabaseException error while setting created by for getReportedVariantDetailComments " + variantNote.getCreatedByUserId());
                            throw e;
                        }
                    }
                    reportedVariantDetailCommentImpl.setCreatedOn(Util.getJodaDateTimeFromUtilDate(variantNote.getCreatedOn()));
                    if (null != variantNote.getUpdatedByUserId() && !variantNote.getUpdatedByUserId().isEmpty()) {
                        logger.info("setting updated by " + variantNote.getUpdatedByUserId());
                        try {
                            User user = this.userDAO.getUserById(variantNote.getUpdatedByUserId());
                            reportedVariantDetailCommentImpl.setLastModifiedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user));
                        } catch (GREntityNotFoundException e) {
                            logger.error("GREntityNotFoundException error while setting updated by for getReportedVariantDetailComments " + variantNote.getUpdatedByUserId());
                            throw e;
                        } catch (GRDatabaseException e) {
                            logger.error("GRDatabaseException error while setting updated by for getReportedVariantDetailComments " + variantNote.getUpdatedByUserId());
                            throw e;
                        }
                    }
                    reportedVariantDetailCommentImpl.setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(variantNote.getUpdatedOn()));
                    reportedVariantDetailCommentImpl.setIncluded(false);
                    reportedVariantDetailComments.add(reportedVariantDetailCommentImpl);
                }
            }
        }
        logger.info("end getReportedVariantDetailComment");
        logger.info("reportedVariantDetailComment size " + reportedVariantDetailComments.size());
        return reportedVariantDetailComments;
    }
}
