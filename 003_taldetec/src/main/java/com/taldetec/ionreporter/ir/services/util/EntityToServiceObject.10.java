package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisAuditLogFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.HeaderSectionLogoImpl;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Static helpers that turn Container and IRFile entities into service model objects. DAOs and
 * helpers are looked up from the application context on each call.
 */
public class EntityToServiceObject {	

    private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
    
    
    
    /**
     * Gets the audit specimen relation type.
     *
     * @param container the container
     * @param specimenId the specimen id
     * @return the audit specimen relation type
     */
    
    private static String getAuditSpecimenRelationType(Container container,String specimenId)
    {
	    String relationShipType = getSpecimenRelationType(container.getId(),specimenId);
			
        // Outside METAGENOMICS, a NONE relationship is reported as SELF. A metagenomics container
        // keeps NONE.
        if(!Constants.WorkflowApplicationType.METAGENOMICS.getValue().equalsIgnoreCase(container.getWorkflowApplicationType().getApplicationType()) && Constants.SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(relationShipType))
        {
        	relationShipType = Constants.SpecimenRelationshipTypes.SELF.getValue();
        }
        
        return relationShipType;
    	
    }
    
    /**
     * Gets the specimen relation type.
     *
     * @param containerId the container id
     * @param specimenId the specimen id
     * @return the specimen relation type
     */
    private static String getSpecimenRelationType(String containerId,String specimenId)
    {
    	logger.info("Inside getSpecimenRelationType() for specimen Id : " + specimenId);
        // This value is returned unchanged when the lookup throws GRDatabaseException. That error
        // is logged only, so callers see the same result as an empty relationship.
        String relationType = "";
        try 
        {
            SpecimenRelationDAO specimenRelationDAO = (SpecimenRelationDAO) ApplicationContextProvider.getBean("specimenRelationDAO");
            relationType = specimenRelationDAO.getRelationship(containerId, specimenId);
        } catch (GRDatabaseException e) {
            logger.error("GRDatabaseException", e);
        } 
        
        logger.info("Relation type :" + relationType);
        return relationType;
    }
        
    /**
     * This method help to prepare audit log file service object. 
     * 
     * @param irFile
     * @return
     */
    public static AnalysisAuditLogFile irFileToServiceObjectAnalysisAuditLogFile(IRFile irFile){
    	AnalysisAuditLogFileImpl file = new AnalysisAuditLogFileImpl();
    	// A null IRFile still yields a new, unpopulated object, so callers never get null back.
    	if (null != irFile) {
    		file.setId(irFile.getId());
    		file.setName(irFile.getFileName());
    		file.setLength(irFile.getLength());
    	} else {
    		logger.error("IRFile object is null");
    	}
    	return file;
    }
    
    /**
     * This method help to prepare header section logo service object. 
     * 
     * @param irFile
     * @return
     */
    public static HeaderSectionLogoImpl irFileToServiceObjecHeaderSectionLogoFile(IRFile irFile){
    	HeaderSectionLogoImpl file = new HeaderSectionLogoImpl();
    	// As for the audit log file, a null IRFile yields an unpopulated logo object rather than
    	// null.
    	if (null != irFile) {
    		file.setId(irFile.getId());
    		file.setName(irFile.getFileName());
    		file.setLength(irFile.getLength());
    	} else {
    		logger.error("IRFile object is null");
    	}
    	return file;
    }    

