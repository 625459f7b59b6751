/*
 * Publishes an analysis report and returns the file of an already stored report, as a Spring
 * service whose collaborators are injected into its fields. Publishing starts from the container
 * named by the incoming report's analysis. It checks the requester's access and that the container
 * is completed, then saves the report entity and moves the container to the published stage.
 * Finally it rebuilds the report from the saved entity and refills its template, analysis and
 * variant sections for the caller. Fetching a file goes from the report id to its stored entity
 * and container, and the helper builds the file from that container and the requester id.
 * Data-layer exceptions in both methods are logged and turned into error-code exceptions from
 * Util.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.google.gson.Gson;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisReportDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisReportService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of AnalysisReport Service interface
 *
 */
@Service("analysisReporterService")
public class AnalysisReportServiceImpl implements AnalysisReportService
{
	private static final Logger LOGGER = Logger.getLogger(AnalysisReportServiceImpl.class);

	/**
	 * Spring injects these collaborators: the two DAOs load and save containers and report
	 * entities, accessControlManager answers the per-container access check, userDAO loads the
	 * requester's user entity, and the helper builds variome-based variant sections and the report
	 * file.
	 */
	@Autowired private ContainerDAO containerDAO;
	@Autowired private AccessControlManager accessControlManager;
	@Autowired private UserDAO userDAO;
	@Autowired private AnalysisReportDAO analysisReportDAO;
	@Autowired private AnalysisServiceHelper analysisServiceHelper;
	
