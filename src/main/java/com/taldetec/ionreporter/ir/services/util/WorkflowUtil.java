package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Primer;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This class provides support for Workflow based set of operations like Saving Custom Primers, Fetching default primers 
 */
@Service("workflowUtil")
public class WorkflowUtil {

	private static final Logger logger = Logger.getLogger(WorkflowUtil.class);

	@Autowired
	private WorkflowServiceHelper workflowServiceHelper;

	@Autowired
	private WorkflowApplicationTypeDAO workflowApplicationTypeDAO;
	
	@Autowired
    private WorkflowDAO workflowDAO;
		
	/*===========================
	//       PUBLIC METHODS
	//===========================
	*/
	/**
	 * This method will manage primers for all the operations related to workflow save, create from template save, edit save, edit after copy save
	 * @param workflowTO
	 * @param workflow
	 * @param workflowUserOperations
	 */
	public void managePrimers(
			Workflow workflowTO,
			GRWorkflow workflow,
			String workflowUserOperations) {

		logger.info("workflowUserOperations = " + workflowUserOperations+" for Woorkflow "+workflowTO.getName());
		
		// Custom primers from the UI take priority; the Ion default flag is consulted only when
		// none are sent. workflowUserOperations must be non-null, as it is compared by equals.
		if(null != workflowTO.getPrimers() && workflowTO.getPrimers().size() > 0){
			logger.info("Custom Primers are availavle in UI Workflow "+workflowTO.getName()+ "where primers size = "+workflowTO.getPrimers().size());
			Set<WorkflowPrimerSequence> workflowPrimerSeqenceSet = getWorkflowPrimerSeqenceSet(workflowTO.getPrimers(), workflow);
			//Removing Default primers attached with Workflow in case of EDIT AFTER COPY
			if(workflowUserOperations.equals(Constants.WorkflowUserOperations.EDIT_AFTER_COPY.toString())){
				// Only EDIT_AFTER_COPY deletes the primers already stored; other operations
				// replace the set without deleting the old rows.
				removePrimers(workflow);
			}
			workflow.setWorkflowPrimerSeqence(workflowPrimerSeqenceSet);
		}
		else{
			logger.info("isUsingIonDefaultPrimers = " + workflowTO.isUsingIonDefaultPrimers()+" for Woorkflow "+workflowTO.getName());
			if(workflowTO.isUsingIonDefaultPrimers()){
				//Removing Default primers attached with Workflow Template						
				if(workflowUserOperations.equals(Constants.WorkflowUserOperations.EDIT_AFTER_COPY.toString())){
					removePrimers(workflow);
				}
				logger.info("Already Exist Primers has been removed "+workflowTO.getName());
				// This may be null when no single matching default workflow exists, leaving the
				// workflow with no primer set.
				Set<WorkflowPrimerSequence> ionDefaultWorkflowPrimerSeqenceSet = getIonDefaultPrimers(workflow);
				workflow.setWorkflowPrimerSeqence(ionDefaultWorkflowPrimerSeqenceSet);
				logger.info("Default Primers has been set for Workflow "+workflowTO.getName());
			}
			//Removing Default primers attached with Workflow Template
			else if(workflowUserOperations.equals(Constants.WorkflowUserOperations.EDIT_AFTER_COPY.toString())){				
				// Neither custom nor default primers were chosen, so after a copy the inherited
				// primers are deleted and none are set.
				removePrimers(workflow);				
			}
		}
	}
	
	/*===========================
	//       PRIVATE METHODS
	//===========================
	*/
	