    /**
     * This method help to prepare specimen group object from container. 
     * 
     * @param container
     * @param conversionOptions
     * @return
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    @SuppressWarnings("unchecked")
	public static SpecimenGroup getSpecimenGroup(Container container, Set<ConversionOptions>... conversionOptions)throws GREntityNotFoundException, GRDatabaseException {
    	// The container must be non-null, since its name and relationship type are read first.
    	logger.info("populating specimen group information for " + container.getName());
		// Only the first options set is read and any further arguments are ignored. With no
		// argument, no option applies and every specimen gets full conversion.
		Set<ConversionOptions> options = new HashSet<ConversionOptions>();
    	if(conversionOptions!=null && conversionOptions.length > 0) {
    	   options = conversionOptions[0];
    	}
    	boolean ignoreSpecimenConversion = options.contains(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
		boolean ignoreNormalSpecimen = options.contains(ConversionOptions.IGNORE_NORMAL_SPECIMEN);
		
        SpecimenGroup specimenGroup = new SpecimenGroup();
        Set<SpecimenGroupRelationship> specimenGroupRelationships = new LinkedHashSet<SpecimenGroupRelationship>();
        SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");
        
        
        specimenGroup.setMembers(specimenGroupRelationships);
        // Relationship types match case-insensitively. A type matching no branch returns a group
        // with no group type and no members.
        if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue()) || 
        		container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + container.getRelationshipType());
        	if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue()))
        		specimenGroup.setGroupType(SpecimenGroupType.SINGLE);
        	else
        		specimenGroup.setGroupType(SpecimenGroupType.SINGLE_RNA_FUSION);
        	SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.PROBAND);
        	specimenGroupRelationship.setGroup(specimenGroup);
        	
        	Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
    		if(null != analysisSpecimens){
    			// Only one PROBAND member is ever built. Each pass replaces its specimen, so the
    			// one kept is the last in the container set's iteration order. With a null or
    			// empty set, the member is still added with no specimen.
    			for(AnalysisSpecimen analysisSpecimen: analysisSpecimens){
    				com.taldetec.ngs.mgc.entities.Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
    				// With IGNORE_SPECIMEN_CONVERSION, the member holds a bare model specimen with
    				// only id and name. Otherwise it holds a full conversion that skips flags,
    				// actions and the analysis-running check.
    				if(ignoreSpecimenConversion){
    					Specimen modelSpecimen = new Specimen();
						modelSpecimen.setId(specimen.getId());
						modelSpecimen.setName(specimen.getName());
						specimenGroupRelationship.setSpecimen(modelSpecimen);
    				} else {
    					Set<ConversionOptions> skipActions = new HashSet<ConversionOptions>();
    					skipActions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
    					specimenGroupRelationship.setSpecimen(com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, skipActions));
    				}
    			}
    		}
        	
        	// The PROBAND member is added once, after the loop, whatever the number of specimens.
        	specimenGroupRelationships.add(specimenGroupRelationship);
        	
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.MULTI.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.MULTI.getValue());
        	specimenGroup.setGroupType(SpecimenGroupType.MULTI);
        	
        	Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
        	if(null != analysisSpecimens){
        		
        		// MULTI gives one member per analysis specimen, each with role NONE. The
        		// LinkedHashSet keeps the container set's iteration order.
        		for(AnalysisSpecimen analysisSpecimen: analysisSpecimens){
        			SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        			specimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.NONE);
        			specimenGroupRelationship.setGroup(specimenGroup);
        			
        			com.taldetec.ngs.mgc.entities.Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
        			if(ignoreSpecimenConversion){
    					Specimen modelSpecimen = new Specimen();
						modelSpecimen.setId(specimen.getId());
						modelSpecimen.setName(specimen.getName());
						specimenGroupRelationship.setSpecimen(modelSpecimen);
    				} else {
    					Set<ConversionOptions> skipActions = new HashSet<ConversionOptions>();
    					skipActions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
    					specimenGroupRelationship.setSpecimen(com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, skipActions));
    				}
        			specimenGroupRelationships.add(specimenGroupRelationship);
        		}
        	}
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue());
        	specimenGroup.setGroupType(SpecimenGroupType.PAIRED);
        	
        	
        	SpecimenGroupRelationship sampleSpecimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        	sampleSpecimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.SAMPLE);
        	
        	SpecimenGroupRelationship controlSpecimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        	controlSpecimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.CONTROL);
        	
        	sampleSpecimenGroupRelationship.setGroup(specimenGroup);
        	controlSpecimenGroupRelationship.setGroup(specimenGroup);
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	// A failed lookup is logged and not rethrown, so both members are still added. If the
        	// sample lookup throws, the control lookup never runs and the control member is added
        	// without a specimen.
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.SAMPLE.toString(),ignoreSpecimenConversion);
        		sampleSpecimenGroupRelationship.setSpecimen(specimen);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.CONTROL.toString(),ignoreSpecimenConversion);
        		controlSpecimenGroupRelationship.setSpecimen(specimen);
				
        	} catch (Exception e) {
    			logger.error(e, e);
    			logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "+SpecimenGroupType.PAIRED.toString());
    		}
        	// Sample is added before control, so it comes first in the members set.
        	specimenGroupRelationships.add(sampleSpecimenGroupRelationship);
        	specimenGroupRelationships.add(controlSpecimenGroupRelationship);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue());
        	specimenGroup.setGroupType(SpecimenGroupType.PAIRED_TUMOR_NORMAL);
        	
        	
        	SpecimenGroupRelationship specimenGroupRelationshipTumor = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipTumor.setRole(SpecimenGroupType.SpecimenRelationship.TUMOR);
			
        	specimenGroupRelationshipTumor.setGroup(specimenGroup);
        	
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.TUMOR.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipTumor.setSpecimen(specimen);
        		
				// The normal member is built only without IGNORE_NORMAL_SPECIMEN, and it is added
				// to the set before the tumor member, so when both are present the normal member
				// comes first in iteration order. If the normal lookup throws, the tumor member is
				// still added with its specimen already set. If the tumor lookup throws, no normal
				// member is added at all.
				if(!ignoreNormalSpecimen) {
				Specimen normalSpecimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.NORMAL.toString(),ignoreSpecimenConversion);
           		
        		SpecimenGroupRelationship specimenGroupRelationshipNormal = new SpecimenGroupRelationship(specimenGroup);
            	specimenGroupRelationshipNormal.setRole(SpecimenGroupType.SpecimenRelationship.NORMAL);
    			
            	specimenGroupRelationshipNormal.setGroup(specimenGroup);
            	specimenGroupRelationshipNormal.setSpecimen(normalSpecimen);
            	
            	specimenGroupRelationships.add(specimenGroupRelationshipNormal);
				}
        	} catch (Exception e) {
				logger.error(e, e);
				logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "	+ SpecimenGroupType.PAIRED_TUMOR_NORMAL.toString());
			}
        	specimenGroupRelationships.add(specimenGroupRelationshipTumor);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.MENDELIAN.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.MENDELIAN.getValue());
        	// MENDELIAN reports the MULTI group type but adds no members.
        	specimenGroup.setGroupType(SpecimenGroupType.MULTI);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.TRIO.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.TRIO.getValue());
        	specimenGroup.setGroupType(SpecimenGroupType.TRIO);
        	
        	SpecimenGroupRelationship specimenGroupRelationshipProband = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipProband.setRole(SpecimenGroupType.SpecimenRelationship.PROBAND);
        	
        	SpecimenGroupRelationship specimenGroupRelationshipFather = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipFather.setRole(SpecimenGroupType.SpecimenRelationship.FATHER);
			
        	SpecimenGroupRelationship specimenGroupRelationshipMother = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipMother.setRole(SpecimenGroupType.SpecimenRelationship.MOTHER);
			
        	specimenGroupRelationshipProband.setGroup(specimenGroup);
        	specimenGroupRelationshipFather.setGroup(specimenGroup);
        	specimenGroupRelationshipMother.setGroup(specimenGroup);
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	// Lookups run in the order proband, father, mother. If one throws, the later members
        	// stay without a specimen but all three are still added, in that same order.
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.PROBAND.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipProband.setSpecimen(specimen);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.FATHER.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipFather.setSpecimen(specimen);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.MOTHER.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipMother.setSpecimen(specimen);
				
			} catch (Exception e) {
				logger.error(e, e);
				logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "+SpecimenGroupType.TRIO.toString());
			}
        	// Proband, father and mother are added to the members set in that order.
        	specimenGroupRelationships.add(specimenGroupRelationshipProband);
        	specimenGroupRelationships.add(specimenGroupRelationshipFather);
        	specimenGroupRelationships.add(specimenGroupRelationshipMother);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue());
        	specimenGroup.setGroupType(SpecimenGroupType.DNA_RNA_FUSION);
        	
        	SpecimenGroupRelationship specimenGroupRelationshipDNA = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipDNA.setRole(SpecimenGroupType.SpecimenRelationship.DNA_FUSION);
			
        	SpecimenGroupRelationship specimenGroupRelationshipRNA = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipRNA.setRole(SpecimenGroupType.SpecimenRelationship.RNA_FUSION);
			
        	specimenGroupRelationshipDNA.setGroup(specimenGroup);
        	specimenGroupRelationshipRNA.setGroup(specimenGroup);
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		// For fusion roles, the value passed to getSpecimen is the relationship type
        		// converted by ServiceObjectToEntity. The other branches pass the role's
        		// toString().
        		String specimenRelationshipDNA = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(SpecimenGroupType.SpecimenRelationship.DNA_FUSION);
        		
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,specimenRelationshipDNA,ignoreSpecimenConversion);
        		specimenGroupRelationshipDNA.setSpecimen(specimen);
        		
        		String specimenRelationshipRNA = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(SpecimenGroupType.SpecimenRelationship.RNA_FUSION);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,specimenRelationshipRNA,ignoreSpecimenConversion);
        		specimenGroupRelationshipRNA.setSpecimen(specimen);
			} catch (Exception e) {
				logger.error(e, e);
				logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "+SpecimenGroupType.DNA_RNA_FUSION.toString());
			}
        	// DNA is added before RNA, so it comes first in the members set.
        	specimenGroupRelationships.add(specimenGroupRelationshipDNA);
        	specimenGroupRelationships.add(specimenGroupRelationshipRNA);
        }
        // The members are set again after the branch has filled them.
        specimenGroup.setMembers(specimenGroupRelationships);
        logger.info("Information populated for specimen group " + container.getName());
        return specimenGroup;
        
    }
    
    /**
     * Maps VariantTypeDetection if not null. 
     * 
     * @param container
     * @return
     */
    public static VariantTypeDetection getVariantDetectionType(Container container){
    	String varientDetectionType = container.getVarientDetectionType();
		// A null or empty detection type gives null rather than a VariantTypeDetection.
		if(null != varientDetectionType && !varientDetectionType.isEmpty())
		{
			logger.info("VariantTypeDetection adding");
			return EntityToServiceObject.variantTypeDetectiontoServiceObjectVariantTypeDetection(varientDetectionType);
		}
		return null;
    }
    
