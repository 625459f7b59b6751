/*
 * Checks a Workflow service object before it is saved and records each problem in a Spring Errors
 * object instead of throwing. validate resolves the workflow's application version id, checks
 * name, status, application type, grouping type and primer names, then loads each linked template,
 * annotation set, reference file, region file, fusion panel and filter chain and rejects any whose
 * application version differs. Only if nothing has been rejected does it look for a name clash in
 * the requester's organization and call validateTemplate, which checks the CNV baseline and module
 * set against what the helper allows.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Primer;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * validate work flow object.
 * 
 * 
 */
@Component("workflowValidator")
public class WorkflowValidator implements Validator {
	/**
	 * Shared by all instances; used for diagnostics and for logging the exceptions that are turned
	 * into field errors.
	 */
	private static Logger logger = Logger.getLogger(WorkflowValidator.class);

	/**
	 * Used only in the name uniqueness check, to find the requesting user's organization.
	 */
	@Autowired
	private UserDAO userDAO;

	/**
	 * Used only to look up an existing workflow with the same name in the same organization and
	 * application version.
	 */
	@Autowired
	private WorkflowDAO workflowDAO;

	/** The workflow service helper. */
	@Autowired
	private WorkflowServiceHelper workflowServiceHelper;

	/**
	 * Supports.
	 * 
	 * @param classObject
	 *            the class object
	 * @return true, if successful
	 */
	public boolean supports(Class<?> classObject) {
		// Matches Workflow and any subclass of it, so validate can cast its argument without a
		// further check.
		return Workflow.class.isAssignableFrom(classObject);
	}

