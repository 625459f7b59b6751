package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.ir.services.impl.AnnotationKeyImpl;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.decisionsupport.TranscriptAnnotation;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisServiceHelper")
/**
 * {@link AnalysisServiceHelper} used to provide a set of generic APIs related to analysis services
 * 
 */
public class AnalysisServiceHelper {

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    private SpecimenRelationDAO specimenRelationDAO;

    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    @Autowired
    private VariantServiceHelper variantServiceHelper;

    /**
     * This api fetch for Specimen matching relation type
     * 
     * @param container
     * @param relationType
     * @param ignoreSpecimenConversion
     * @return
     * @throws GREntityNotFoundException
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public com.taldetec.ionreporter.mgc.services.model.Specimen getSpecimen(Container container, String relationType, boolean ignoreSpecimenConversion)
            throws GREntityNotFoundException, GRDatabaseException {

        // Returns null when the container is null, the relation type is null or empty, or no
        // relation matches; when several relations match, only the first one returned is used.
        if (null != container && null != relationType
            && !relationType.isEmpty()) {
            logger.info("fetching specimen with given relationship in provided container " + container.getId()
                + "  relationship " + relationType);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("relationType", relationType);
            params.put("container.id", container.getId());
            List<SpecimenRelation> list = specimenRelationDAO.getList(SpecimenRelation.class, params, new Criterion[0]);
            // These options apply only to the full conversion at the end of this branch.
            Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
            conversionOptions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
            conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
            conversionOptions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
            if (null != list && !list.isEmpty()) {
                SpecimenRelation specimenRelation = list.get(0);
                logger.info("converting specimen to model " + specimenRelation.getSpecimenId());
                Specimen specimen = specimenDAO.getSpecimenById(specimenRelation.getSpecimenId());
                // With conversion skipped, the returned model carries only the id and name of the
                // stored specimen, and the conversion options above are not used.
                if(ignoreSpecimenConversion){
                	com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen 
                		= new com.taldetec.ionreporter.mgc.services.model.Specimen();
                	modelSpecimen.setId(specimen.getId());
                	modelSpecimen.setName(specimen.getName());
                	return modelSpecimen;
                }
                return com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, conversionOptions);
            }
        }
        logger.info("end getSpecimen ");
        return null;
    }

    /**
     * A wrapper API to set Sections data required by AnalysisReport object.
     * 
     * @param analysisReport
     * @param defaultFinalReportTemplate
     * @param analysis
     * @param container
     * @param selectedVariants
     * @param variomes
     * @param dseVariantModelVariantMap
     * @throws Exception
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void setSectionData(AnalysisReport analysisReport, DefaultFinalReportTemplate defaultFinalReportTemplate,
        Analysis analysis, Container container, List<Variant> selectedVariants, List<Variome> variomes, Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap)
        throws GRDatabaseException, GREntityNotFoundException, Exception{
        logger.info("start setSectionData ");
        if (null != analysisReport && null != defaultFinalReportTemplate) 
        {
            List<FinalReportSection> finalReportSections = defaultFinalReportTemplate.getFinalReportSections();
            boolean hasCNV = false;
            // Only the first variome counts as the primary one; any later variomes do not affect
            // the CNV flag.
            if(null != variomes && !variomes.isEmpty() && null != variomes.get(0)){
            	logger.info("Checking for CNV in primary variome");
            	hasCNV = variomes.get(0).containsCNVs();
            	logger.info("hasCNV boolean value is  ::: "+ hasCNV);
            }
            // When there is no usable primary variome, no section is filled at all, including the
            // sections that do not depend on variants, and the method returns without an error.
            if(null != variomes && !variomes.isEmpty() && null != variomes.get(0))
            {	
            	// The annotation map is built once and shared by the ReportedVariants and
            	// VariantDetails sections, so both sections list the same set of variants.
            	Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap = getDSEVariantVariantAnnotationMap(analysis, dseVariantModelVariantMap, container, variomes.get(0));
            	 if (null != finalReportSections)
                 {
                     // Each section type fills exactly one field of the report, so a template that
                     // lists the same type twice keeps only the data built for the later entry.
                     for (FinalReportSection template : finalReportSections)
                     {
                         if (template instanceof BackgroundSection)
                         {
                             logger.info("setting BackgroundSectionData from template");
                             BackgroundSectionData data = new BackgroundSectionData();
                             if(null != template){
                                 logger.info("summary " +((BackgroundSection) template).getSummary());
                                 data.setDescription(((BackgroundSection) template).getSummary());
                             }
                             data.setTemplate((BackgroundSection) template);

                             analysisReport.setBackgroundSection(data);
                             logger.info("setting BackgroundSectionData from template DONE");
                         }
                         else if (template instanceof HeaderSection)
                         {
                             logger.info("setting HeaderSectionData from template");
                             HeaderSectionData data = new HeaderSectionData();
                             data.setTemplate((HeaderSection) template);
                             analysisReport.setHeaderSection(data);
                             logger.info("setting HeaderSectionData from template DONE");
                         }
                         else if (template instanceof AnalysisInformationSection)
                         {
                             logger.info("setting AnalysisInformationSectionData from template");
                             AnalysisInformationSectionData data = new AnalysisInformationSectionData();
                             data.setTemplate((AnalysisInformationSection) template);
                             // The displayed version comes from the container's application
                             // version, converted into its display form.
                             String versionName = container.getAppVersion().getVersionName();
                             String versionNumber = com.taldetec.ionreporter.services.util.EntityToServiceObject.convertToDisplayableVersion(versionName);
                             data.setIonReporterVersion(versionNumber);
                             data.setAnalysis(analysis);
                             analysisReport.setAnalysisInformationSection(data);
                             logger.info("setting AnalysisInformationSectionData from template DONE");
                         }
                         else if (template instanceof CommentsSection)
                         {
                             logger.info("setting CommentsSectionData from template");
                             CommentsSectionData data = new CommentsSectionData();
                             data.setTemplate((CommentsSection) template);
                             analysisReport.setCommentsSection(data);
                             logger.info("setting CommentsSectionData from template DONE");
                         }
                         else if (template instanceof DisclaimerSection)
                         {
                             logger.info("setting DisclaimerSectionData from template");
                             DisclaimerSectionData data = new DisclaimerSectionData();
                             data.setTemplate((DisclaimerSection) template);
                             analysisReport.setDisclaimerSection(data);
                             logger.info("setting DisclaimerSectionData from template DONE");
                         }
                         else if (template instanceof ReportedVariantsSection)
                         {
                             logger.info("setting ReportedVariantsSectionData from template");
                             ReportedVariantsSectionData data = new ReportedVariantsSectionData();
                             data.setTemplate((ReportedVariantsSection) template);
                             data.setReportedVariants(getReportedVariants(dseVariantVariantDetailMap, hasCNV));
                             analysisReport.setReportedVariantsSection(data);
                             logger.info("setting ReportedVariantsSectionData from template DONE");
                         }
                         else if (template instanceof SamplesOverviewSection)
                         {
                             logger.info("setting SamplesOverviewSectionData from template");
                             SamplesOverviewSectionData data = new SamplesOverviewSectionData();
                             data.setTemplate((SamplesOverviewSection) template);
                             if (analysis.getSpecimenGroup() != null)
                             {
                                 logger.info("setSpecimenGroup in SamplesOverviewSectionData");
                             }
                             analysisReport.setSamplesOverviewSection(data);
                             logger.info("setting SamplesOverviewSectionData from template DONE");
                         }
                         else if (template instanceof VariantDetailsSection)
                         {
                             logger.info("setting VariantDetailsSectionData from template");
                             VariantDetailsSectionData data = new VariantDetailsSectionData();
                             data.setTemplate((VariantDetailsSection) template);
                             data.setReportedVariants(getReportedVariantDetails(analysis, container, dseVariantVariantDetailMap,variomes,analysisReport, hasCNV));
                             analysisReport.setVariantDetailsSection(data);
                             logger.info("setting VariantDetailsSectionData from template DONE");
                         }
                         else if (template instanceof SignOffSection)
                         {
                             logger.info("setting SignOffSectionData from template");
                             SignOffSectionData data = new SignOffSectionData();
                             data.setTemplate((SignOffSection) template);
                             analysisReport.setSignOffSection(data);
                             logger.info("setting SignOffSectionData from template DONE");
                         }
                     }
                 }
                 logger.info("end setSectionData ");
            }
            else {
				logger.info("No variome found");
			}
        }
        else
        {
            // A null report or a null template is the only case that fails here; it is raised as
            // an error code exception carrying the fatal error code.
            logger.error("report object or default template object is null throwing " + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
         }
    }
    
    /**
     * Wrapper API to set section details on deserialized object.
     * @param analysis
     * @param container
     * @param dseVariantVariantDetailMap
     * @param variomes
     * @param deSerializedObject
     * @param conversionOptions
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void setVariantSections(Analysis analysis, Container container, Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap, List<Variome> variomes, AnalysisReport deSerializedObject, Set<ConversionOptions>... conversionOptions)
    		throws GRDatabaseException, GREntityNotFoundException, Exception
    {
    	boolean hasCNV = false;
    	// As in setSectionData, only the first variome decides whether CNV coding is used.
    	if(null != variomes && !variomes.isEmpty() && null != variomes.get(0))
    	{
    		hasCNV = variomes.get(0).containsCNVs();
    		logger.info(" setVariantSections API hasCNV boolean value ::: "+ hasCNV);
    	}
    	// Only sections that already exist on the deserialized report are refilled; a missing
    	// section is not created and stays absent.
    	if(null != deSerializedObject && null != deSerializedObject.getReportedVariantsSection())
        {
    		logger.info("set ReportedVariantsSection infromation");
        	deSerializedObject.getReportedVariantsSection().setReportedVariants(getReportedVariants(dseVariantVariantDetailMap, hasCNV));
        }

        if(null != deSerializedObject && null != deSerializedObject.getVariantDetailsSection())
        {
        	logger.info("set ReportedVariantDetailSection infromation");
        	// The optional conversion options are passed straight through to the variant detail
        	// lookup; the reported variants list does not use them.
        	deSerializedObject.getVariantDetailsSection().setReportedVariants(getReportedVariantDetails(analysis, container, dseVariantVariantDetailMap, variomes, deSerializedObject, hasCNV, conversionOptions));
        }
    }
    
    /**
     * Maps each decision-support variant to its fetched annotations for the given analysis,
     * container and variome.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> getDSEVariantVariantAnnotationMap(Analysis analysis ,Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap, Container container, Variome variome, Set<ConversionOptions>... conversionOptions)
    {
        logger.info("start getdseVariantVariantDetailMap for selectedVariants");
        Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap = new HashMap<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations>();
        Variant modelVariant = null;
        // A null or empty input still yields an empty map, never null, so callers can iterate the
        // result without a check.
        if (null != dseVariantModelVariantMap && !dseVariantModelVariantMap.isEmpty())
        {
            logger.info("processing dseVariantModelVariantMap with size " + dseVariantModelVariantMap.size());

            for (com.taldetec.ngs.decisionsupport.Variant dseVariant : dseVariantModelVariantMap.keySet())
            {
            	modelVariant = dseVariantModelVariantMap.get(dseVariant);

                Variant variant = new Variant();

                dseVariant.getValueOf("t");

                logger.info("variant ID:"+dseVariant.getIDAsString());

                // The lookup id joins the analysis id and the decision-support variant id with a
                // "$", so analysis "A1" and variant "42" give "A1$42"; the annotation lookup below
                // depends on this exact form.
                variant.setId(analysis.getId()+"$"+dseVariant.getIDAsString());

                // The varargs conversion options are handed on unchanged, so an empty array
                // behaves the same as passing none.
                VariantAnnotations variantDetailDto = variantServiceHelper.getVariantAnnotations(analysis, container, variome, variant, conversionOptions);
                if (null != variantDetailDto)
                {
                    logger.info("adding variantAnnotations to dseVariantModelVariantMap ");
                    // Variants without annotations are left out here, so the returned map can be
                    // smaller than the input map and later sections never see those variants.
                    dseVariantVariantDetailMap.put(dseVariant, variantDetailDto);
                }
            }
            logger.info(" dseVariantModelVariantMap  size " + dseVariantVariantDetailMap.size());
        }
        else
        {
            logger.error("dseVariantModelVariantMap is null or empty while processing getdseVariantVariantDetailMap");
        }
        logger.info("end getdseVariantVariantDetailMap size" + dseVariantVariantDetailMap.size());
        return dseVariantVariantDetailMap;
    }

    /**
     * Builds one reported variant for each variant that has annotations; the CNV flag is passed in
     * by callers but the coding choice below is made per variant.
     */
    private List<ReportedVariant> getReportedVariants(Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> variantDetailList, boolean hasCNV)
    {
        logger.info("start getReportedVariants ");
        List<ReportedVariant> reportedVariants = new ArrayList<ReportedVariant>();
        if (variantDetailList != null && !variantDetailList.isEmpty())
        {
            logger.info("processing list VariantDetails for selectedVariants " + variantDetailList.size());
            ReportedVariant reportedVariant = null;
            VariantAnnotations variantAnnotations = null;
            for (com.taldetec.ngs.decisionsupport.Variant dseVariant : variantDetailList.keySet())
            {
                logger.info("Creating new ReportedVariant");
                reportedVariant = new ReportedVariant();

                variantAnnotations = variantDetailList.get(dseVariant);

                if (null != variantAnnotations)
                {
                    logger.info("Receieved variantAnnotations from variantServiceHelper");
                    reportedVariant.setLocus(getAnnotation(variantAnnotations.getAnnotations(), "locus"));
                    reportedVariant.setGene(getAnnotation(variantAnnotations.getAnnotations(), "a.gene.combined"));
                    // CNV variants take their coding text from the "iscn" annotation and all other
                    // variants take it from "gene.hgvscDNA", so a variome can mix both forms.
                    if(dseVariant.isCNV())
                    {
                    	logger.info("variant is CNV type variome so setting a different coding value");
                    	reportedVariant.setCoding(getAnnotation(variantAnnotations.getAnnotations(), "iscn"));
                    }
                    else 
                    {
                    	logger.info("variant is NOT a CNV type so setting a normal coding value");
                    	reportedVariant.setCoding(getAnnotation(variantAnnotations.getAnnotations(), "gene.hgvscDNA"));
                    }
                    // Exon and transcript come from the worst affected transcript of the
                    // decision-support variant, not from the fetched annotations, and either may
                    // be null when no such transcript exists.
                    reportedVariant.setExon(getAnnotationForDSEExon(dseVariant));
                    reportedVariant.setTranscript(getAnnotationForDSETranscript(dseVariant));
                    // Classification is read from the variant held inside the annotations, not
                    // from the decision-support variant.
                    reportedVariant.setClassification(variantAnnotations.getVariant().getClassification());
                    reportedVariants.add(reportedVariant);
                }
                else
                {
                    logger.error("NULL VariantDetail from variantServiceHelper");
                }
            }
        }
        logger.info("sorting varints ");
        // The input map is a HashMap keyed by variant object, so its iteration order is not fixed;
        // this sort is what gives the reported variants a repeatable order, and it also runs on an
        // empty list.
        com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariants(reportedVariants);
        logger.info("varinats sorted");
        logger.info("Size of reportedVariants " + reportedVariants.size());
        logger.info("end getReportedVariants ");
        return reportedVariants;
    }