	/**
	 * Joins the caller's transaction or starts one. The method declares no checked exceptions, so
	 * anything that leaves it is unchecked, and Spring's default rollback then undoes the report
	 * and container saves when a later step fails. The returned object is a new report converted
	 * from the saved entity, not the object passed in.
	 */
	@SuppressWarnings("unused")
	@Transactional( readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisReport publish(AnalysisReport report)
	{
		LOGGER.info("start publish AnalysisReport ");
		
		// The analysis id is needed because it is used as the container id below; a null report, a
		// missing analysis or an empty id is rejected before any database access.
		if(null == report || null == report.getAnalysis() || null == report.getAnalysis().getId() || report.getAnalysis().getId().isEmpty()) {
			LOGGER.error("Illegal UI params " + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
		}
		
		final String LOGGER_ERROR_PREFACE = "++++++++++++ Error in AnalysisReport publish API ++++++++++ ";
		try
		{
			Container container = this.containerDAO.getContainerById(report.getAnalysis().getId());
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			
			// Access is checked for the requesting user on this one container, and only after it
			// passes is the container's status inspected.
			boolean hasAccess = accessControlManager.hasAccess(Container.class, authenticatedUser.getId(), container.getId());
			if(!hasAccess){
				LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue() + " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
			}
		
			// The status must equal COMPLETED, compared without case; any other status stops
			// publishing before anything is saved.
			if(!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())){
				LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue() + " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
			
			LOGGER.info("Status of report " + report.getStatus());
			// The status is set on the incoming service object before it is converted to an
			// entity, so whatever status the caller sent is replaced by PUBLISHED_AND_LOCKED.
			report.setStatus(AnalysisReportStatus.PUBLISHED_AND_LOCKED);
			
			User user = userDAO.getUserById(authenticatedUser.getId());
			
			LOGGER.info("lets print what we receieve from UI");
			// Both reported-variant lists are logged as JSON, and only when their section is
			// present; the logging does not change the report that is converted below.
			ReportedVariantsSectionData reportedVariantsSection = report.getReportedVariantsSection();
			if(null != reportedVariantsSection) {
				LOGGER.info("From UI we have receieved following under reportedVariantsSection.getReportedVariants()");
				printInputsFromUI(reportedVariantsSection.getReportedVariants());
			}
			
			VariantDetailsSectionData variantDetailsSection = report.getVariantDetailsSection();
			if(null != variantDetailsSection) {
				LOGGER.info("From UI we have receieved following under variantDetailsSection.getReportedVariants()");
				printInputsFromUI(variantDetailsSection.getReportedVariants());
			}
			
			LOGGER.info("Processing analysis report");
			// After conversion, the signer is set to the requester's id and the container to the
			// one that passed the checks, overriding whatever the incoming object carried for
			// these.
			com.taldetec.ngs.ver.entities.AnalysisReport analysisReport = ServiceObjectToEntity.analysisReportToEntityObject(report);
			analysisReport.setSignedOffBy(authenticatedUser.getId());
			analysisReport.setContainer(container);
			LOGGER.info("saving analysis report object to DB");
			this.analysisReportDAO.saveOrUpdate(analysisReport);
			
			// Stamps the container as report-published with the current time; the analyze role
			// user is filled with the requester only when the container has none, so an existing
			// assignee is kept.
			container.setStage(Constants.ContainerStage.REPORT_PUBLISHED.getValue());
			container.setReportPublishedDate(new Date());
			String analyzeRoleUser = container.getAnalyzeRoleUser();
			LOGGER.info("Analyze Role User in container :: " + analyzeRoleUser);
			if(analyzeRoleUser == null || analyzeRoleUser.isEmpty()) {
				container.setAnalyzeRoleUser(user.getId());
				LOGGER.info("Setting login User :: " + user.getEmailId() + " to Analyze Role User in container...");
			}
			
			LOGGER.info("saving container " + container.getName());
			// The container is saved with the requester's user entity loaded earlier, inside the
			// same transaction as the report save above.
			this.containerDAO.saveContainer(container, user);
			LOGGER.info("saved container " + container.getName());
			
			LOGGER.info("Going back to UI");
			//from here onwards we will be building report object for UI to render
			report = EntityToServiceObject.analysisReportToServiceObject(analysisReport);
			
			// From here the report handed back is the one converted from the saved entity, so its
			// template comes from the container's report template rather than from the caller.
			ReportTemplate reportTemplate = container.getReportTemplate();

			LOGGER.info("Setting finalReportTemplate in analysis report in memory object");
			FinalReportTemplate finalReportTemplate = EntityToServiceObject.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate);
			report.setTemplate(finalReportTemplate);
			
			Analysis analysis = null;
			LOGGER.info("Setting analysis object in memory object ");
			// The analysis from the report's information section is preferred; when that section
			// or its analysis is missing, one is derived from the container. The chosen analysis
			// is also used to build the variant annotations below.
			if(null != report.getAnalysisInformationSection() && null != report.getAnalysisInformationSection().getAnalysis()) {
				LOGGER.info("setting analysis object from getAnalysisInformationSection to report object");
				analysis = report.getAnalysisInformationSection().getAnalysis();
			} else {
				analysis = EntityToServiceObject.containerToAnalysisObject(container);
			}
			report.setAnalysis(analysis);
			
			LOGGER.info("fetching list of variomes ");
			// Variant sections are rebuilt only when the container yields at least one variome;
			// with null or an empty list the report is returned as converted.
			List<Variome> variomes = this.analysisServiceHelper.getVariomes(container);
			
			if(variomes != null && variomes.size() > 0) {
				
				// Build a map of DSE Variant model
				Map<Variant, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant> dseVariantModelVariantMap = this.analysisServiceHelper.getDSEVariantModelVariantMap(container, report.getVariants(), variomes);	
							
				// The report's variants are matched to decision-support variants across all
				// variomes, but only the first variome is passed when their annotations are looked
				// up; the sections are then written into the report object in place.
				LOGGER.info("fetching dseVariantVariantDetailMap for selected model variant list ");
				// Build a map of DSE Variant model and Variant details
				Map<Variant, VariantAnnotations> dseVariantVariantDetailMap = this.analysisServiceHelper.getDSEVariantVariantAnnotationMap(analysis, dseVariantModelVariantMap, container, variomes.get(0));
				
				LOGGER.info("setting ReportedVariantsSection infromation and VariantDetailsSection information in analysis report object");
				this.analysisServiceHelper.setVariantSections(analysis, container, dseVariantVariantDetailMap, variomes, report);
				
			}
					
		} catch(GRUniqueConstraintViolationException e){
			// Each data-layer exception maps to its own error code; the catches run from specific
			// to general, so the final catch of Exception only takes what the earlier ones did not
			// match.
			LOGGER.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), LOGGER, e);
		} 
		catch(GREntityNotFoundException e)
		{
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), LOGGER, e);
		}
		catch(GRDatabaseException e)
		{
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
		}
		catch (IOException e) 
		{
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), LOGGER, e);
		} 
		catch (ClassNotFoundException e) 
		{
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.CLASS_NOT_FOUND.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.CLASS_NOT_FOUND.getValue(), LOGGER, e);
		} 
		catch (Exception e) 
		{
			// Any exception not matched above ends as FATAL_ERROR, with the cause handed to Util
			// together with the logger.
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue() + " Most probably came while loading default rules for semantic annotations");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
		} 

		LOGGER.info("end publish AnalysisReport ");
		return report;
	}

	/**
	 * Looks up a stored report by its own id rather than by analysis id, and returns the file that
	 * the helper builds for the report's container and the requester; a report without a container
	 * is rejected with CONTAINER_NOT_FOUND_REPORT.
	 */
	@Transactional( readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisReportFile getAnalysisReportFile(AnalysisReport report) 
	{
		if(null == report || null == report.getId()|| report.getId().isEmpty()) {
			LOGGER.error("Illegal UI params " + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
		}

		LOGGER.info("start getAnalysisReportFile " + report.getId());		
		final String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getAnalysisReportFile API ++++++++++ ";

		AnalysisReportFile analysisReportFile = null;

		try 
		{
			// Get analysis report based on report id.
			com.taldetec.ngs.ver.entities.AnalysisReport analysisReport = this.analysisReportDAO.getAnalysisReportById(report.getId());

			// Get container of analysis report
			Container container = analysisReport.getContainer();

			if (null == container) {
				LOGGER.error("Container for provided report id not found "+ EConstant.AnalysisSpecificException.CONTAINER_NOT_FOUND_REPORT.getValue() + " report id " + report.getId());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.CONTAINER_NOT_FOUND_REPORT.getValue(), null, null);
			}

			// Get analysis report file
			analysisReportFile = this.analysisServiceHelper.getAnalysisReportFile(container, Util.getRequestor().getId());
		}
		catch(GREntityNotFoundException e)
		{
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), LOGGER, e);
		}
		catch(GRDatabaseException e)
		{
			LOGGER.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
		} 
		catch(Exception e) {
			// Unlike the other catches, this one logs the exception's own message and stack trace
			// before mapping it to FATAL_ERROR.
			LOGGER.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
		}
		
		LOGGER.info("end getAnalysisReportFile");
		return analysisReportFile;
	}

	/**
	 * Serializes any object, lists included, to JSON with a new Gson instance and logs it at info
	 * level; a null object is written as the JSON null literal.
	 */
	private void printInputsFromUI(Object object) {
		Gson gson = new Gson();
		String json = gson.toJson(object);
		LOGGER.info(json);
	}
}