	/**
	 * Validate method checks for errors in Workflow parameters.
	 * 
	 * @param object
	 *            the object
	 * @param errors
	 *            the errors
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public void validate(Object object, Errors errors) {
		// The cast relies on supports having been checked; any other type fails here with a
		// ClassCastException before any error is recorded.
		Workflow workflow = (Workflow) object;
		// to check app version
		String appVersionId = null;
		// The resolved id is the reference value for every version comparison below; if the lookup
		// fails it stays null.
		try {
			appVersionId = EntityToServiceObject.getAppVersion(workflow.getApplicationVersion());
		} catch (GREntityNotFoundException e1) {
			logger.error(e1, e1);
			// The failure is recorded on applicationVersion and validation goes on, so later
			// checks still run with appVersionId null.
			errors.rejectValue("applicationVersion",
					(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
					Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
		} catch (GRDatabaseException e1) {
			logger.error(e1, e1);
			errors.rejectValue("applicationVersion",
					(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
		}
		// Logs null when the version could not be resolved.
		logger.info("Appversion of workflow : " + appVersionId);
		// validate string fields
		if (ValidationUtils.isNullOrEmptyString(workflow.getName())) {
			// The three name checks are independent, so one bad name can add more than one error
			// on the same field.
			errors.rejectValue("name", (EConstant.WorkflowException.WORKFLOW_NAME_NOTFOUND.getValue()), null,
					Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_NOTFOUND.getValue(), null, null));
		}

		if (!ValidationUtils.isAlphaNumericWithAllowedSpChr(workflow.getName())) {
			errors.rejectValue("name", (EConstant.WorkflowException.WORKFLOW_NAME_INVALID.getValue()), null,
					Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_INVALID.getValue(), null, null));
		}

		// Names longer than 256 characters are rejected, as decided by the shared length helper.
		if (ValidationUtils.isExceedingAllowedMaximumLength(workflow.getName(), 256)) {
			errors.rejectValue("name", (EConstant.WorkflowException.WORKFLOW_NAME_MORE_THAN_MAX.getValue()),
					null, Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_MORE_THAN_MAX.getValue(), null,
							null));
		}

		// Validating Workflow Status
		if (ValidationUtils.isNotNull(workflow.getStatus())) {
			// A status outside the five listed values is rejected; the comparison ignores case on
			// the status value strings.
			if (!(workflow.getStatus().getValue().equalsIgnoreCase(WorkflowStatus.DELETED.getValue()))
					&& !(workflow.getStatus().getValue().equalsIgnoreCase(WorkflowStatus.DISABLED.getValue()))
					&& !(workflow.getStatus().getValue().equalsIgnoreCase(WorkflowStatus.LOCKED.getValue()))
					&& !(workflow.getStatus().getValue().equalsIgnoreCase(WorkflowStatus.PENDING.getValue()))
					&& !(workflow.getStatus().getValue().equalsIgnoreCase(WorkflowStatus.PUBLISHED.getValue()))) {

				// A status value that is none of the five fails here and the update rule below is
				// not consulted.
				errors.rejectValue("status", EConstant.WorkflowException.WORKFLOW_STATUS_INVALID.getValue(),
						null, Util.getMessage(EConstant.WorkflowException.WORKFLOW_STATUS_INVALID.getValue(), null,
								null));

			} else if (!ValidationUtils.isNullOrEmptyString(workflow.getId())
					&& !(workflow.getStatus().getValue().equalsIgnoreCase(WorkflowStatus.PUBLISHED.getValue()))) {
				// If update changes status to Pending, Locked, Disabled, Deleted
				errors.rejectValue("status", EConstant.WorkflowException.WORKFLOW_STATUS_INVALID.getValue(),
						null, Util.getMessage(EConstant.WorkflowException.WORKFLOW_STATUS_INVALID.getValue(), null,
								null));

			}

		} else {
			// A missing status is its own error code, separate from an unrecognized one.
			errors.rejectValue("status", EConstant.WorkflowException.WORKFLOW_STATUS_NOTFOUND.getValue(), null,
					Util.getMessage(EConstant.WorkflowException.WORKFLOW_STATUS_NOTFOUND.getValue(), null, null));
		}

		if (ValidationUtils.isNotNull(workflow.getApplicationType())) {
			// The type is compared by its string form, ignoring case, against six accepted values;
			// anything else is rejected as invalid.
			if (!(workflow.getApplicationType().toString().equalsIgnoreCase(ApplicationType.ANEUPLOIDY.toString()))
					&& !(workflow.getApplicationType().toString()
							.equalsIgnoreCase(ApplicationType.ANNOTATE_VARIANTS.toString()))
					&& !(workflow.getApplicationType().toString().equalsIgnoreCase(ApplicationType.DNA.toString()))
					&& !(workflow.getApplicationType().toString().equalsIgnoreCase(ApplicationType.METAGENOMICS
							.toString()))
					&& !(workflow.getApplicationType().toString().equalsIgnoreCase(ApplicationType.RNA.toString()))
					&& !(workflow.getApplicationType().toString().equalsIgnoreCase(ApplicationType.DNA_RNA.toString()))) {

				errors.rejectValue("applicationType",
						EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_INVALID.getValue(), null,
						Util.getMessage(EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_INVALID.getValue(), null,
								null));

			}
		} else {
			errors.rejectValue("applicationType",
					EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(), null,
					Util.getMessage(EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(), null,
							null));
		}
		if (ValidationUtils.isNotNull(workflow.getGroupingType())) {
			// Seven grouping types are accepted, compared by string form ignoring case; a null
			// grouping type gets the not-found code instead.
			if (!(workflow.getGroupingType().toString().equalsIgnoreCase(SpecimenGroupType.MULTI.toString()))
					&& !(workflow.getGroupingType().toString().equalsIgnoreCase(SpecimenGroupType.PAIRED.toString()))
					&& !(workflow.getGroupingType().toString()
							.equalsIgnoreCase(SpecimenGroupType.PAIRED_TUMOR_NORMAL.toString()))
					&& !(workflow.getGroupingType().toString()
							.equalsIgnoreCase(SpecimenGroupType.DNA_RNA_FUSION.toString()))
					&& !(workflow.getGroupingType().toString()
							.equalsIgnoreCase(SpecimenGroupType.SINGLE_RNA_FUSION.toString()))
					&& !(workflow.getGroupingType().toString().equalsIgnoreCase(SpecimenGroupType.SINGLE.toString()))
					&& !(workflow.getGroupingType().toString().equalsIgnoreCase(SpecimenGroupType.TRIO.toString()))) {
				errors.rejectValue("groupingType",
						EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null,
						Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null,
								null));
			}
		} else {
			errors.rejectValue("groupingType",
					EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(), null,
					Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(), null, null));

		}

		// A null or empty primer set is allowed and skips the duplicate check.
		if (ValidationUtils.isNotNull(workflow.getPrimers())) {
			Set<Primer> primers = workflow.getPrimers();
			if (primers.size() > 0) {
				// Collects distinct non-null names; primers without a name are left out of the
				// set.
				Set<String> primerNames = new HashSet<String>();
				for (Primer primer : primers)
					if (primer.getName() != null)
						primerNames.add(primer.getName());

				// Any shortfall between set size and primer count counts as a duplicate. For three
				// primers named "a", "a", "b" the set holds two names, 2 differs from 3, so an
				// error is added; a primer with a null name also makes the counts differ.
				if (primers.size() != primerNames.size()) {
					errors.rejectValue("primers", EConstant.WorkflowException.DUPLICATE_PRIMER_NOT_ALLOWED
							.getValue(), null, Util.getMessage(
							EConstant.WorkflowException.DUPLICATE_PRIMER_NOT_ALLOWED.getValue(), null, null));
				}
			}
		}
		// template validation
		if (null != workflow.getReportTemplate()) {
			// The DAO is fetched from the application context by bean name at call time rather
			// than injected.
			ReportTemplateDAO reportTemplateDAO = (ReportTemplateDAO) ApplicationContextProvider
					.getBean("reportTemplateDAO");
			try {
				ReportTemplate entityReportTemplate = reportTemplateDAO.getReportTemplateById(workflow
						.getReportTemplate().getId());
				// If appVersionId is null, equals on a non-null id returns false, so a version
				// mismatch is also reported here.
				if (!entityReportTemplate.getAppVersion().getId().equals(appVersionId)) {
					errors.rejectValue(
							"reportTemplate",
							(EConstant.FinalReportTemplateServiceExceptions.INVALID_VERSION_REPORT_TEMPLATE.getValue()),
							null,
							Util.getMessage(
									EConstant.FinalReportTemplateServiceExceptions.INVALID_VERSION_REPORT_TEMPLATE
											.getValue(), null, null));
				}
			} catch (GREntityNotFoundException e) {
				// A missing or unreadable template adds an error on reportTemplate. The same holds for
				// the annotation set, reference, region, fusion panel and filter chain checks below.
				logger.error(e, e);
				errors.rejectValue("reportTemplate",
						(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
						Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
			} catch (GRDatabaseException e) {
				logger.error(e, e);
				errors.rejectValue("reportTemplate",
						(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			}
		}
		// annotation source validation
		if (null != workflow.getAnnotationSet()) {
			ReferenceAssemblyDAO referenceAssemblyDAO = (ReferenceAssemblyDAO) ApplicationContextProvider
					.getBean("referenceAssemblyDAO");
			try {
				ReferenceAssembly referenceAssembly = referenceAssemblyDAO.getReferenceAssemblyById(workflow
						.getAnnotationSet().getId());
				// Logs both version ids so a mismatch reported below can be traced.
				logger.info("referenceAssembly Name : " + referenceAssembly.getName() + ", referenceAssembly.getId()"
						+ referenceAssembly.getId() + ", workflow.getAnnotationSet().getId() : "
						+ workflow.getAnnotationSet().getId() + ", AnnotationSet version : "
						+ referenceAssembly.getAppVersion().getId() + ", appVersionId : " + appVersionId);
				// Same rule as for the template: the annotation set must belong to the workflow's
				// application version.
				if (!referenceAssembly.getAppVersion().getId().equals(appVersionId)) {
					errors.rejectValue("annotationSet", (EConstant.AnnotationSetExceptions.INVALID_VERSION_ANNOTATION_SOURCE
							.getValue()), null,
							Util.getMessage(EConstant.AnnotationSetExceptions.INVALID_VERSION_ANNOTATION_SOURCE
									.getValue(), null, null));
				}
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("annotationSet",
						(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
						Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
			} catch (GRDatabaseException e) {
				logger.error("GRDB Exception occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("annotationSet",
						(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			}
		}
		// reference validation
		if (null != workflow.getReferences()) {
			// One DAO instance serves every reference in the loop.
			ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
					.getBean("referenceFileDAO");
			// Each reference is checked on its own, so several bad references add several errors
			// on the same references field.
			for (Reference reference : workflow.getReferences()) {
				try {
					ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(reference.getId());
					// A reference file from another application version is rejected, as are files
					// that cannot be found or read.
					if (!referenceFile.getAppVersion().getId().equals(appVersionId)) {
						errors.rejectValue("references", (EConstant.AnalysisSpecificException.INVALID_VERSION_REFERENCE_FILE
								.getValue()), null,
								Util.getMessage(EConstant.AnalysisSpecificException.INVALID_VERSION_REFERENCE_FILE
										.getValue(), null, null));
					}
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: " + e);
					errors.rejectValue("references",
							(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
							Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
				} catch (GRDatabaseException e) {
					logger.error("GRDB Exception occured while retrieving ReferenceFile :: " + e);
					errors.rejectValue("references",
							(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
				}
			}
		}
		// target region sources
		if (null != workflow.getTargetRegion()) {
			ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
					.getBean("referenceFileDAO");
			try {
				// The target region is looked up through the same reference file DAO used for
				// references.
				ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(workflow.getTargetRegion().getId());
				if (!referenceFile.getAppVersion().getId().equals(appVersionId)) {
					errors.rejectValue("targetRegion", (EConstant.TargetRegionServiceException.INVALID_VERSION_TARGET_REGION_FILE
							.getValue()), null,
							Util.getMessage(EConstant.TargetRegionServiceException.INVALID_VERSION_TARGET_REGION_FILE
									.getValue(), null, null));
				}
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("targetRegion",
						(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
						Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
			} catch (GRDatabaseException e) {
				logger.error("GRDB Exception occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("targetRegion",
						(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			}
		}
		// hot spot sources
		if (null != workflow.getHotspotRegion()) {
			ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
					.getBean("referenceFileDAO");
			try {
				// Hotspot regions follow the same lookup and version rule as target regions, with
				// their own error code.
				ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(workflow.getHotspotRegion().getId());
				if (!referenceFile.getAppVersion().getId().equals(appVersionId)) {
					errors.rejectValue("hotspotRegion", (EConstant.TargetRegionServiceException.INVALID_VERSION_HOTSPOT_REGION_FILE
							.getValue()), null,
							Util.getMessage(EConstant.TargetRegionServiceException.INVALID_VERSION_HOTSPOT_REGION_FILE
									.getValue(), null, null));
				}
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("hotspotRegion",
						(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
						Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
			} catch (GRDatabaseException e) {
				logger.error("GRDB Exception occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("hotspotRegion",
						(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			}
		}
		// fusion panel source
		if (null != workflow.getFusionPanel()) {
			ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
					.getBean("referenceFileDAO");
			try {
				// The fusion panel is also stored as a reference file and must match the
				// workflow's application version.
				ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(workflow.getFusionPanel().getId());
				if (!referenceFile.getAppVersion().getId().equals(appVersionId)) {
					errors.rejectValue("fusionPanel", (EConstant.TargetRegionServiceException.INVALID_VERSION_FUSION_REGION_FILE
							.getValue()), null,
							Util.getMessage(EConstant.TargetRegionServiceException.INVALID_VERSION_FUSION_REGION_FILE
									.getValue(), null, null));
				}
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("fusionPanel",
						(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
						Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
			} catch (GRDatabaseException e) {
				logger.error("GRDB Exception occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("fusionPanel",
						(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			}
		}
		// filter chain validation
		if (null != workflow.getFilterChain()) {
			// This bean is registered under the name "filterDAO", not after its type.
			FilterChainDAO filterChainDAO = (FilterChainDAO) ApplicationContextProvider.getBean("filterDAO");
			try {
				// The filter chain's own application version must equal the workflow's.
				FilterChain filterChain = filterChainDAO.getAnalysisFilterById(workflow.getFilterChain().getId());
				if (!filterChain.getAppVersion().getId().equals(appVersionId)) {
					errors.rejectValue("filterChain", (EConstant.TargetRegionServiceException.INVALID_VERSION_FILTERCHAIN
							.getValue()), null,
							Util.getMessage(EConstant.TargetRegionServiceException.INVALID_VERSION_FILTERCHAIN
									.getValue(), null, null));
				}
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("filterChain",
						(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue()), null,
						Util.getMessage(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, null));
			} catch (GRDatabaseException e) {
				logger.error("GRDB Exception occured while retrieving ReferenceFile :: " + e);
				errors.rejectValue("filterChain",
						(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue()), null, Util.getMessage(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
			}
		}

		// The database checks below run only when every earlier check passed, which also means the
		// name is non-empty and appVersionId resolved.
		if (!errors.hasErrors()) {
			try {
				// The name is unique per organization, so the organization is taken from the user
				// behind the current request.
				User user = userDAO.getUserById(Util.getRequestor().getId());
				// The lookup is scoped by name, organization and the entity form of the
				// application version.
				GRWorkflow workflowByName = workflowDAO.getGRWorkflowByNameForOrganization(workflow.getName(),
						user.getOrganizationId(), ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion()));
				// With no id this is a create, so any existing record with this name is a clash.
				if (workflow.getId() == null) {
					// Creation of new Workflow
					if (workflowByName != null) {
						errors.rejectValue("name", (EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS
								.getValue()), null,
								Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS.getValue(),
										null, null));
					}

				} else {
					// On update the match is allowed only when it is this same workflow, compared
					// by id ignoring case, so saving a workflow under its own name passes.
					if (workflowByName != null && !workflowByName.getId().equalsIgnoreCase(workflow.getId())) {
						// This name exist in some other workflow record.
						errors.rejectValue("name", (EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS
								.getValue()), null,
								Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS.getValue(),
										null, null));

					}

				}
			} catch (GREntityNotFoundException e) {
				// Not finding the requester or a workflow with this name is treated as no clash,
				// so no error is added.
				logger.warn("This is for validation check, we can ignore this exception. " + e.getMessage());
			} catch (GRDatabaseException e) {
				logger.error(e.getMessage(), e);
				// A database failure during the lookup is reported with the name-already-exists
				// code, so a save cannot go ahead when uniqueness could not be checked.
				errors.rejectValue("name", (EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS.getValue()),
						null, Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS.getValue(), null,
								null));
			}
			// Baseline and module checks run only for a workflow that passed everything above.
			validateTemplate(workflow, errors);
		}
		// Prints the default message of every error on the Errors object to standard output,
		// including any added before this call.
		for (ObjectError e : errors.getAllErrors()) {
			System.out.println("---->" + e.getDefaultMessage());
		}
	}

	/**
	 * Checks the chosen CNV baseline and the module set against the options the helper offers for
	 * this workflow; called only from validate once all other checks have passed.
	 */
	private void validateTemplate(Workflow workflow, Errors errors) {
		/* To validate cnvBaseline */
		if (null != workflow.getBaseline()) {
			// The helper gets the baseline id as a query parameter, so a non-empty result means
			// the chosen baseline is among the allowed ones.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", workflow.getBaseline().getId());
			try {
				// A null or empty result means the chosen baseline is not allowed for this
				// workflow.
				List<Container> containers = workflowServiceHelper.getAllowedBaselines(workflow, params);
				if (containers == null || containers.isEmpty()) {
					errors.rejectValue("baseline", EConstant.WorkflowException.INVALID_CNVBASELINE.getValue(),
							null, Util.getMessage(EConstant.WorkflowException.INVALID_CNVBASELINE.getValue(), null,
									null));
				}
			} catch (GRDatabaseException | GREntityNotFoundException e) {
				// Lookup failures add the same error as a disallowed baseline.
				logger.error("Error while checking cnv Baseline : " + e.getMessage());
				errors.rejectValue("baseline", EConstant.WorkflowException.INVALID_CNVBASELINE.getValue(), null,
						Util.getMessage(EConstant.WorkflowException.INVALID_CNVBASELINE.getValue(), null, null));
			}
		}
		/* To validate Modules */
		Set<Module> modules = workflow.getModules();
		// The allowed set comes from the helper and depends on the workflow's own settings.
		Set<Module> allowedModules = workflowServiceHelper.getAllowedModules(workflow);
		// Stays false unless the comparison below finds every module; for example, sizes 2 and 3
		// skip the loop and leave it false.
		boolean similarModule = false;
		logger.info("modules.size() : " + modules.size());
		logger.info("allowedModules.size() : " + allowedModules.size());
		// The sets must be the same size before names are compared; any size difference is
		// rejected without comparing names.
		if (modules.size() == allowedModules.size()) {
			for (Module module : modules) {
				// each module must match one of the allowed modules
				similarModule = false;
				for (Module allowedModule : allowedModules) {
					// Names are compared ignoring case.
					if (module.getName().equalsIgnoreCase(allowedModule.getName())) {
						similarModule = true;
						break;
					}
				}
				if (!similarModule) {
					// Stops at the first module with no allowed match, leaving the flag false for
					// the check below.
					break;
				}
			}
		}
		// The flag is true only when the sizes matched and every module was found. If both sets
		// are empty the loop never runs, the flag stays false and an error is still added.
		if (!similarModule) {
			logger.error("Error while checking allowed modules ");
			errors.rejectValue("modules", EConstant.WorkflowException.INVALID_MODULES.getValue(), null,
					Util.getMessage(EConstant.WorkflowException.INVALID_MODULES.getValue(), null, null));
		}
	}
}
