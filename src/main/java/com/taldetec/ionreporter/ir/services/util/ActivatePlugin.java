/*
 * Checks an organization's stored credentials against a remote authentication service, then
 * prepares an AppRunner for a container's primary analysis. activatePlugin takes the requesting
 * user's id and looks up that user through the user DAO. It then fetches the organization's
 * credential, decrypts its password and passes both to authenticateLtCredentials. That check must
 * succeed before the analysis is resolved. Database and missing-entity failures become error-code
 * exceptions, and any other failure becomes a ServiceException.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.comergent.service.UserAuthenticationClient;
import com.taldetec.comergent.service.response.modal.UserAuthReponse;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.apprunner.ActivationStatus;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.List;
import java.util.Random;

import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ActivatePlugin {
	private static Logger logger = Logger.getLogger(ActivatePlugin.class);
	@Autowired
	private static UserDAO userDAO;
	@Autowired
	private static LTCredentialDAO LTCredentiadaoObj;

	/**
	 * Throws a ServiceException when either value is null or empty, or when the service reports a
	 * status other than 200; the exception must be unchecked, since only SOAPException is
	 * declared. The third argument is a random value from 0 to Integer.MAX_VALUE - 1, turned into
	 * a string.
	 */
	private static void authenticateLtCredentials(String ltUserName,
			String ltPassword) throws SOAPException {
		if (ValidationUtils.isNullOrEmpty(ltUserName)
				|| ValidationUtils.isNullOrEmpty(ltPassword)) {
			throw new ServiceException(
					"authenticateLtCredentials :Username or password can not be null or empty !");
		}
		UserAuthenticationClient userAuthClient = new UserAuthenticationClient();
		UserAuthReponse response = userAuthClient.callUserAuthenticateService(
				ltUserName, ltPassword,
				String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
		// A non-numeric status code makes parseInt throw NumberFormatException instead of the
		// ServiceException below.
		if (Integer.parseInt(response.getStatusCode()) != 200) {
			throw new ServiceException(
					"LtAuthetication failed with status code:"
							+ response.getStatusCode() + "and message:"
							+ response.getStatusMessage());
		}
	}

	/**
	 * @param pluginid
	 * @param container
	 * @param sampleid
	 * @param skus
	 * @param quantities
	 * @return
	 */
	public static ActivationStatus activatePlugin(String pluginid,
			Container container, String sampleid, final List<String> skus,
			final List<Integer> quantities) {
		String userid = com.taldetec.ionreporter.services.util.Util.getRequestor().getId();
		try {
			User user = userDAO.getUserById(userid);
			LTCredential ltCredentialObj = LTCredentiadaoObj
					.getLTCredentialForOrganization(user.getOrganizationId());
			authenticateLtCredentials(ltCredentialObj.getLtUserName(),
					EncryptDecryptUtil.decryptString(ltCredentialObj
							.getLtPassword()));
			// Unqualified Util resolves to this package's Util, not the fully qualified one used
			// for the requestor and the error codes.
			Analysis analysis = Util.getPrimaryAnalysis(container);

			new AppRunner(new File(
					VersionConstant.BIOSCOPEROOT_VERSION_PATH), new File(
					analysis.getFilePath()).getParentFile());
			// Returns null when every step above succeeds; the method never returns an
			// ActivationStatus object.
			return null;

		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  " + e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  " + e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		} catch (Exception e) {
			// Catches everything else, including the ServiceException from authentication, and
			// throws a new ServiceException that carries only the message, so the original cause
			// and stack trace are dropped.
			throw new ServiceException(e.getMessage());
		}

	}
}
