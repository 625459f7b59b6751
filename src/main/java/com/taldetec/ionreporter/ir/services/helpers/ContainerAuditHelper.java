/*
 * Loads a container's audit history through the injected ContainerAuditDataManager and fills each
 * entry's details text from a properties file of message templates, chosen by the changed column
 * and its old and new values. getContainerAudit drives the flow: it fetches the list, passes each
 * entry to setContainerAuditTrailList, and only then sorts the list in place by the entries'
 * natural order. The data manager is the only state the class holds, and the template properties
 * are fetched again for every entry. A GRAuditException from the data layer is logged and rethrown
 * as an error-code exception built by Util.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class used to get audit log for containers
 */
@Service("containerAuditTrailManagerHelper")
public class ContainerAuditHelper {

	private static final Logger logger = Logger.getLogger(ContainerAuditHelper.class);
	
	/**
	 * Stage value compared, ignoring case, against the old value of a stage change; unlike the
	 * other stage values it is a literal here rather than a Constants.ContainerStage entry.
	 */
	private static final String STAGE_ANALYSIS_QUEUED = "ANALYSIS QUEUED";
	
	/**
	 * Column Name for the Status column
	 */
	private static final String STATUS_COLUMN_NAME = "status";

	/**
	 * Column Name for the Stage column
	 */
	private static final String STAGE_COLUMN_NAME = "stage";

	/**
	 * Column Name for the SecondOpinion column
	 */
	private static final String SECOND_OPINION_COLUMN_NAME = "secondOpinion";
	
	/**
	 * Column Name for the overallQCStatus column
	 */
	private static final String OVERALL_QC_STATUS_COLUMN_NAME = "overallQCStatus";
	
	/**
	 * Column Name for the pushback column
	 */
	private static final String PUSHBACK_COLUMN_NAME = "pushback";
	
	/**
	 * Column Name for the checkedOut column
	 */
	private static final String CHECKED_OUT_COLUMN_NAME = "checkedOut";
	
	/**
	 * Spring-injected source of the raw history rows; this field is the only collaborator the
	 * helper reads from.
	 */
	@Autowired
	private ContainerAuditDataManager containerAuditDataManager;