	/**
	 * Builds an annotation that holds the worst affected transcript id; it returns null when the
	 * variant is null or has no worst affected transcript.
	 */
	private Annotation getAnnotationForDSETranscript(com.taldetec.ngs.decisionsupport.Variant dseVariant) {

		Annotation annotation = null;
		if(null != dseVariant)
		{
			TranscriptAnnotation transcript = TranscriptAnnotation.getWorstAffectedTranscript(dseVariant);
			logger.info("fetching transcript for variant "+ dseVariant.getIDAsString());
			if(null != transcript)
			{
				logger.info("creating model annotation for transcript  "+ transcript.getTranscriptId());
				annotation = new Annotation();
				List<AnnotationValue> list = new ArrayList<AnnotationValue>();
				AnnotationValue annotationValue = new SingleAnnotationValueImpl(transcript.getTranscriptId(),
                        null);
				list.add(annotationValue);
				annotation.setValues(list);

				// Both the key name and its second value are the transcript id.
				AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(transcript.getTranscriptId(),transcript.getTranscriptId());

				annotation.setKey(annoAnnotationKey);
			}
		}
		return annotation;
	}

	/**
	 * Builds an annotation that holds the exon number of the worst affected transcript, or null
	 * when there is no variant or no such transcript.
	 */
	private Annotation getAnnotationForDSEExon(com.taldetec.ngs.decisionsupport.Variant dseVariant) {

		Annotation annotation = null;
		if(null != dseVariant)
		{
			TranscriptAnnotation transcript = TranscriptAnnotation.getWorstAffectedTranscript(dseVariant);
			logger.info("fetching exon for variant "+ dseVariant.getIDAsString());
			if(null != transcript)
			{
				logger.info("creating model annotation for exon  "+ transcript.getExon());
				// an exon number of -1 is shown as empty
				String exonValue = (transcript.getExon() == -1)?"":transcript.getExon()+"";

				annotation = new Annotation();
				List<AnnotationValue> list = new ArrayList<AnnotationValue>();
				AnnotationValue annotationValue = new SingleAnnotationValueImpl(exonValue,
                        null);
				list.add(annotationValue);
				annotation.setValues(list);

				// The key uses the same text as the value, for example "5" for exon 5, or "" for
				// exon -1.
				AnnotationKey annoAnnotationKey = new AnnotationKeyImpl(exonValue,
                        null);

				annotation.setKey(annoAnnotationKey);
			}
		}
		return annotation;
	}

}
