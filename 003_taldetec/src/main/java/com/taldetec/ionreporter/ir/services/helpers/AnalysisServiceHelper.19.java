package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.DefaultVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TransientFiltersBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	@Autowired
	private	ContainerDAO containerDAO;
	
	@Autowired
	private SharedMetaDataDAO      sharedMetaDataDAO;
		
	@Autowired
	private FilterChainDAO filterChainDAO;

	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    /**
     * Wraps ProcessBuilder so execute can be given a different builder. command returns the
     * underlying ProcessBuilder, not this wrapper.
     */
    public static class ProcBuilder {

        private ProcessBuilder delegate;

        ProcBuilder(ProcessBuilder delegate) {
            this.delegate = delegate;
        }

        public ProcBuilder() {
            this.delegate = new ProcessBuilder();
        }

        public ProcessBuilder command(String... command) {
            return delegate.command(command);
        }

        public Process start() throws IOException { return delegate.start(); }
    }

    /**
     * Runs the command and returns its stdout when the exit code is 0, otherwise its stderr, with
     * one trailing newline removed. If the process cannot be started, the IOException message is
     * returned in place of output.
     */
    String execute(String... command) {

        // A builder passed to setProcessBuilder is kept. Otherwise a default one is created on
        // first use and reused for later calls.
        if (processBuilder == null) {
            processBuilder = new ProcBuilder();
        }

        String output = null;
        int exitCode = -1;

        AsyncStreamReader out = null;
        AsyncStreamReader err = null;
        try {
            processBuilder.command(command);

            Process process = processBuilder.start();

            out = new AsyncStreamReader("stdout",
                    process.getInputStream());

            err = new AsyncStreamReader("stderr",
                    process.getErrorStream());

            // start output consumers
            out.start();
            err.start();

            exitCode = process.waitFor();

            // Joining after exit ensures the readers have consumed all output before their text is
            // read below.
            out.join();
            err.join();

        } catch (IOException ex) {
            return ex.getMessage();
        } catch (InterruptedException e) {
        }

        if (exitCode == 0) {
            // chomp drops a single trailing line break, e.g. "abc\n" becomes "abc".
            output = StringUtils.chomp(out.toString());
        } else {
            output = StringUtils.chomp(err.toString());
        }
        return output;
    }


	private ProcBuilder processBuilder;

    public void setProcessBuilder(ProcBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }

	@Autowired
	private VersionEntityFlagDAO versionEntityFlagDAO;

	/**
	 * Returns the file path of the analysis linked to the first specimen the set's iterator
	 * yields, or "" when the container is null or has no specimens. With several specimens, the
	 * one used depends on the set's iteration order.
	 */
	public static String getFilePath(Container container){
		String filePath="";
		if(container!=null){
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();

			if(analysisSpecimens != null  && !analysisSpecimens.isEmpty()) {
				Iterator analysisSpecimensIterator = analysisSpecimens.iterator();
				if(analysisSpecimensIterator.hasNext()) {

					AnalysisSpecimen analysisSpecimen = (AnalysisSpecimen) analysisSpecimensIterator.next();
					AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
					com.taldetec.ngs.ver.entities.Analysis analysis = analysisSpecimenPK.getAnalysis();
					filePath= analysis.getFilePath();
				}

			}
		}
		return filePath;
	}

	/**
	 * Builds a Hibernate query on Container for the current requestor. The option's stage and
	 * status restrictions and the role check run first and throw error 30017 when the option is
	 * not allowed for the user's roles.
	 */
	public Criteria convertToHibCriteria(
			AnalysisSearchCriteria analysisSearchCriteria) {

		Criteria crit = containerDAO.getCurrentSession().createCriteria(Container.class);
		AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption = analysisSearchCriteria
				.getOption();

		com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser authenticatedUser = Util.getRequestor();
		
		if(analysisSearchOption!=null){
			crit = getCriteriaWithSearchOption(analysisSearchOption,crit,authenticatedUser.getRoles()); 
		}
		
		if(analysisSearchOption.name().equalsIgnoreCase(AnalysisSearchCriteria.AnalysisSearchOption.SHARED.name())){
			Set<String> sharedList = sharedMetaDataDAO.getSharedEntityIds(Container.class);
			// A null or empty shared set adds no id restriction, so only the other restrictions
			// narrow the result.
			if(sharedList != null && !sharedList.isEmpty()){
				crit.add(Restrictions.in("id", sharedList));
			}
		}
		
		if(analysisSearchOption.name().equalsIgnoreCase(AnalysisSearchCriteria.AnalysisSearchOption.FLAGGED.name())){
			Set<String> versionEntityFlags = versionEntityFlagDAO.getAllAttachedFlaggedVersionEntity(Container.class, authenticatedUser.getId());
			// As with SHARED, no flagged ids means no id restriction is added.
			if(versionEntityFlags != null && !versionEntityFlags.isEmpty()){
				crit.add(Restrictions.in("id", versionEntityFlags));
			}
		}
		

		Set<Role> roles = authenticatedUser.getRoles();

		// Only a user whose sole role is ROLE_REPORT loses these three stages. A report user
		// holding any other role as well sees every stage.
		if(roles != null && !roles.isEmpty() && roles.size() == 1){
			Role role = roles.iterator().next();
			if(role.equals(Role.ROLE_REPORT)){
				//If user has only the report role
				//Get only "Generate Report" Container's
				Criterion cr1 = Restrictions.ne("stage", Constants.ContainerStage.ANALYZE_SAMPLE.getValue());	
				Criterion cr2 = Restrictions.ne("stage", Constants.ContainerStage.REVIEW_VARIANTS.getValue());
				Criterion cr3 = Restrictions.ne("stage", Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue());

				// Exclude all three stages
				Criterion[] crLI = {cr1,cr2,cr3};
				crit.add(Restrictions.and(crLI));
			}
		}

		// Deleted containers are always excluded, and only the ANALYSIS analysis type is returned.
		crit.add(Restrictions.ne("status",Constants.ContainerStatus.DELETED
				.getValue()));
		crit.add(Restrictions.eq("analysisType",Constants.ContainerAnalysisType.ANALYSIS.getValue()));

		if(analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT)) {
			crit.add(Restrictions.eq("checkedOut", true));
		}

		// Filter by Application Version Id
		com.taldetec.ionreporter.common.services.model.ApplicationVersion appVersion = analysisSearchCriteria
				.getApplicationVersion();
		if (null != appVersion && null != appVersion.getId()) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));

		}

		com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType applicationType = analysisSearchCriteria.getApplicationType();
		
		if(applicationType!=null)
		{
			// Joins workflowApplicationType and matches on the enum's toString value.
			crit.createCriteria("workflowApplicationType").add(Restrictions.eq("applicationType", applicationType.toString()));
		}
		//specimen Id
		String specimenId=analysisSearchCriteria.getSpecimenId();
		logger.info("specimenId in analysisSearchCriteria :"+specimenId);

		// A null, empty or whitespace-only specimen id adds no specimen filter.
		if (specimenId != null && !specimenId.trim().isEmpty())
		{
			crit=crit.createAlias("analysisSpecimens","analysisSpecimensObj");
			crit.add(Restrictions.eq("analysisSpecimensObj.analysisSpecimenId.specimenId",specimenId));
		}

	return crit;
}
	
	/**
	 * Adds the option's associated stage and status as equality restrictions. A stage or status
	 * that maps to no entity value is skipped. Null roles are treated as denied.
	 */
	private Criteria getCriteriaWithSearchOption(
			com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption,
			Criteria crit,Set <com.taldetec.ionreporter.mgc.services.model.Role> roles) {

		if(roles != null && isSearchOptionValid(analysisSearchOption,roles)){
			AnalysisStage stage = analysisSearchOption.getAssociatedStage();
			AnalysisStatus status = analysisSearchOption.getAssociatedStatus();
			
			if(stage != null){
				String entityAnalysisStage = com.taldetec.ionreporter.ir.services.util.Util
						.mapServiceAnalysisStageWithEntityAnalysisStage(stage);
				if(null != entityAnalysisStage){
				crit.add(Restrictions.eq("stage", entityAnalysisStage));
				}
			}
			if (status != null) {
				String entityAnalysisStatus = com.taldetec.ionreporter.ir.services.util.Util
						.mapServiceAnalysisStatusToEntityAnalysisStatus(status);
				if(null != entityAnalysisStatus){
				crit.add(Restrictions.eq("status", entityAnalysisStatus));
				}
			}
			
			return crit;
		}
		else{
			logger.error("Access Denied to Search Data");
			throw Util.getErrorCodeException("30017",
					logger, new RuntimeException());
			
			}
	}

	/**
	 * ROLE_ORGADMIN may use every option, and ANY and FLAGGED are open to every role. RUNNING,
	 * COMPLETED and ERROR need ANALYZE or IMPORT. PENDING_REVIEW needs ANALYZE and
	 * PENDING_REPORT_GENERATION needs REPORT. CHECKED_OUT needs ANALYZE or REPORT, and SHARED
	 * needs IMPORT or REPORT. Any other option is denied, so a new option must be added here to be
	 * searchable.
	 */
	private boolean isSearchOptionValid(
			com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria.AnalysisSearchOption analysisSearchOption, Set<Role> roles) {
		
		if(roles.contains(Role.ROLE_ORGADMIN))
			return true;
		else{
		if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.ANY) || 
				analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.FLAGGED)) {
			return true;
		} else if (analysisSearchOption
				.equals(AnalysisSearchCriteria.AnalysisSearchOption.RUNNING)
				|| analysisSearchOption
						.equals(AnalysisSearchCriteria.AnalysisSearchOption.COMPLETED)
				|| analysisSearchOption
						.equals(AnalysisSearchCriteria.AnalysisSearchOption.ERROR)) {
			if (roles.contains(Role.ROLE_ANALYZE)
					|| roles.contains(Role.ROLE_IMPORT))
				return true;
			else
				return false;
		} else if (analysisSearchOption
				.equals(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REVIEW)) {
			if (roles.contains(Role.ROLE_ANALYZE))
				return true;
			else
				return false;
		} else if (analysisSearchOption
				.equals(AnalysisSearchCriteria.AnalysisSearchOption.PENDING_REPORT_GENERATION)) {
			if (roles.contains(Role.ROLE_REPORT))
				return true;
			else
				return false;
		} else if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.CHECKED_OUT)) {
			if (roles.contains(Role.ROLE_ANALYZE)
					|| roles.contains(Role.ROLE_REPORT))
				return true;
			else
				return false;
		} else if (analysisSearchOption.equals(AnalysisSearchCriteria.AnalysisSearchOption.SHARED)) {
			if (roles.contains(Role.ROLE_IMPORT)
					|| roles.contains(Role.ROLE_REPORT))
				return true;
			else
				return false;
		} else
			return false;
		}
	}
	
	
	/**
	 * Allowed only when the user has ROLE_ANALYZE, at least two containers are given, and every
	 * container is COMPLETED (case-insensitive) and not METAGENOMICS. The loop stops at the first
	 * container that fails.
	 */
	public boolean isCompareAndVisualizeAllowed(Set<Container> containerSet){
		boolean isCompareAndVisualizeAllowed = true;
		
		com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser authenticatedUser = Util.getRequestor();
		
		Set<com.taldetec.ionreporter.mgc.services.model.Role> roles = authenticatedUser.getRoles();
		
		boolean hasUserAppropriateRole = false;
		
		if(roles.contains(com.taldetec.ionreporter.mgc.services.model.Role.ROLE_ANALYZE)){
			hasUserAppropriateRole = true;
		} 
		
		if(!hasUserAppropriateRole){
			isCompareAndVisualizeAllowed = false;
		} else {
			if(containerSet.size() < 2){
				isCompareAndVisualizeAllowed = false;
			} else {
				for(Container container : containerSet){
					String containerStatus = container.getStatus();
					if(!containerStatus.equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())){
						isCompareAndVisualizeAllowed = false;
						break;
					} else{
						String containerApplicationType = container.getWorkflowApplicationType().getApplicationType();
						if(containerApplicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue())){
							isCompareAndVisualizeAllowed = false;
							break;
						}
						
					}
				}
			}
		}
		
		return isCompareAndVisualizeAllowed;
	}
	
	/**
	 * For default criteria, the container's custom chain is used only when the default chain is
	 * enabled and a container is given. For filter-chain criteria, the chain is loaded by id, and
	 * database and not-found errors become error-code exceptions. For transient criteria, a new
	 * chain holding the given filters is built. Null criteria or any other type yields null.
	 */
	public FilterChain getFilterChain(VariantCriteria variantCriteria,
			Container container) {

		FilterChain modelFilterChain = null;
		if(null != variantCriteria) 
        { 
          if(variantCriteria instanceof DefaultVariantCriteria) 
          { 
            DefaultVariantCriteria defaultCriteria = (DefaultVariantCriteria)variantCriteria;
	           if(null != defaultCriteria)
	           { 
	        	   logger.info("====defaultCriteria.isDefaultFilterChainEnabled()====" + defaultCriteria.isDefaultFilterChainEnabled());
	        	   
	        	   if(defaultCriteria.isDefaultFilterChainEnabled()
	        		   && null != container)
	        	   {
	        		com.taldetec.ngs.ver.entities.FilterChain entityFilterChain = container.getCustomFilterChain(); 
	        		if(null != entityFilterChain)
	    			{
	    				modelFilterChain = EntityToServiceObject.analysisFilterToServiceObjectFilterChain(entityFilterChain);
	    			}
	        	   }
	           }
          }
          else if(variantCriteria instanceof FilterChainBasedVariantCriteria)
          {
        	  FilterChainBasedVariantCriteria filterChainBasedVariantCriteria = (FilterChainBasedVariantCriteria)variantCriteria;
        	  if(null != filterChainBasedVariantCriteria)
        	  {
        		  FilterChain filterChain = filterChainBasedVariantCriteria.getFilterChain();
        		  try 
        		  {
					  com.taldetec.ngs.ver.entities.FilterChain entityFilterChain = filterChainDAO.getAnalysisFilterById(filterChain.getId()); 
		        	  if(null != entityFilterChain)
		    		  {
		    			modelFilterChain = EntityToServiceObject.analysisFilterToServiceObjectFilterChain(entityFilterChain);
		    		  }
					} catch (GRDatabaseException e) {
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
						throw Util.getErrorCodeException(EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE.getValue(), logger, e);
					}
        	  }
          } else if(variantCriteria instanceof TransientFiltersBasedVariantCriteria)
          {
        	  TransientFiltersBasedVariantCriteria transientFiltersBasedVariantCriteria = (TransientFiltersBasedVariantCriteria)variantCriteria;
        	  if(null != transientFiltersBasedVariantCriteria)
        	  {
        		  modelFilterChain = new FilterChain();
        		  modelFilterChain.setFilters(transientFiltersBasedVariantCriteria.getFilters());
        	  }
          }
        }	
		return modelFilterChain;
	}
	
	
	
	/**
	 * Only the first sort property becomes the key, while the direction comes from the last order
	 * iterated. With no pageable or no orders, variomes are left unchanged.
	 */
	public void sortVariomes(Pageable pageable, List<Variome> variomes) 
	{
		if (null != pageable) 
		{
			ArrayList<String> propertyIds = new ArrayList<String>();
			List<String> sortingSupportedColumnList = getSupportedColumnsForSorting();

			String sortingKey = "";
			// Lowercase "asc" is the default. The case-insensitive check below still treats it as
			// ascending.
			String orderBy = "ASC".toLowerCase();
			logger.info("=========Pageable is not null========");
			Sort sort = pageable.getSort();
			if (sort != null) 
			{
				logger.info("=========Sort is not null========");
				Iterator<Sort.Order> iterator = sort.iterator();
				if (iterator != null) 
				{
					logger.info("=========Iterator is not null========");
					while (iterator.hasNext()) 
					{
						logger.info("=========iterator while loop========");
						Sort.Order orderObj = iterator.next();
						logger.info("==========before replacing property======="
								+ orderObj.getProperty());
						String property = orderObj.getProperty();
						// Underscores become dots, e.g. "a_b" becomes "a.b". READ_COUNT and
						// 5P_3P_ASSAYS keep their underscores.
						if (!property.equalsIgnoreCase("READ_COUNT") 
								&&   !property.equalsIgnoreCase("5P_3P_ASSAYS")) {// but exclude
							// fields like READ_COUNT
							property = property.replace("_", ".");
						}
						orderBy = orderObj.getDirection().name();
						logger.info("====property====== :" + property);
						logger.info("====orderBy====== :" + orderBy);

						// Any unsupported column falls back to sorting by "locus".
						if (sortingSupportedColumnList.contains(property)) 
						{
							propertyIds.add(property);
						} 
						else 
						{
							logger.info("=======setting default property===========");
							propertyIds.add("locus");// Default
						}
					}
				}
			}

			logger.info("=====propertyIds list size =====:"+ propertyIds.size());
			if (null != propertyIds && propertyIds.size() > 0
					&& null != propertyIds.get(0).toString()) 
			{
				for (Variome variome : variomes) 
				{
					logger.info("=========sorting variome================= :"+ variome.toString());
					sortingKey = getMongoKey(propertyIds.get(0).toString(),
							variome);
					logger.info("==============sortingKey==============="
							+ sortingKey);
					
					// A variome whose key is null or empty keeps whatever order setting it already
					// had.
					if (null != sortingKey && !sortingKey.equals("")) 
					{
						HashMap<String, Integer> sortKeyMap = new HashMap<String, Integer>();
						int order; 
						if (orderBy.equalsIgnoreCase("ASC")) 
						{
							order = 1;
						} 
						else
						{
							// Any direction other than ASC maps to -1, so the map holds a single
							// key with 1 or -1.
							order = -1;
						}
						sortKeyMap.put(sortingKey, order);
						variome.setOrderBy(sortKeyMap);	
					}
				}
			}
		}
	}
}
