/*
 * Validates an Analysis before it is saved, adding every problem to the Spring Errors object
 * rather than stopping at the first one. Name rules and name uniqueness are checked for every
 * analysis. An analysis with an id is then checked against its stored container's stage and
 * status. An analysis without an id instead has its specimens and workflow checked, and the
 * workflow entity is looked up. That entity drives the sample-attribute, file-type,
 * group-relation, BAM and VCF checks. The private helpers are reached only through validate and
 * add their findings to the same Errors instance.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.Module;
import com.taldetec.ngs.ver.entities.Parameter;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * This validator class validates analysis object
 * 
 *
 */
@Component("analysisValidator")
public class AnalysisValidator implements Validator{

	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger
			.getLogger(AnalysisValidator.class);
	/** The Constant LOGGER_ERROR_PREFACE. */
	private static final String LOGGER_ERROR_PREFACE = "++++++++++++ Validation error in AnalysisValidator ++++++++++ ";

	/**
	 * Shared by most checks: name existence, converting service specimens to entity specimens,
	 * file-path and file-type tests, and BAM and VCF content validation.
	 */
	@Autowired
	AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private SpecimenDAO specimenDAO;

	/**
	 * Turns the workflow id from the request into the GRWorkflow entity that every
	 * workflow-dependent check needs.
	 */
	@Autowired 
	private WorkflowDAO workflowDAO;

	/**
	 * Used only for analyses that already have an id, to load the stored container whose stage and
	 * status decide whether the analysis may still be changed.
	 */
	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private AttributeDAO attributeDAO;


	/* (non-Javadoc)
	 * @see org.springframework.validation.Validator#supports(java.lang.Class)
	 */
	@Override
	public boolean supports(Class<?> classObject) {
		// Matches Analysis and any subclass; validate casts its argument to Analysis, so callers
		// must pass only types this accepts.
		return Analysis.class.isAssignableFrom(classObject);

	}


