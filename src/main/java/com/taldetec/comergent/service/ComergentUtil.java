/*
 * Reads deployment flags from comergent_service.properties, looks up a user's organization and its
 * linked credential through the DAOs, and reads, adds to or overwrites an organization's storage
 * usage held in EasyStorage. Each flag method calls fetchCommergentConfig every time it runs
 * instead of keeping the result in a field. The EasyStorage methods share one pattern: look up the
 * User by id, open EasyStorage with that user's name and the organization, then act on it.
 * processOnBoardServiceResponse combines these pieces: it checks onboarding result codes and, for
 * an organization that already exists, aligns the E1 usage with the EasyStorage usage through
 * wrapperRestApi.
 */
package com.taldetec.comergent.service;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("comergentUtil")
public class ComergentUtil {
	
	private static final Logger logger = Logger.getLogger(ComergentUtil.class);
	
	/**
	 * Used only by processOnBoardServiceResponse, to read the E1 usage and to send usage
	 * corrections.
	 */
	@Autowired
	private WrapperRestApi wrapperRestApi;
	
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private LTCredentialDAO ltCredentialDAO;
	
	/**
	 * Returns true only when the isE1Enabled value, once trimmed, equals "true" in any letter
	 * case. A missing file gives false, and a missing key throws IllegalStateException.
	 */
	public boolean isE1Enabled() {
		boolean isE1Enabled = true;
		try {
			Properties comergentServiceProperties = VersionConstant.fetchCommergentConfig( VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
					+ File.separator + "server" + File.separator
					+ "comergent_service.properties");
			
			final String isE1EnabledStr = comergentServiceProperties.getProperty("isE1Enabled");
			
			// The missing-key case is not caught below, because only IOException is handled, so
			// the caller receives the IllegalStateException.
			if(null == isE1EnabledStr){
				logger.error("Flag *isE1Enabled* is null. Please fix E1 configuration");	
				throw new IllegalStateException("Please contact system adminitrator");

			}
			
			// Boolean.valueOf gives false for anything other than "true" ignoring case, so a value
			// such as "yes" turns the flag off.
			isE1Enabled = Boolean.valueOf(isE1EnabledStr.trim());
			
		} catch (IOException e) {
			// An unreadable file makes the system treat E1 as off rather than fail.
			logger.error("Commergent property file could not be located..system is considering E1 communication is disable",e);
			isE1Enabled = false;
		}	
		return isE1Enabled;
	}

