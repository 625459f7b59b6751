/*
 * Builds, mails and checks password-reset links. passwordToken encrypts userId + "_" + expiry
 * epoch millis and appends it to applicationURL + "reset/password/", and emailDeligator mails such
 * a link. On the way back, decryptToken turns the received token into plain text, and
 * isPasswordTokenExpired splits that text on "_" and compares the timestamp with the start of the
 * current hour.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.mgc.services.PasswordService;
import com.taldetec.ionreporter.services.impl.EncryptDecryptStrings;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Helper class for Password Service
 * 
 */

@Service("passwordServiceHelper")
public class PasswordServiceHelper {

	@Autowired
	private UserDAO userDAO;
	@Autowired
	private EncryptDecryptStrings encryptDecryptStrings;
	@Autowired
	private UtilWrapper utilWrapper;

	private static final Logger logger = Logger
			.getLogger(PasswordServiceHelper.class);

	/**
	 * Sends the forgot-password mail containing the reset link to the user.
	 * 
	 * @param user
	 * @param sBody reset link placed in the mail body
	 */
	public void emailDeligator(User user, String sBody) {
		// Sends nothing when user is null. The link fills two placeholders in the body. The expiry
		// hours value must parse as an integer here, because this method has no fallback.
		boolean bSend = true;
		String messageBody = "";
		String messageSubject = "";
		if (null != user) {
			messageSubject = Util.getMessage(
					"user.forgetpassword.mail.subject", null, null);
			messageBody = Util.getMessage(
					"user.forgetpassword.mail.body", new Object[] {
							user.getFullName(), sBody, sBody,
							Integer.parseInt(Util.getMessage("user.forgetpassword.mail.set.password.expiry.time.in.hours",null,null)) }, null);
			messageBody += "<br><br>"
					+ Util.getMessage("generic.mail.contact", null, null);
			messageBody += "<br><br>"
					+ Util.getMessage("generic.mail.thankyou", null, null);

			logger.info("User forget password mail prepared for userId : " + user.getId());
			bSend = utilWrapper.sendEmail(null, user.getEmailId(), null, null,
					messageSubject, messageBody.toString());
			if (bSend) {
				logger.info("Email devilered sucessfully !!");
			}
		}
	}

	/**
	 * The link is the encrypted text appended directly after applicationURL + "reset/password/",
	 * so applicationURL must supply any separating slash. Expiry hours fall back to 720 when the
	 * message is missing or not an integer.
	 */
	public String passwordToken(User user, String applicationURL) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int expiryTime = 0;
		try {
			expiryTime = Integer
					.parseInt(Util
							.getMessage(
									"user.forgetpassword.mail.set.password.expiry.time.in.hours",
									null, null));
		} catch (Exception e) {
			expiryTime = 720;
		}

		calendar.add(Calendar.HOUR_OF_DAY, expiryTime);
		Date time = calendar.getTime();

		String encodedEncryptedString = EncryptDecryptUtil.encryptString(user
				.getId() + "_" + time.getTime());
		logger.info("Encoded Encrypted token generated for userId : " + user.getId());
		encodedEncryptedString = applicationURL + "reset/password/"
				+ encodedEncryptedString;
		return encodedEncryptedString;
	}

	/**
	 * isPasswordTokenExpired method check for password token expiration.
	 * 
	 * @param decTokenString
	 * @return boolean(token is expired)-
	 */
	public boolean isPasswordTokenExpired(String decTokenString) {
		boolean passwordExpired = false;
		logger.info("Password Token : " + decTokenString);

		if (decTokenString
				.indexOf("_") > -1) {

			String[] decodeTokenParts = decTokenString
					.split("_");
			if (decodeTokenParts != null
					&& decodeTokenParts.length == 2) {
				long timeStamp = Long.valueOf(decodeTokenParts[1]);
				if (isPasswordTokenExpired(timeStamp) == true) {
					passwordExpired = true;
				}
			}
		}
		return passwordExpired;
	}

	/**
	 * decryptToken method decrypt the token string and converts it in the
	 * string.
	 * 
	 * @param passwordResetToken
	 * @return decryptedToken string
	 */
	public String decryptToken(PasswordService.PasswordResetToken passwordResetToken) {
		String decTokenString = null;
		String tokenStr = passwordResetToken.getToken();
		logger.info("Password Token received");
		if (tokenStr != null && !tokenStr.trim().isEmpty()) {
			try {
				decTokenString = EncryptDecryptUtil.decryptString(tokenStr);
			} catch (Exception e) {
				logger.error("Password token could not be decrypted", e);
				throw Util
						.getErrorCodeException(
								EConstant.PasswordServiceException.TYPE_NULL
										.getValue(), logger, null);
			}

			logger.info("After URL Decode Password Token : " + decTokenString);

		} else {
			logger.error("Password token is null");
			throw Util
					.getErrorCodeException(
							EConstant.PasswordServiceException.TYPE_NULL
									.getValue(), logger, null);

		}
		return decTokenString;
	}

	/**
	 * isPasswordTokenExpired method check for password token expiration.
	 * 
	 * @param timestamp
	 * @return boolean(token is expired)-
	 */
	private boolean isPasswordTokenExpired(long timestamp) {
		boolean expired = false;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long currentTime = cal.getTimeInMillis();
		if (timestamp < currentTime) {
			expired = true;
		}
		return expired;
	}
}