    public static SpecimenGroupType getSpecimenGroupType(Container container){
    	GRWorkflowSampleRelation workflowSampleRelation = container.getWorkflowSampleRelation();
		// Returns null when the container has no sample relation, or when that relation maps to no
		// group type.
		if(null != workflowSampleRelation)
		{
			SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(workflowSampleRelation.getRelation());
			if(null != specimenGroupType){
				logger.info("added specimen group type");
				return specimenGroupType;
			}
			
		}
    	return null;
    }
    
    public static ApplicationType getApplicationType(Container container){
    	GRWorkflowApplicationType workflowApplicationType = container.getWorkflowApplicationType();
		// Returns null when the container has no workflow application type, or when the conversion
		// yields null.
		if(null != workflowApplicationType)
		{
			ApplicationType applicationType = EntityToServiceObject.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(workflowApplicationType);
			if(null != applicationType){
				logger.info("adding WorkflowApplicationType");
				return applicationType;
			}
			
		}
    	return null;
    }
    
    public static String getAppVersion(ApplicationVersion mAppVersion) throws GRDatabaseException, GREntityNotFoundException {
    	String appVersionId = null;
    	// An id that is null, empty or only whitespace counts as absent and falls back to the
    	// latest version. A non-blank id is returned as given, without trimming.
    	if( mAppVersion != null && 
    		mAppVersion.getId() != null &&
    		!mAppVersion.getId().trim().isEmpty())
    	{
    		appVersionId = mAppVersion.getId();
    	}
    	else
    	{
    		LatestVersionProvider latestVersionProvider = (LatestVersionProvider) ApplicationContextProvider.getBean("latestVersionProvider");
    		appVersionId = latestVersionProvider.getLatestVersion().getId();
    	}
    	return appVersionId;
    }
    

