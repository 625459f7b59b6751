/*
 * Builds banner messages about E1 for an entity. When E1 is enabled on a cloud deployment, it
 * reports the E1-down text if the isE1up flag is false. For a User with a linked LT credential, it
 * checks the credential through WrapperRestApi and reports the invalid-credentials text if the
 * check fails. Message texts are read from comergent_service.properties on each call. Every other
 * outcome returns null rather than an empty set.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.common.services.LocalizedMessageService;
import com.taldetec.ionreporter.common.services.model.LocalizedMessage;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InvalidPaymentCredentialsException;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("errorMessageService")
public class LocalizedMessageServiceImpl implements LocalizedMessageService {
	@Autowired
	private ComergentUtil comergentUtil;
	

	private static Logger logger = Logger
			.getLogger(LocalizedMessageServiceImpl.class);
	/**
	 * Starts true and changes only through setE1up. As a singleton Spring bean by default, this
	 * one flag is shared by every caller.
	 */
	private boolean isE1up = true;

	public boolean getIsE1up() {
		return isE1up;
	}

	public void setE1up(boolean val) {
		isE1up = val;
	}

	@SuppressWarnings("deprecation")
	private String getE1DownMessage() {
		// Rereads server/comergent_service.properties under the version root on every call, so
		// edits to the file show without a restart.
		Properties comergentServiceProperties = VersionConstant.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server" + File.separator + "comergent_service.properties");
		return comergentServiceProperties.getProperty("E1DownErrorMessage");
	}
	
	@SuppressWarnings("deprecation")
	private String getInvalidPaymentCredentialsMessage() {
		Properties comergentServiceProperties = VersionConstant.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server" + File.separator + "comergent_service.properties");
		return comergentServiceProperties.getProperty("InvalidPaymentCredentialsErrorMessage");
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<LocalizedMessage> getMessages(Identifiable entity) {
		// Stays null when no banner is needed: null entity, E1 disabled, non-cloud deployment,
		// non-User entity, no linked credential, or a credential that passes the check.
		Set<LocalizedMessage> localiseMsgSet = null;
		// Make sure E1 is enabled on a cloud deployment before continuing with checks
		if (null != entity) {
			// E1 must be enabled and the deployment must be cloud; if either is false, the method
			// returns null without any checks.
			boolean isE1Enabled = comergentUtil.isE1Enabled();
			if (isE1Enabled && comergentUtil.isCloudDeployment()) {
				LocalizedMessage localise = new LocalizedMessage();
				try {
					// Check first if E1 is up and if not then show the banner
					// and return
					boolean isE1up = getIsE1up();
					logger.info(" is E1 up" + isE1up);
					if (!isE1up) {
						// Each banner result is a one-element set holding a single message.
						localiseMsgSet = new LinkedHashSet<LocalizedMessage>();
						localise.setMessage(getE1DownMessage());
						localiseMsgSet.add(localise);
						return localiseMsgSet;
					} else {
						// Check if entity is users and if user has created LT
						// credentials.
						// If LT credentials do not exist then return and do not
						// verify the credentials using webservice
						// call.
						if (entity instanceof User) {
							User user = (User) entity;
							logger.info("Id is " + user.getId());

							LTCredential ltCredential = comergentUtil
									.isE1AccountLinked(user.getId());
							// No linked LT credential means there is nothing to verify, so null is
							// returned without a remote call.
							if (null == ltCredential) {
								return localiseMsgSet;
							} else {
								// Check if credentials are valid. If invalid
								// then show banner and return.
								try {
									// The stored LT password is decrypted before the remote check.
									// The call's result is not used; only an
									// InvalidPaymentCredentialsException changes the outcome.
									WrapperRestApi
											.authenticateLtCredentials(
													ltCredential.getLtUserName(),
													EncryptDecryptUtil
															.decryptString(ltCredential
																	.getLtPassword()));
								} catch (InvalidPaymentCredentialsException pce) {
									localiseMsgSet = new LinkedHashSet<LocalizedMessage>();
									logger.error(pce, pce);
									localise.setMessage(getInvalidPaymentCredentialsMessage());
									localiseMsgSet.add(localise);
									return localiseMsgSet;
								}

							}
						}
					}

				} catch (Exception e) {
					localiseMsgSet = new LinkedHashSet<LocalizedMessage>();
					logger.error(e, e);
					localise.setMessage(getE1DownMessage());
					localiseMsgSet.add(localise);
					return localiseMsgSet;
				}
			}

		}
		return localiseMsgSet;

	}

}
