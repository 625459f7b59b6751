package com.taldetec.ionreporter.services.impl;

import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This Spring bean forwards both calls unchanged to the injected PasswordUtils and adds no checks,
 * so null handling is whatever PasswordUtils does.
 */
@Service("encryptDecryptStrings")
public class EncryptDecryptStrings {

	@Autowired
	private PasswordUtils passwordUtils;

	/**
	 * This will encrypt a String
	 * 
	 * @param plainString
	 * @return an encrypted String
	 */
	public String encryptString(String plainString) {
		return passwordUtils.encrypt(plainString);
	}

	/**
	 * This will decrypt an encrypted String
	 * 
	 * @param encryptedString
	 * @return a decrypted string
	 */
	public String decryptString(String encryptedString) {
		return passwordUtils.decrypt(encryptedString);
	}
}