    /**
     * Returns false only for the NORMAL and RNA relationship keys. A missing relation (null)
     * counts as allowed. Errors from getRelationship propagate to the caller.
     */
    public static boolean isSpecimenAllowedToAdd(Container container,com.taldetec.ngs.mgc.entities.Specimen specimen)
    {
    	String relationship =  getRelationship(container.getId(),specimen.getId());
    	if(null!=relationship && (SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship)
    			|| SConstants.RNA_RELATIONSHIP_KEY.equals(relationship)))
		{
			return false;
		}
		return true;
    }
    
    /**
     * Returns null when no relation row exists. Database and not-found errors are turned into
     * error-code exceptions and thrown, which differs from getSpecimenRelationType, where the
     * error is logged and swallowed.
     */
    public static String getRelationship(String containerId,String specimenId)
    {
		try {
			SpecimenRelationDAO specimenRelationDAO = (SpecimenRelationDAO) ApplicationContextProvider.getBean("specimenRelationDAO");
			SpecimenRelation specimenRelation =  specimenRelationDAO.getSampleRelationByContainerSpecimenId(containerId,specimenId);
			if(null==specimenRelation)
			{
				return null;
			}
			return specimenRelation.getRelationType();
			
		} catch (GRDatabaseException e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);			
		} catch (GREntityNotFoundException e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.SpecimenRelationExceptions.SPECIMENRELATION_NOTFOUND_ERROR_CODE.getValue(),logger, e);
		}
    }
    
}
