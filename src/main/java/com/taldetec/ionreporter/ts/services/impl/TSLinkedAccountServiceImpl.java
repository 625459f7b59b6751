/*
 * Spring service that creates, lists, counts and deletes linked accounts for the current
 * requestor, storing them through TSLinkedAccountDAO and returning service-model copies built by
 * EntityToServiceObject. linkAccount, delete and findAll first call failIfCloud, so they throw
 * when comergentUtil reports a cloud deployment. Ownership rests on the entity's creator field:
 * linkAccount sets it to the requestor's id, and findAll and delete read it back. Database
 * exceptions are logged and rethrown as error-code exceptions from Util.getErrorCodeException.
 */
package com.taldetec.ionreporter.ts.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.ts.services.TSLinkedAccountService;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccountRequest;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.TSLinkedAccountDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("tsLinkedAccountService")
public class TSLinkedAccountServiceImpl implements TSLinkedAccountService {

    private static Logger logger = Logger.getLogger(TSLinkedAccountServiceImpl.class);

    @Autowired
    private ComergentUtil comergentUtil;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private TSLinkedAccountDAO tsLinkedAccountDAO;

    
    
    /**
     * Joins the caller's transaction if one exists. The password is passed to
     * EncryptDecryptUtil.encryptString before the try, so a failure there is not mapped to
     * ACCOUNT_CANNOT_CREATE.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public TSLinkedAccount linkAccount(TSLinkedAccountRequest tsLinkedAccountRequest) {
    	failIfCloud();
    	
        TSLinkedAccount tsLinkedAccount = null;
        
        String encryptedPwd = EncryptDecryptUtil.encryptString(tsLinkedAccountRequest.getCredentials().getPassword());
		try {
			String url= tsLinkedAccountRequest.getUrl().toString();
			
			// The creator is the current requestor and the creation time is the current clock
			// time; findAll and delete later match accounts on this creator id.
			com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccountEnt =new com.taldetec.ngs.mgc.entities.TSLinkedAccount(tsLinkedAccountRequest.getName(), url, tsLinkedAccountRequest.getCredentials().getUsername(), encryptedPwd, Util.getRequestor().getId(), new Timestamp(Calendar.getInstance().getTimeInMillis())); 
			tsLinkedAccountDAO.saveOrUpdate(tsLinkedAccountEnt);
			 // The returned object is converted from the entity after saveOrUpdate, so it reflects
			 // whatever the save set on the entity.
			 tsLinkedAccount= new EntityToServiceObject().tsLinkedAccountToServiceObjectTSLinkedAccount(tsLinkedAccountEnt); 
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.ACCOUNT_CANNOT_CREATE.getValue(), logger, e);
		}
        return tsLinkedAccount;
    }

	/**
	 * REQUIRES_NEW suspends any caller transaction, so this delete commits or rolls back on its
	 * own.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void delete(TSLinkedAccount paramTSLinkedAccount){
		failIfCloud();
		// Null or whitespace-only ids, such as "  ", which trims to empty, are rejected before any
		// database access.
		if(paramTSLinkedAccount.getId()==null || paramTSLinkedAccount.getId().trim().isEmpty()){
			logger.error("Workflow ID is null");
			throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.FATAL_ERROR.getValue(), logger, null);
		}

		try {
			com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccountEnt = tsLinkedAccountDAO.getTSLinkedAccountById(paramTSLinkedAccount.getId());
			// The requestor's id is the receiver of equals, so an entity with a null creator fails
			// the check instead of raising a NullPointerException.
			if (!Util.getRequestor().getId().equals(tsLinkedAccountEnt.getCreatedby())) {
				logger.error("Linked account does not belong to the requestor");
				throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.FATAL_ERROR.getValue(), logger, null);
			}
			tsLinkedAccountDAO.delete(tsLinkedAccountEnt);
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);            
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);            
		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Counts accounts for the given user id rather than the requestor, with no cloud check, and
	 * lets GRDatabaseException reach the caller; a user with no accounts gives 0.
	 */
	public int getRecordCountForUser(String userID) throws GRDatabaseException {
		return tsLinkedAccountDAO.getTSLinkedAccountsByUserId(userID).size();
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public LinkedHashSet<TSLinkedAccount> findAll() {
		failIfCloud();

		LinkedHashSet<TSLinkedAccount> tsLinkedAccountHS = null;
    	
		try {
			java.util.List<com.taldetec.ngs.mgc.entities.TSLinkedAccount>  serversByUserID = tsLinkedAccountDAO.getTSLinkedAccountsByUserId(Util.getRequestor().getId());
			// LinkedHashSet keeps the DAO's list order and drops any element equal to one already
			// added.
			tsLinkedAccountHS = new LinkedHashSet<TSLinkedAccount>();
			for (com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccount : serversByUserID) {
				tsLinkedAccountHS.add( new EntityToServiceObject().tsLinkedAccountToServiceObjectTSLinkedAccount(tsLinkedAccount) );
			}
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.FATAL_ERROR.getValue(), logger, e);
		}
        
        return tsLinkedAccountHS;
	}

    /**
     * Guard used by the public operations above; it throws CLOUD_DEPLOYMENT_EXCEPTION and returns
     * normally otherwise.
     */
    private void failIfCloud() {
        if(comergentUtil.isCloudDeployment()){
		logger.warn("Cloud Deployment : TS Dx Link account functionality only applicable for local");
		throw Util.getErrorCodeException(EConstant.TSLinkedAccountErrorCodeException.CLOUD_DEPLOYMENT_EXCEPTION.getValue(), logger, new Exception("CLOUD_DEPLOYMENT_EXCEPTION"));
        }
}
    
    
    /**
     * Builds one JSON object keyed by position, e.g. two accounts give
     * {"Server_1":{...},"Server_2":{...}}; a null list gives null and an empty list gives "{}".
     */
    private String convertToJsonString(List tsLinkedAccounts){
        String jsonString=null;
        if(tsLinkedAccounts!=null ){
            JSONObject jsonObjects=new JSONObject();
            for(int index = 0 ; index < tsLinkedAccounts.size() ; index++){
                // Each element must be a TSLinkedAccount or the cast throws ClassCastException.
                TSLinkedAccount tsLinkedAccount = (TSLinkedAccount) tsLinkedAccounts.get(index);
                
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("NAME",tsLinkedAccount.getName());
                jsonObject.put("URL",tsLinkedAccount.getUrl());
                jsonObject.put("USERNAME",tsLinkedAccount.getUsername());
                jsonObject.put("CREATEDBY",tsLinkedAccount.getCreatedBy());
                jsonObject.put("CREATEDON",tsLinkedAccount.getCreatedOn());

                // Keys start at 1, not 0; json-simple's JSONObject is a HashMap, so key order in
                // the output string may not follow list order.
                jsonObjects.put("Server_"+(index+1),jsonObject);
            }
            jsonString = jsonObjects.toJSONString();
        }
        return jsonString;
    }
}