	/**
	 * Removing ALready Exist Primers Attached with GR Workflow Entity Object
	 * @param workflow
	 */
	private void removePrimers(GRWorkflow workflow){
		// The set is read before the workflow drops it, so the same entities can still be deleted
		// after the association is cleared; both log lines report the size of this one set.
		Set<WorkflowPrimerSequence> workflowPrimerSeqences =  workflow.getWorkflowPrimerSeqence();
		logger.info("workflowPrimerSeqences size before removing from GRWorkflow "+workflowPrimerSeqences.size());
		// Detach first, then delete, so the workflow no longer refers to rows being removed.
		workflow.setWorkflowPrimerSeqence(null);
		logger.info("workflowPrimerSeqences size after removing from GRWorkflow "+workflowPrimerSeqences.size());
		GenericDAO genericDAO = (GenericDAO) ApplicationContextProvider.getBean("genericDAO");
		try {
			// Database failures are logged and rethrown as the generic database error-code
			// exception.
			genericDAO.deleteAll(workflowPrimerSeqences);
		} catch (GRDatabaseException e) {
			logger.error("Error while deleting already exist primers : "+e.getMessage(),e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		}
	}

	/**
	 * Method will convert Primer to WorkflowPrimerSeqence Object
	 * @param primers
	 * @param workflow
	 * @return Set<WorkflowPrimerSequence>
	 */
	private Set<WorkflowPrimerSequence> getWorkflowPrimerSeqenceSet(Set<Primer> primers, GRWorkflow workflow){
		Set<WorkflowPrimerSequence> workflowPrimerSeqenceSet = new HashSet<WorkflowPrimerSequence>();
		
		for(Primer primer : primers){
			WorkflowPrimerSequence workflowPrimerSequence = getWorkflowPrimerSeqence(primer, workflow);
			workflowPrimerSeqenceSet.add(workflowPrimerSequence);
		}
		return workflowPrimerSeqenceSet;
	}
	
	/**
	 * Method will helps to convert Primer object to WorkflowPrimerSeqence Object
	 * @param primer
	 * @param workflow
	 * @return WorkflowPrimerSequence
	 */
	private WorkflowPrimerSequence getWorkflowPrimerSeqence(Primer primer,
			GRWorkflow workflow){
		WorkflowPrimerSequence workflowPrimerSequence = new WorkflowPrimerSequence();

		// Primers entered by the user are always marked as not factory provided.
		workflowPrimerSequence.setFactoryProvided(false);
		workflowPrimerSequence.setName(primer.getName());
		workflowPrimerSequence.setSequence(primer.getSequence());
		workflowPrimerSequence.setWorkflow(workflow);
		
		return workflowPrimerSequence;

	}
	
	/**
	 * Method will helps to get the primers of latest version of Meta Genomics IonDefault Workflow
	 * @param workflow
	 * @return the copied primers, or null unless exactly one matching workflow was found
	 */
	private Set<WorkflowPrimerSequence> getIonDefaultPrimers(GRWorkflow workflow){
		// The lookup fails with an error-code exception rather than returning null when the
		// version or application type cannot be read.
		List<GRWorkflow> metaGenomicsGRWorkflows = getLatestVersionOfMetaGenomicsGRWorkflows();
		logger.warn("metaGenomicsGRWorkflows = "+metaGenomicsGRWorkflows);
		Set<WorkflowPrimerSequence> freshVersionOfIonWorkflowPrimerSequenceSet = null;
		if(null != metaGenomicsGRWorkflows){
			// Primers are copied only when exactly one workflow matches; none or several, such as
			// multiple revisions of the same version, yield null.
			if(metaGenomicsGRWorkflows.size() == 1){
				GRWorkflow metaGenomicsGRWorkflow = metaGenomicsGRWorkflows.get(0);
				Set<WorkflowPrimerSequence> ionDefaultworkflowPrimerSequenceSet = metaGenomicsGRWorkflow.getWorkflowPrimerSeqence();
				freshVersionOfIonWorkflowPrimerSequenceSet = getFreshIonDefaultWorkflowPrimerSequenceSet(ionDefaultworkflowPrimerSequenceSet,workflow); 
			}
			else{
				// With several matches, no set is chosen and each candidate is only logged.
				for(GRWorkflow metaGenomicsGRWorkflow : metaGenomicsGRWorkflows){
					logger.warn(
							"name = "+metaGenomicsGRWorkflow.getName()+
							"application type = "+metaGenomicsGRWorkflow.getWorkflowApplicationType()+
							" is factory provided = "+metaGenomicsGRWorkflow.isFactoryProvided());
				}
			}
		}
		return freshVersionOfIonWorkflowPrimerSequenceSet;
	}

	/**
	 * This method will helps to prepare entity objects for fresh version of ion-default primers
	 * @param ionDefaultworkflowPrimerSequenceSet
	 * @param workflow
	 * @return freshVersionOfIonWorkflowPrimerSequenceSet
	 */
	private Set<WorkflowPrimerSequence> getFreshIonDefaultWorkflowPrimerSequenceSet(
			Set<WorkflowPrimerSequence> ionDefaultworkflowPrimerSequenceSet, GRWorkflow workflow) {
		Set<WorkflowPrimerSequence> freshVersionOfIonWorkflowPrimerSequenceSet = new HashSet<WorkflowPrimerSequence>();
		// A null source set gives an empty set, not null.
		if(null != ionDefaultworkflowPrimerSequenceSet){
			for(WorkflowPrimerSequence ionDefaultworkflowPrimerSequence : ionDefaultworkflowPrimerSequenceSet){
				// New entities are built instead of reusing the default workflow's rows, so those
				// rows stay attached to the default workflow. The factoryProvided flag is carried
				// over from the source.
				WorkflowPrimerSequence freshVersionOfWorkflowPrimerSequence = new WorkflowPrimerSequence();
				freshVersionOfWorkflowPrimerSequence.setName(ionDefaultworkflowPrimerSequence.getName());
				freshVersionOfWorkflowPrimerSequence.setSequence(ionDefaultworkflowPrimerSequence.getSequence());
				freshVersionOfWorkflowPrimerSequence.setFactoryProvided(ionDefaultworkflowPrimerSequence.isFactoryProvided());
				freshVersionOfWorkflowPrimerSequence.setWorkflow(workflow);		
				freshVersionOfIonWorkflowPrimerSequenceSet.add(freshVersionOfWorkflowPrimerSequence);
			}
		}
		return freshVersionOfIonWorkflowPrimerSequenceSet;
	}

	/**
	 * Method will return the list of the latest version of Meta Genomics Workflows which are IonDefault and 
	 * published(LOCKED)
	 * It may return the list of GRWorkflow if there are multiple revisions present for the same version 
	 * @return List<GRWorkflow>
	 */
	private List<GRWorkflow> getLatestVersionOfMetaGenomicsGRWorkflows(){
		List<GRWorkflow> metaGenomicsGRWorkflows = null;
		Version version = null;
		try {
			LatestVersionProvider latestVersionProvider = (LatestVersionProvider) ApplicationContextProvider.getBean("latestVersionProvider");
			// The latest version is fetched first because the application type lookup and the
			// workflow filter both depend on it.
			version = latestVersionProvider.getLatestVersion();

			// Get latest version of WorkflowApplicationType
			GRWorkflowApplicationType grWorkflowApplicationType = workflowApplicationTypeDAO.
				getWorkflowApplicationTypeByApplicationType(Constants.WorkflowApplicationType.METAGENOMICS.toString(),version);

			Map<String, Object> parameters = new HashMap<String, Object>();
			// Only locked, factory-provided, non-template metagenomics workflows of the latest
			// version match.
			parameters.put("status", Constants.GenericPublishStatus.LOCKED.getValue());
			parameters.put("appVersion.id", version.getId());
			parameters.put("workflowApplicationType.id", grWorkflowApplicationType.getId());
			parameters.put("factoryProvided", true);
			parameters.put("template", false);
			metaGenomicsGRWorkflows = workflowDAO.getWorkflowList(parameters);
		} catch (GRDatabaseException e) {
			logger.error("GRDB Exception occured while retrieving Latest Version Of MetaGenomics GRWorkflows:: "+EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured while retrieving Latest Version Of MetaGenomics GRWorkflows :: "+EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(),logger, e);
		}
		return metaGenomicsGRWorkflows;
	}
}
