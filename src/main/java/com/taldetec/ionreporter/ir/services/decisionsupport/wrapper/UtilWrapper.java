/*
 * Puts three static Util calls behind an injectable bean: the current user's organization id,
 * sending email, and the requesting user. It adds no logic of its own.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap Util APIs.
 * </p>
 */
@Service("utilWrapper")
public class UtilWrapper {

	public String getCurrentUserOrgId(){
		return Util.getCurrentUserOrgId();
	}
	
	/**
	 * The boolean from Util.sendEmail is returned unchanged, so callers must check it themselves.
	 */
	public boolean sendEmail(String fromEmailId, String toEmailId, String ccEmailIds,
			String bccEmailIds, String messageSubject, String messageBody){
		return Util.sendEmail(fromEmailId, toEmailId, ccEmailIds, 
				bccEmailIds,messageSubject, messageBody);
	}
	
	public AuthenticatedUser getAuthenticateUser(){
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		return authenticatedUser;
	}
	

}