	/**
	 * Method used to get audit log for containers.
	 * 
	 * @param containerId
	 * @return the audit trail entries of the container, sorted
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public List<ContainerAuditTrail> getContainerAudit(String containerId) {
		logger.info("Entering getContainerAudit");
		// Fails fast with a NullPointerException carrying this message, before any data access or
		// transaction work is done.
		Validate.notNull(containerId, "Container Id is null.");
		ContainerAuditTrail entityContainerAuditTrail;
		List<ContainerAuditTrail> containerAuditTrails = null;
		try {
			logger.info("Audit Log for analysis with id :: " + containerId);
			// The list returned here is used directly; when it is empty, enrichment and sorting
			// are both skipped and the empty list is returned unchanged.
			containerAuditTrails = containerAuditDataManager.getContainerHistory(containerId);
			if (!containerAuditTrails.isEmpty()) {
				for (ContainerAuditTrail containerAuditTrail : containerAuditTrails) {
					entityContainerAuditTrail = containerAuditTrail;
					// The alias refers to the same object as the loop variable, so the helper
					// changes the entries inside the returned list in place rather than building
					// copies.
					setContainerAuditTrailList(entityContainerAuditTrail);
				}
				// Sorting happens after every entry has its details, using ContainerAuditTrail's
				// own compareTo; the list object is reordered in place and is the same one
				// returned below.
				Collections.sort(containerAuditTrails);
			}
		} catch (GRAuditException e) {
			logger.error("GRAuditException :: ", e);
			// The method declares no checked exception, so whatever Util builds from the
			// ANALYSIS_AUDIT_LOG_EXCEPTION code must be unchecked; the caller receives it instead
			// of a list.
			throw Util.getErrorCodeException(EConstant.AuditExceptions.ANALYSIS_AUDIT_LOG_EXCEPTION.getValue(), logger, e);
		}
		logger.info("Exiting getContainerAudit");
		// On success this is the same list instance the data manager returned, now enriched and
		// sorted.
		return containerAuditTrails;
	}
	
	/**
	 * Method used to set the audit log details of a trail entry
	 * @param containerAuditTrail
	 */
	private void setContainerAuditTrailList(ContainerAuditTrail containerAuditTrail){
		
		// The six column blocks below are independent ifs, each matched by column name ignoring
		// case, so only the block for this entry's column changes it. Within a block, every
		// matching rule sets details to its template, or to an empty string when the key is
		// missing from the properties; when no rule matches, details keeps whatever value the
		// entry already had.
		logger.info("Entering setContainerAuditTrailList");
		
		//Load the container audit log properties
	   	Properties auditLogproperty = VersionConstant.fetchConfig(VersionConstant.CONTAINER_AUDIT_LOG_FILE_NAME);  
	    
	    //---------------------------------------------------------
   	    //Check for Status
   	    //---------------------------------------------------------
	    
	    if (containerAuditTrail.getColumnName().equalsIgnoreCase(STATUS_COLUMN_NAME) ) {
	    	// A null old value marks the first recorded status; only a new value of NOT_STARTED
	    	// gets text here, so for example old null with new RUNNING leaves details untouched.
	    	if(containerAuditTrail.getOldValue() == null){
	    		// Example: old null and new NOT_STARTED, compared ignoring case, yields the
	    		// analysis.status.notStarted template, or an empty string when that key is absent.
	    		if (containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.status.notStarted") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.status.notStarted"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}	
				}
	    	}else{
		    	// Each transition below is its own if, not an else-if, so every pair is tested;
		    	// the old and new values must match one of the listed pairs exactly, ignoring
		    	// case, or nothing is set.
		    	if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {
		    		if(auditLogproperty.getProperty("analysis.status.notStarted.running") != null){
		    			containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.status.notStarted.running"));
		    		}
		    		else {
		    			containerAuditTrail.setDetails("");
		    		}
				}
		    	// RUNNING to PAUSED; the reverse move is handled by the next rule with its own
		    	// key.
		    	if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStatus.PAUSED.getValue())) {
		    		if(auditLogproperty.getProperty("analysis.status.running.paused") != null){
		                containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.status.running.paused"));
		    		}
		    		else {
		    			containerAuditTrail.setDetails("");
		    		}
				}
		    	if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStatus.PAUSED.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {
		    		if(auditLogproperty.getProperty("analysis.status.paused.running") != null){
		                containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.status.paused.running"));
		    		}
		    		else {
		    			containerAuditTrail.setDetails("");
		    		}
				}
		    	// RUNNING to COMPLETED only; a move to COMPLETED from any other status gets no
		    	// text from this rule.
		    	if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
		    		if(auditLogproperty.getProperty("analysis.status.running.completed") != null){
		                containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.status.running.completed"));
		    		}
		    		else {
		    			containerAuditTrail.setDetails("");
		    		}
				}
		    	// Unlike the rules above, this one looks only at the new value, so any move into
		    	// FAILED, for example PAUSED to FAILED, takes the analysis.status.failed template.
		    	if(containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStatus.FAILED.getValue())) {
		    		if(auditLogproperty.getProperty("analysis.status.failed") != null){
		                containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.status.failed"));
		    		}
		    		else {
		    			containerAuditTrail.setDetails("");
		    		}
				}
	    	}
		}
	    
	  //---------------------------------------------------------
	    //Check for Stage
	    //---------------------------------------------------------
	    
	    if (containerAuditTrail.getColumnName().equalsIgnoreCase(STAGE_COLUMN_NAME) ) {
	    	// For stage, every first entry gets the analysis.stage.analysis template whatever its
	    	// new value is, unlike status, which requires NOT_STARTED.
	    	if(containerAuditTrail.getOldValue() == null){
	    		if (auditLogproperty.getProperty("analysis.stage.analysis") != null) {
	    			containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.analysis"));
	    		}
	    		else {
	    			containerAuditTrail.setDetails("");
	    		}
	    	}else{
	    		// Only the literal queued stage moving to ANALYZE_SAMPLE matches; ANALYZE_SAMPLE
	    		// reached from any other stage gets no text.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(STAGE_ANALYSIS_QUEUED) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.ANALYZE_SAMPLE.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.analysisQueued.analysis") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.analysisQueued.analysis"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.ReviewVariants.SendForReportGeneration") != null){
	    	            containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.ReviewVariants.SendForReportGeneration"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.FILTER_VARIANTS.getValue())) {
	    			// Both branches read the same key and run the template through String.format
	    			// without a real argument, so only a template free of argument specifiers
	    			// comes out intact, and an escaped %% in it becomes a single %.
	    			if(containerAuditTrail.getSentToUser() != null){
	    				if(auditLogproperty.getProperty("analysis.stage.SendForReportGeneration.FilterVariants") != null){
	    					containerAuditTrail.setDetails(String.format(auditLogproperty.getProperty("analysis.stage.SendForReportGeneration.FilterVariants")));
	    				}
	    				else {
	    					containerAuditTrail.setDetails("");
	    				}
	    			}
	    			else {
	    				if(auditLogproperty.getProperty("analysis.stage.SendForReportGeneration.FilterVariants") != null){
		                    containerAuditTrail.setDetails(String.format(auditLogproperty.getProperty("analysis.stage.SendForReportGeneration.FilterVariants"), (Object[])null));
	    				}
	    				else {
	    					containerAuditTrail.setDetails("");
	    				}
	    			}
	    		}
	    		// FILTER_VARIANTS can lead to CLASSIFY_VARIANTS here or back to REVIEW_VARIANTS in
	    		// the next rule; the two use different keys.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.FILTER_VARIANTS.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.FilterVariants.ClassifyVariant") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.FilterVariants.ClassifyVariant"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		// The move from FILTER_VARIANTS back to REVIEW_VARIANTS fills the template's first
	    		// specifier, if it has one, with sentToUser.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.FILTER_VARIANTS.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.FilterVariants.ReviewVariants") != null){
	    				containerAuditTrail.setDetails(String.format(auditLogproperty.getProperty("analysis.stage.FilterVariants.ReviewVariants"), containerAuditTrail.getSentToUser()));
	    			}else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		// CLASSIFY_VARIANTS to GENERATE_REPORT; a direct jump from CLASSIFY_VARIANTS to
	    		// PUBLISH_REPORT is covered further down.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.GENERATE_REPORT.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.ClassifyVariant.GenerateReport") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.ClassifyVariant.GenerateReport"));
	    			}else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.GENERATE_REPORT.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.PUBLISH_REPORT.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.GenerateReport.PublishReport") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.GenerateReport.PublishReport"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		// Skipping report generation reuses the GenerateReport.PublishReport key, so
	    		// CLASSIFY_VARIANTS to PUBLISH_REPORT shows the same text as GENERATE_REPORT to
	    		// PUBLISH_REPORT.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.PUBLISH_REPORT.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.GenerateReport.PublishReport") != null){
		    			containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.GenerateReport.PublishReport"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		// PUBLISH_REPORT to REPORT_PUBLISHED, the last forward step handled by these
	    		// rules.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.ContainerStage.PUBLISH_REPORT.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.REPORT_PUBLISHED.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.PublishReport.ReportPublished") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.stage.PublishReport.ReportPublished"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		// Like FAILED for status, this checks only the new value: a move into REJECTED
	    		// from any stage takes the analysis.stage.Rejected template with the entry's
	    		// sentToUser filled into its first specifier.
	    		if(containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.ContainerStage.REJECTED.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.stage.Rejected") != null){
	    				containerAuditTrail.setDetails(String.format(auditLogproperty.getProperty("analysis.stage.Rejected"), containerAuditTrail.getSentToUser()));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    	}
	    }
	    
	    //---------------------------------------------------------
	    //Check for secondOpinion
	    //---------------------------------------------------------
	    if (containerAuditTrail.getColumnName().equalsIgnoreCase(SECOND_OPINION_COLUMN_NAME) ) {
	    	// A first second-opinion entry gets text only when its new value is
	    	// SENT_FOR_SECOND_OPINION; the template is formatted with sentToUser as its argument.
	    	if(containerAuditTrail.getOldValue() == null){
	    		if(containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.SecondOpinionStatus.SENT_FOR_SECOND_OPINION.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.secondOpinion.SentForSecondOpinion") != null){
	    				containerAuditTrail.setDetails(String.format(auditLogproperty.getProperty("analysis.secondOpinion.SentForSecondOpinion"),containerAuditTrail.getSentToUser()));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    	}else{
	    		// Both follow-up rules require the old value SENT_FOR_SECOND_OPINION; completion
	    		// uses the template as stored, while recall passes it through String.format with
	    		// no arguments.
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.SecondOpinionStatus.SENT_FOR_SECOND_OPINION.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.SecondOpinionStatus.SECOND_OPINION_COMPLETE.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.secondOpinion.SentForSecondOpinion.SecondOpinionComplete") != null){
	    				containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.secondOpinion.SentForSecondOpinion.SecondOpinionComplete"));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    		if(containerAuditTrail.getOldValue().equalsIgnoreCase(Constants.SecondOpinionStatus.SENT_FOR_SECOND_OPINION.getValue()) && containerAuditTrail.getNewValue().equalsIgnoreCase(Constants.SecondOpinionStatus.SECOND_OPINION_RECALLED.getValue())) {
	    			if(auditLogproperty.getProperty("analysis.secondOpinion.SentForSecondOpinion.SecondOpinionRecalled") != null){
	    				containerAuditTrail.setDetails(String.format(auditLogproperty.getProperty("analysis.secondOpinion.SentForSecondOpinion.SecondOpinionRecalled")));
	    			}
	    			else {
	    				containerAuditTrail.setDetails("");
	    			}
				}
	    	}
	    }
	    
	    
	    //---------------------------------------------------------
	    //Check for overallQCStatus
	    //---------------------------------------------------------
	    if (containerAuditTrail.getColumnName().equalsIgnoreCase(OVERALL_QC_STATUS_COLUMN_NAME) ) {
	    	// No template is used for QC status: details becomes the new value itself, including a
	    	// null new value.
	    	containerAuditTrail.setDetails(containerAuditTrail.getNewValue());
	    }
	    
	    //---------------------------------------------------------
	    //Check for pushback
	    //---------------------------------------------------------
	    if (containerAuditTrail.getColumnName().equalsIgnoreCase(PUSHBACK_COLUMN_NAME) ) {
	    	// Any pushback change, whatever its old and new values, gets the same
	    	// analysis.pushback text.
	    	if(auditLogproperty.getProperty("analysis.pushback") != null){
	    		containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.pushback"));
	    	}
	    	else {
	    		containerAuditTrail.setDetails("");
	    	}
	    }
	    
	    //---------------------------------------------------------
	    //Check for checkedOut
	    //---------------------------------------------------------
	    if (containerAuditTrail.getColumnName().equalsIgnoreCase(CHECKED_OUT_COLUMN_NAME) ) {
	    	// This block reads the entry's checkedOut flag instead of its old and new values,
	    	// choosing the analysis.checkedOut.true or analysis.checkedOut.false key.
	    	if (containerAuditTrail.getCheckedOut()) {
	    		if(auditLogproperty.getProperty("analysis.checkedOut.true") != null){
	    			containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.checkedOut.true"));
	    		}
	    		else {
	    			containerAuditTrail.setDetails("");
	    		}
		    }else{
		    	if(auditLogproperty.getProperty("analysis.checkedOut.false") != null){
	            containerAuditTrail.setDetails(auditLogproperty.getProperty("analysis.checkedOut.false"));
		    	}
		    	else {
		    		containerAuditTrail.setDetails("");
		    	}
		    }
	    }
	    // Reached for every entry, including those whose column matched none of the blocks above
	    // and were left unchanged.
	    logger.info("Exiting setContainerAuditTrailList");
	}
}