	/**
	 * Quota is returned as a decimal byte string: cloud gives 100 × 1024³ = 107374182400, and any
	 * other deployment gives 20 × 1024⁴ = 21990232555520.
	 */
	public String getDefaultQuota(){
		String defaultQuotaInBytes = "";
		
		// If the IsCloudDeployment key is missing, the IllegalStateException from
		// isCloudDeployment passes through this method too.
		if(isCloudDeployment()){
			defaultQuotaInBytes = "107374182400";//100GB
		}else{
			defaultQuotaInBytes = "21990232555520";//20T
		}

		return defaultQuotaInBytes;
	}
	
	
	/**
	 * Follows the same rules as isE1Enabled, but for the IsCloudDeployment key, and an IOException
	 * is not logged.
	 */
	public boolean isCloudDeployment() {
		boolean isCloudDeployment = true;
		try {
			Properties comergentServiceProperties = VersionConstant.fetchCommergentConfig( VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
					+ File.separator + "server" + File.separator
					+ "comergent_service.properties");
			
			final String isCloudDeploymentStr = comergentServiceProperties.getProperty("IsCloudDeployment");
			if(null == isCloudDeploymentStr){
				logger.error("Flag *IsCloudDeployment* is null. Please fix E1 configuration");	
				throw new IllegalStateException("Please contact system adminitrator");

			}
			
			isCloudDeployment = Boolean.valueOf(isCloudDeploymentStr.trim());
			
		} catch (IOException e) {
			// A missing file means on-premise, so getDefaultQuota then returns the larger value.
			isCloudDeployment = false;
		}	
		return isCloudDeployment;
	}
	
	
	// Check Whether E1 is linked with IR account
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public LTCredential isE1AccountLinked(String userid) {
		// Stays null when the user or the organization's credential is not found, so a null return
		// means "not linked". Database errors and any other failure are turned into error-code
		// exceptions instead.
		LTCredential ltCredentialObj = null; 
		
		try {

			// The credential is found through the user's organization id, so every user in one
			// organization shares the same link.
			User user =  userDAO.getUserById(userid);
			ltCredentialObj = ltCredentialDAO.getLTCredentialForOrganization(user.getOrganizationId());
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			
			// A missing user and a missing credential both end up here, and neither can be told
			// apart from the other by the return value.
			logger.warn("E1 account is not linked with user ="+ userid);
		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, e);
			
		}
		return ltCredentialObj;
	}
	/**
	 * Returns the group name of the user's organization, or null when the user or the group cannot
	 * be found.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public String  getOrganisation(String userid){
		UserGroup userGroup = null;
		String organisationName = null;
		try {
			User user = userDAO.getUserById(userid);
			userGroup = userDAO.getUserOrganization(user);
			if (null != userGroup)
			organisationName = userGroup.getGroupName();
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  " + e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, e);
			
		}
		return organisationName;
		
	}
	
	/**
	 * Returns the organization usage of the given organization from  Ionreporter
	 */	
	
	@Deprecated
	public long getOrganizationUsage(String organizationName) throws Exception {
		// Behaves exactly like getOrganizationUsageFromEZ(String); processOnBoardServiceResponse
		// calls that method, not this one.
		if (null == organizationName) {
			logger.error("Util.getOrganizationUsage parameter is null");
			throw new Exception(
					"Util.getOrganizationUsage parameter is null");
		}
		try {
			// The user comes from the current requestor, not from a parameter, so this needs a
			// request context with an identified user.
			String userid = Util.getRequestor().getId(); 
			User user = userDAO.getUserById(userid); 
            EasyStorage easyStorage = Util.getEasyStorage(user.getUserName(), organizationName);
			return easyStorage.getUsageForOrganization(organizationName);
		} catch (GRDatabaseException e) {
			logger.error(
					"GRDatabaseException occured while fetching organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured while fetching organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		} catch (Exception e) {
		    logger.error("exception Occured while fetching Organization usage for :"+organizationName);
		    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        } 
	}
	
	/**
	 * Returns the organization usage of the given organization from  Ionreporter
	 */	
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public long getOrganizationUsageFromEZ(String organizationName)
			throws Exception {
		// Gets EasyStorage for the requestor's user name and returns the stored usage for the
		// organization. A missing user is reported with the USER_NOTFOUND code, and any other
		// non-database failure is reported as FATAL_ERROR.
		if (null == organizationName) {
			logger.error("Util.getOrganizationUsage parameter is null");
			throw new Exception(
					"Util.getOrganizationUsage parameter is null");
		}
		try {
			String userid = Util.getRequestor().getId(); 
			User user = userDAO.getUserById(userid); 
            EasyStorage easyStorage = Util.getEasyStorage(user.getUserName(), organizationName);
			return easyStorage.getUsageForOrganization(organizationName);
		} catch (GRDatabaseException e) {
			logger.error(
					"GRDatabaseException occured while fetching organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured while fetching organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		} catch (Exception e) {
		    logger.error("exception Occured while fetching Organization usage for :"+organizationName);
		    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        } 
	}

    /**
     * Adds the given increment to the organization usage stored in EasyStorage
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void updateOrganizationUsageToEZ(String organizationName, long increment, String userid) throws Exception {
		// Unlike the get variants, this takes the user id explicitly, so it does not depend on the
		// requestor context. A null userid is not checked here and goes straight to the DAO.
		if (null == organizationName) {
			logger.error("Util.getOrganizationUsage parameter is null");
			throw new Exception("organizationName parameter is null");
		}
		try {
			User user = userDAO.getUserById(userid); 
            EasyStorage easyStorage = Util.getEasyStorage(user.getUserName(), organizationName);
			// Adds to the stored value: with stored usage 500 and increment -200, the result is
			// 300.
			easyStorage.updateUsageForOrganization(organizationName, increment);
			return; 
		} catch (GRDatabaseException e) {
			logger.error(
					"GRDatabaseException occured while updating organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured while updating organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		} catch (Exception e) {
			logger.error("exception Occured while updating Organization usage for :"+organizationName);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		} 
	}

	/**
     * Sets the organization usage stored in EasyStorage to the given value
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void resetOrganizationUsageToEZ(String organizationName, long increment, String userid) throws Exception {
		// Despite its parameter name, increment is the new absolute usage: with stored usage 500
		// and increment 200, the result is 200.
		if (null == organizationName) {
			logger.error("Util.getOrganizationUsage parameter is null");
			throw new Exception("Util.getOrganizationUsage parameter is null");
		}
		try {
			User user =  userDAO.getUserById(userid); 
            EasyStorage easyStorage = Util.getEasyStorage(user.getUserName(), organizationName);   
			easyStorage.setUsageForOrganization(organizationName, increment);
			return; 
		} catch (GRDatabaseException e) {
			logger.error(
					"GRDatabaseException occured while reset organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured while reset organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		} catch (Exception e) {
			logger.error("exception Occured while reset Organization usage for :"+organizationName);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		} 
	}
	
    /**
     * Returns the organization usage of the given organization from Ionreporter
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public long getOrganizationUsageFromEZ(String organizationName, String userid) throws Exception {
		// This overload takes the user id explicitly and rejects a null userid up front, as well
		// as a null organization.
		if (null == organizationName || null == userid) {
			logger.error("getOrganizationUsage/userid parameter is null");
			throw new Exception("getOrganizationUsage/userid parameter is null");
		}
		try {
			User user = userDAO.getUserById(userid); 
            EasyStorage easyStorage = Util.getEasyStorage(user.getUserName(), organizationName);
			return easyStorage.getUsageForOrganization(organizationName);
		} catch (GRDatabaseException e) {
			logger.error(
					"GRDatabaseException occured while fetching organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured while fetching organization usage for organization :"
							+ organizationName + " " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		} catch (Exception e) {
			logger.error("exception Occured while fetching Organization usage for :"+organizationName);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		} 
	}
	/**
	 * The list must not be empty, and a null list fails with an exception when isEmpty is called.
	 * Every response is handled, including any reconciliation, before a failure is reported, so
	 * corrections for the "already exists" responses are sent even when another response failed.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void processOnBoardServiceResponse(List<ServiceResponse> responseList, String irOrganizationName) throws Exception {
		
        if(!responseList.isEmpty()){
        	boolean responseSuccess = true;
			Iterator<ServiceResponse> iterator = responseList.iterator(); 
			logger.info("Iterating and logging output of service onboardingService:");
			
				while(iterator.hasNext()){
					ServiceResponse response = iterator.next();
					final int responseCode = response.getResponsecode();
					logger.info("\nResponseCode :"+responseCode);
				    logger.info("ResponseMessage :"+response.getResponseMessage());
				    
				    // A response counts as success when its code is either the success code or the
				    // org-exists code, so onboarding an existing organization is not an error.
				    if(responseCode != Integer.parseInt(DHAPServiceWrapperConstants.DHAP_SERVICE_SUCCESS_CODE) 
				    		&& responseCode != Integer.parseInt(DHAPServiceWrapperConstants.DHAP_SERVICE_ORG_EXISTS_ALREADY_CODE)){
				    	responseSuccess = false;
				    }
				    
				    // Need to update Organization DataUsage  if organization exists
				    
				    if(responseCode == Integer.parseInt(DHAPServiceWrapperConstants.DHAP_SERVICE_ORG_EXISTS_ALREADY_CODE)){
				    	// The requestor id is read again for each remote call, so the request
				    	// context must stay available for the whole loop.
				    	logger.info("Processing for Organization already exists Scenario  user: :"+Util.getRequestor().getId());
				    	final List<Long> orgDataUsageAndQuota = wrapperRestApi.getOrgDataUsageAndQuotaByUser(Util.getRequestor().getId());
				    	// Reconciliation runs only when at least two values come back, and the
				    	// first value is taken as the E1 usage. A null or short list means no
				    	// correction is made.
				    	if(null != orgDataUsageAndQuota && orgDataUsageAndQuota.size() > 1){
				    	   long e1Usage = orgDataUsageAndQuota.get(0);
				    	   // Get Org usage from IR
				    	   long OrgUsageFromEZ = getOrganizationUsageFromEZ(irOrganizationName);
				    	   logger.info("e1Usage ="+e1Usage+" and OrgUsageFromEZ ="+OrgUsageFromEZ);
				    	   
				    	   // The signed difference is sent so that E1 ends up matching
				    	   // EasyStorage. For example, EZ 500 and E1 300 sends "200", while EZ 300
				    	   // and E1 500 sends "-200". Equal values send nothing.
				    	   if(OrgUsageFromEZ > e1Usage){
				    		   logger.info("Calling setOrgDataUsage for currentOrgUsage > usage ");
				    		   wrapperRestApi.setOrgDataUsageByUser(String.valueOf(OrgUsageFromEZ-e1Usage), DHAPServiceWrapperConstants.DHAP_STORAGE_SKU_CODE, Util.getRequestor().getId());
				    	   }else if (OrgUsageFromEZ < e1Usage){
				    		   logger.info("Calling setOrgDataUsage  currentOrgUsage < usage");
				    		   // The minus sign is added to the string by hand, because the
				    		   // difference is computed as a positive number.
				    		   wrapperRestApi.setOrgDataUsageByUser("-"+(e1Usage-OrgUsageFromEZ), DHAPServiceWrapperConstants.DHAP_STORAGE_SKU_CODE, Util.getRequestor().getId());
				    	   }
				    	}
				    }
				}
				// A single failing code anywhere in the list makes the whole call throw.
				if(!responseSuccess){
					logger.error("Request Processing failed for Web Service :onboardingService:");
					throw new Exception("Request processing failed for webService :onboardingService:");
				}
        }else{
        	// An empty list is treated as a failure and not as "nothing to do".
        	throw new Exception("CommergentUtil.processOnBoardServiceResponse : input list is empty.");
        }
		
	}
	
	/**
	 * Unlike the other flags, a missing isSSOEnabled key returns false here instead of throwing.
	 */
	public boolean isSSOEnabled() {
		boolean isSSOEnabled = true;
		try {
			Properties comergentServiceProperties = VersionConstant
					.fetchCommergentConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
							+ File.separator
							+ "server"
							+ File.separator + "comergent_service.properties");

			final String isSSO = comergentServiceProperties.getProperty("isSSOEnabled");
			if(null == isSSO){
				return false;
			}
			isSSOEnabled = Boolean.valueOf(isSSO.trim());
		} catch (IOException e) {
			isSSOEnabled = false;
		}
		return isSSOEnabled;
	}
	
}