	/* (non-Javadoc)
	 * @see org.springframework.validation.Validator#validate(java.lang.Object, org.springframework.validation.Errors)
	 */
	@Override
	@Transactional(readOnly=true,propagation=Propagation.REQUIRED)
	@SuppressWarnings("unchecked")
	public void validate(Object object, Errors errors) {
		LOGGER.info("start ANALYSIS validation");
		// The cast relies on supports having been honoured; an object of another type throws
		// ClassCastException here, outside the try block.
		Analysis analysis = (Analysis) object;
		// Supplies maxAllowedCharacterLength for the name check; the value goes through
		// Integer.parseInt, so a missing or non-numeric property throws NumberFormatException,
		// which the catches below do not handle.
		Properties version_properties = VersionConstant
				.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
		// The existence check takes a set of analyses, so the single analysis is wrapped in a
		// one-element set.
		Set<Analysis> analyses = new HashSet<Analysis>();
		
		analyses.add(analysis);
		// Only the two DAO exception types are caught; once one is thrown, the checks after it are
		// skipped, but errors already added stay in Errors.
		try {
			// Each name check runs whatever the previous one found, so a single bad name can add
			// several errors to the name field.
			if(ValidationUtils.isNullOrEmptyString(analysis.getName())) {
				LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.ANALYSIS_NAME_NULL.getValue());
				errors.rejectValue("name", EConstant.AnalysisSpecificException.ANALYSIS_NAME_NULL.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_NAME_NULL.getValue(), null,null));
			}
			if(ValidationUtils.isExceedingAllowedMaximumLength(analysis.getName(), Integer.parseInt(version_properties
					.getProperty("maxAllowedCharacterLength")))) {
				LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.ANALYSIS_MAX_LENGTH.getValue());
				errors.rejectValue("name", EConstant.AnalysisSpecificException.ANALYSIS_MAX_LENGTH.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_MAX_LENGTH.getValue(), null,null));
			}
			if(!ValidationUtils.isAlphaNumericWithAllowedSpChr(analysis.getName())) {
				LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.INVALID_ANALYSIS_NAME.getValue());
				errors.rejectValue("name", EConstant.AnalysisSpecificException.INVALID_ANALYSIS_NAME.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.INVALID_ANALYSIS_NAME.getValue(), null,null));
			}
			// The analysis is rejected when the helper reports that it already exists, using the
			// error code for a duplicate name.
			if(analysisServiceHelper.isExist(analyses)) {
				LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.ANALYSIS_WITH_GIVEN_NAME_ALREADY_EXISTS.getValue()); 
				errors.rejectValue("name", EConstant.AnalysisSpecificException.ANALYSIS_WITH_GIVEN_NAME_ALREADY_EXISTS.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_WITH_GIVEN_NAME_ALREADY_EXISTS.getValue(), null,null));
			}
			// A non-null id means the analysis is already stored. If no container is found for
			// that id, the stage and status checks are skipped.
			if(analysis.getId() != null){
				Container container = containerDAO.getContainerById(analysis.getId());
				if(null != container){
					// A published report locks the analysis; the stage is compared ignoring case.
					if(Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
						LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue());
						errors.rejectValue("stage", EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue(), null,null));
					}
					// The status must be completed or deleted, ignoring case; any other value,
					// including null, is rejected because equalsIgnoreCase(null) returns false.
					if(!(Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())||Constants.ContainerStatus.DELETED.getValue().equalsIgnoreCase(container.getStatus()))){
						LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue());
						errors.rejectValue("status", EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),null, null));
					}
				}
			}

			// The new-analysis checks are the exact complement of the branch above, so each call
			// runs only one of the two sets of checks.
			if(analysis.getId() == null){

				Set<Specimen> specimens = analysis.getSpecimens();
				// A missing specimen set is recorded but validation goes on; entitySpecimens then
				// stays null, and the later steps skip the checks that need it.
				if(specimens == null || specimens.isEmpty()) {
					LOGGER.error("Specimens in provided analysis object is null");
					LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.NO_SPECIMENS_SELECTED.getValue());
					errors.rejectValue("specimenGroup", EConstant.AnalysisSpecificException.NO_SPECIMENS_SELECTED.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.NO_SPECIMENS_SELECTED.getValue(), null,null));
				}
				Workflow workflow = analysis.getWorkflow();
				// The error is recorded here, and the lookup below uses the opposite condition, so
				// entityWorkflow stays null and every workflow-dependent check is skipped.
				if(workflow == null || workflow.getId() == null || workflow.getId().isEmpty()){
					LOGGER.error("Workflow in provided analysis object is null or empty");
					LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue());
					errors.rejectValue("workflow", EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), null,null));
				}
				GRWorkflow entityWorkflow = null;
				if(null != workflow && null != workflow.getId() && !workflow.getId().isEmpty()){
					entityWorkflow = workflowDAO.getWorkflowById(workflow.getId());
				}

				// Validation changes its input here: an analysis without an application version
				// gets the one taken from its workflow entity.
				if(analysis.getApplicationVersion() == null && null != entityWorkflow)
				{
					ApplicationVersion applicationVersion = EntityToServiceObject.versionToServiceObjectApplicationVersion(entityWorkflow.getAppVersion());
					analysis.setApplicationVersion(applicationVersion);
				}
				// Holds at most one set, the converted specimens; the BAM and VCF validators take
				// a list of sets, and they get an empty list when no specimens were given.
				List<Set<com.taldetec.ngs.mgc.entities.Specimen>> relatedSampleList = new ArrayList<Set<com.taldetec.ngs.mgc.entities.Specimen>>();
				Set<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens = null;
				if(null != specimens && !specimens.isEmpty()){
					entitySpecimens = analysisServiceHelper.convertToEntitySpecimenSet(specimens);
					relatedSampleList.add(entitySpecimens);
				}
				if(null != entityWorkflow && null != entitySpecimens){
					// Attribute rules come from the workflow's modules and reference files, so
					// both the workflow and the converted specimens are required.
					validateSampleAttributes(entityWorkflow,workflow, entitySpecimens, errors);
				}
				// Called without a guard because the method itself returns without checks when
				// either argument is null.
				validateSampleFiles(entitySpecimens, entityWorkflow, errors);

				//Sample relation validation
				if(null != analysis.getSpecimenGroup() && null != entityWorkflow){
					// Relation checks need both the group and the workflow's application type.
					validateSamplesAndRelations(analysis.getSpecimenGroup(),entityWorkflow,errors);
				}
		
				//Validate BAM files
				if(null != entityWorkflow){
						// The BAM check has its own try, so any failure becomes a single global
						// INVALID_BAM_FILE error and the VCF check below still runs; it runs for
						// every workflow type.
						try {
							analysisServiceHelper.validateBAMSamples(relatedSampleList,entityWorkflow);
						} catch (Exception e) {
							LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.INVALID_BAM_FILE.getValue());
							errors.reject(EConstant.AnalysisSpecificException.INVALID_BAM_FILE.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_BAM_FILE.getValue(),null, null));
						}
						//Validate VCF files for annotation workflows
						try {
							// The VCF check applies only to annotation workflows, comparing the
							// type ignoring case. The specific VCF parse exceptions are caught
							// before the general Exception, so each one maps to its own error
							// code.
							if(entityWorkflow.getApplicationType().equalsIgnoreCase(Constants.WorkflowApplicationType.ANNOTATION.getValue())){
								analysisServiceHelper.validateVcfSamples(relatedSampleList,entityWorkflow);
							}
						} catch (VCFParseException parseException) {

							LOGGER.error("validateVCF VCFParseException occurred ");
							LOGGER.error(parseException, parseException);
							errors.reject(EConstant.FileValidationException.VCF_FILE_PARSING_EXCEPTION.getValue(),null,Util.getMessage(EConstant.FileValidationException.VCF_FILE_PARSING_EXCEPTION.getValue(),null, null));

						} catch (VCFHeaderParseException headerException) {

							LOGGER.error("validateVCF VCFHeaderParseException occurred ");
							LOGGER.error(headerException, headerException);
							errors.reject(EConstant.FileValidationException.VCF_FILE_HEADER_EXCEPTION.getValue(),null,
									Util.getMessage(EConstant.FileValidationException.VCF_FILE_HEADER_EXCEPTION.getValue(),null, null));

							
						}catch (Exception e) {
							LOGGER.error("validateVCF web service fatal exception  ");
							LOGGER.error(e, e);
							errors.reject(EConstant.AnalysisSpecificException.INVALID_VCF_FILE.getValue(),null,
									Util.getMessage(EConstant.AnalysisSpecificException.INVALID_VCF_FILE.getValue(),null, null));
						}
				}

			}
		} catch (GREntityNotFoundException e) {
			// Both DAO catches record a global error rather than a field error, because the
			// failure is not tied to one input field.
			LOGGER.error(e.toString(), e);
			LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue());
			errors.reject(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),null, Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null,null));
		} catch (GRDatabaseException e) {
			LOGGER.error(e.toString(), e);
			LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			errors.reject(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),null, Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null,null));
		}
		LOGGER.info("end ANALYSIS validation");

	}



	/**
	 * @param grWorkflow
	 * @param workflow
	 * @param entitySpecimens
	 * @param errors
	 */
	private void validateSampleAttributes(GRWorkflow grWorkflow,Workflow workflow, Set<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens, Errors errors) {
		// Two independent rule sets follow. For somatic CNV runs of aneuploidy, DNA or DNA-RNA
		// workflows, every specimen needs a cellularity attribute. For workflows with a matching
		// panel reference file, every specimen needs a cancer-type attribute. Each missing
		// attribute is reported with the specimen's name as the message argument.
		LOGGER.info("++++Validating the sample attributes+++++++++++++++++");
		// The module definitions live on the workflow entity's serialized workflow object, keyed
		// by name in a map.
		com.taldetec.ngs.ver.entities.Workflow serializableWorkflow = grWorkflow.getEntitiesWorkflowObject();
		Map<String, Module> entityModulesMap = serializableWorkflow.getModules();
		// The application type here comes from the workflow's application-type entity and is
		// compared case-sensitively, unlike the string type used by the other methods.
		String workFlowApplicationType = grWorkflow.getWorkflowApplicationType().getApplicationType();
		//validate TUMOR_CELLULARITY value is provided in sample attribute for CNV somatic workflows
		if(workFlowApplicationType.equals(Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue()) || workFlowApplicationType.equals(Constants.GRWorkflowApplicationTypes.DNA.getValue()) ||
				workFlowApplicationType.equals(Constants.GRWorkflowApplicationTypes.DNA_RNA.getValue())){
			// The map values are copied into a set; a null or empty map leaves the set empty, and
			// no cellularity check is made.
			Set<Module> modules = new HashSet<Module>();
			Module entityModule = null;
			if(entityModulesMap !=null && !entityModulesMap.isEmpty()){
				for(String key: entityModulesMap.keySet()){
					entityModule = entityModulesMap.get(key);
					modules.add(entityModule);
				}
			}
			if(modules !=null && !modules.isEmpty()){
				for(Module module:modules){
					// Only modules whose name matches "CNV Finding", ignoring case, can carry the
					// somatic flag.
					if(module.getName().equalsIgnoreCase("CNV Finding")) {
						Map<String, Parameter> parameterMap = module.getParameterMap();
						if(parameterMap !=null && !parameterMap.isEmpty()){
							for(String parameterKey : parameterMap.keySet()){
								Parameter parameter = parameterMap.get(parameterKey);
								// The somatic flag counts as on when its value is "true" in any
								// case or exactly "1". Each matching module or parameter repeats
								// the specimen scan, so two matching modules give two errors for
								// the same specimen.
								if(parameter.getKey().equalsIgnoreCase("cnv.somatic") && ((parameter.getValue().equalsIgnoreCase(Boolean.TRUE.toString()) || parameter.getValue().equals("1")))){
									for(com.taldetec.ngs.mgc.entities.Specimen entitySpecimen: entitySpecimens){
										// The attribute names are rebuilt for each specimen so
										// that a name can be found with List.contains.
										List<String> attributeNamesList = new ArrayList<String>();
										Set<SpecimenAttribute> attributeLI = entitySpecimen.getAttributeLI();
										for (SpecimenAttribute attribute : attributeLI) {
											attributeNamesList.add(attribute.getAttribute().getName());
										}
										if(!attributeNamesList.contains(Constants.AttributeKeyType.PERCENTAGE_CELLULARITY.getValue())){
											LOGGER.info("+++++++++++ERROR : PERCENTAGE_CELLULARITY attribute is required++++++++++++++++++++");
											errors.rejectValue("workflow", EConstant.AnalysisSpecificException.TUMOR_CELLULARITY_ATTRIBUTE_MANDATORY
													.getValue(), new Object[] {entitySpecimen.getName()},Util.getMessage(EConstant.AnalysisSpecificException.TUMOR_CELLULARITY_ATTRIBUTE_MANDATORY.getValue(),new Object[] {entitySpecimen.getName()}, null));										
										}
									}
								}
							}
						}
					}
				}
			}
		}
		LOGGER.info("+++++++++++++++++++Validating the Target Region Name++++++++++++++");
		// This check runs for every application type, apart from the cellularity rule above.
		if (grWorkflow.getReferenceFiles() != null && grWorkflow.getReferenceFiles().size() > 0) {
			Set<ReferenceFile> referenceFiles = grWorkflow.getReferenceFiles();
			for (ReferenceFile referenceFile : referenceFiles) {
				// A BED or fusion-panel file whose name contains the panel string triggers the
				// check. Each matching file scans all specimens again, so two matching files
				// report a specimen without a cancer type twice.
				if ((referenceFile.getFileType().equalsIgnoreCase(
						Constants.ReferenceFileType.BED.getValue()) && referenceFile.getName().contains("Ion AmpliSeq OCP"))
						|| (referenceFile.getFileType().equalsIgnoreCase(
						Constants.ReferenceFileType.FUSION_PANEL.getValue()) && referenceFile.getName().contains("Ion AmpliSeq OCP"))){
					for(com.taldetec.ngs.mgc.entities.Specimen entitySpecimen: entitySpecimens){

					List<String> attributeNamesList = new ArrayList<String>();
					Set<SpecimenAttribute> attributeLI = entitySpecimen.getAttributeLI();
					for (SpecimenAttribute attribute : attributeLI) {
						attributeNamesList.add(attribute.getAttribute().getName());
					}
						if(!attributeNamesList.contains(Constants.AttributeKeyType.CANCER_TYPE.getValue())){
							LOGGER.info("+++++++++++ERROR : Cancer Type attribute is required++++++++++++++++++++");
							errors.rejectValue("workflow", EConstant.AnalysisSpecificException.CANCER_TYPE_ATTRIBUTE_MANDATORY
									.getValue(), new Object[] {entitySpecimen.getName()},Util.getMessage(EConstant.AnalysisSpecificException.CANCER_TYPE_ATTRIBUTE_MANDATORY.getValue(),new Object[] {entitySpecimen.getName()}, null));
						}
					}
					}
					}
			}
	}

	/**
	 * @param entitySpecimens
	 * @param workflow
	 * @param errors
	 */

	private void validateSampleFiles(Set<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens,GRWorkflow workflow,Errors errors){
		// A null specimen set means there are no files to check, and without a workflow there is
		// no type to check them against.
		if(null != entitySpecimens && null != workflow){
			// Annotation workflows expect one VCF per sample; every other type expects BAM
			// readsets.
			boolean isAnnotation = workflow.getApplicationType().equalsIgnoreCase(Constants.WorkflowApplicationType.ANNOTATION.getValue());
			if(isAnnotation){
				// When any sample maps to more than one file path, a single failure is recorded
				// and the per-sample VCF type check is skipped altogether.
				if(analysisServiceHelper.isSampleContainsMultipleFilePath(entitySpecimens)){

					LOGGER.error("Sample has more than one vcf mapped");
					LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue());

					errors.reject(EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue(),null,
							Util.getMessage(EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue(),null, null));
				}

				else{
					// One VCF_VALIDATION_FAILURE is added for each sample whose path is not a VCF;
					// the error carries no sample name, so the messages look the same.
					for(com.taldetec.ngs.mgc.entities.Specimen sample : entitySpecimens){
						String filePath = analysisServiceHelper.getFilePath(sample);
						if(!analysisServiceHelper.isVCF(filePath)){

							LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue());

							errors.reject(EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue(),null,
									Util.getMessage(EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue(),null, null));
						}
					}
				}

			}else{
				// Null samples and samples without readsets are skipped. Each readset whose path
				// is not a BAM adds its own INVALID_BAM_FILE error.
				for(com.taldetec.ngs.mgc.entities.Specimen sample : entitySpecimens){
					if(null != sample){
						Set<SpecimenReadset> readSets = sample.getReadsetLI();
						if(null != readSets){
							for(SpecimenReadset readSet :readSets){
								String filePath = readSet.getFilePath();
								if(analysisServiceHelper.isBam(filePath)){
									continue;
								}else{
									LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.INVALID_BAM_FILE.getValue());
									errors.reject(EConstant.AnalysisSpecificException.INVALID_BAM_FILE.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_BAM_FILE.getValue(),null, null));
								}
							}
						}

					}

				}
			}
		}
	}


	/**
	 * This method validates the number of specimen and thier relationship
	 * @param specimenGroup
	 * @param workflow
	 * @param errors
	 */
	private void validateSamplesAndRelations(SpecimenGroup specimenGroup , GRWorkflow workflow ,Errors errors) {
		// The types are compared with case-sensitive equals here, while the file checks use
		// equalsIgnoreCase.
		Boolean isPairedSample = workflow.getApplicationType().equals(Constants.WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue());
		Boolean isTumorNormal = workflow.getApplicationType().equals(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue());
		Boolean isDnaRna = workflow.getApplicationType().equals(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue());
		// Each of these three types needs exactly two group members. A wrong count is recorded but
		// does not stop the role checks. For example, three members give one count error and then
		// role checks on all three.
		if (isTumorNormal || isPairedSample || isDnaRna) {
			//Check that the sample group has exactly 2 samples
			if(specimenGroup.getMembers().size() != 2){
				LOGGER.error("Invalid number of samples are set for analysis for workflow "+workflow.getName());
				LOGGER.error(LOGGER_ERROR_PREFACE+ EConstant.AnalysisSpecificException.INVALID_NUMBER_OF_SAMPLES.getValue());
				errors.reject(EConstant.AnalysisSpecificException.INVALID_NUMBER_OF_SAMPLES.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_NUMBER_OF_SAMPLES.getValue(), null, null));
			}
			// Each member's role must belong to the pair allowed for the workflow type, and each
			// member with a wrong role adds its own error. For example, a tumor-normal group with
			// roles TUMOR and SAMPLE gets one INVALID_SAMPLE_RELATIONS error.
			for (SpecimenGroupRelationship specimenGroupRelationship : specimenGroup.getMembers()) {
				if (isPairedSample) {
					if (!(specimenGroupRelationship.getRole().equals(
							SpecimenGroupType.SpecimenRelationship.SAMPLE)
							|| specimenGroupRelationship.getRole().equals(
									SpecimenGroupType.SpecimenRelationship.CONTROL))) {
						LOGGER.error("Invalid relation ship set for samples in analysis"
								+ workflow.getName());
						LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
						errors.reject(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null, null));
					}
				} else if (isTumorNormal) {
					if (!(specimenGroupRelationship.getRole().equals(
							SpecimenGroupType.SpecimenRelationship.TUMOR)
							|| specimenGroupRelationship.getRole().equals(
									SpecimenGroupType.SpecimenRelationship.NORMAL))) {
						LOGGER.error("Invalid relation ship set for samples in analysis"
								+ workflow.getName());
						LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
						errors.reject(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null, null));
					}
				}else if(isDnaRna){
					if(!(specimenGroupRelationship.getRole().equals(SpecimenGroupType.SpecimenRelationship.DNA_FUSION)
							|| specimenGroupRelationship.getRole().equals(SpecimenGroupType.SpecimenRelationship.RNA_FUSION))) {
						LOGGER.error("Invalid relation ship set for samples in analysis"
								+ workflow.getName());
						LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
						errors.reject(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null, null));
					}

				}
			}


		}else if(workflow.getApplicationType().equals(Constants.WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue())){

			//Check that genetic disease screener has exactly 3 samples
			if(specimenGroup.getMembers().size() != 3){
				// For this type only the member count is checked; roles are covered only by the
				// duplicate-role check that follows.
				LOGGER.error("Invalid number of samples are set for analysis for workflow  "+workflow.getName());
				LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_NUMBER_OF_SAMPLES.getValue());
				errors.reject(EConstant.AnalysisSpecificException.INVALID_NUMBER_OF_SAMPLES.getValue(),null, Util.getMessage(EConstant.AnalysisSpecificException.INVALID_NUMBER_OF_SAMPLES.getValue(), null, null));
			}	
		}

		//The duplicate relation check is skipped for Metagenomics workflows
		if(!Constants.WorkflowApplicationType.METAGENOMICS.getValue().equals(workflow.getApplicationType())){
			//Must not have duplicate relation. But can have different relations.
			validateForSameRelations(specimenGroup, workflow, errors);
		}

	}



	/**
	 * Validation for same relation check
	 * @param specimenGroup
	 * @param workflow
	 * @param errors
	 */

	private void validateForSameRelations(SpecimenGroup specimenGroup ,
			GRWorkflow workflow ,Errors errors) {
		// Every ordered pair of members is compared. A pair with different specimen ids but the
		// same role is an error, and break ends only the inner loop. So two members both marked
		// TUMOR add two errors, one from each side of the pair. A member is never flagged against
		// itself because the ids match.
		for (SpecimenGroupRelationship specimenGroupRelationship : specimenGroup
				.getMembers()) {
			for (SpecimenGroupRelationship specimenGroupRelationship2 : specimenGroup
					.getMembers()) {
				if (!specimenGroupRelationship.getSpecimen().getId()
						.equals(specimenGroupRelationship2.getSpecimen().getId())
						&& specimenGroupRelationship.getRole().equals(
								specimenGroupRelationship2.getRole())) {
					LOGGER.error("Invalid relation ship set for samples in analysis"
							+ workflow.getName());
					LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
					errors.reject(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null,Util.getMessage(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(),null, null));
					break;
				}
			}
		}
	}
}
