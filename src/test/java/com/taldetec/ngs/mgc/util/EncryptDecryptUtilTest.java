/*
 * Exercises EncryptDecryptUtil with its key taken from the system property KEY_SETTING. setSecret
 * saves the old value and sets a test secret before each test, and restoreSecret puts the old
 * value back or clears it afterwards, so other tests in the same JVM see no change.
 */
package com.taldetec.ngs.mgc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EncryptDecryptUtilTest {

	private String previousSecret;

	@Before
	public void setSecret() {
		previousSecret = System.getProperty(EncryptDecryptUtil.KEY_SETTING);
		System.setProperty(EncryptDecryptUtil.KEY_SETTING, "first secret");
	}

	@After
	public void restoreSecret() {
		if (previousSecret == null) {
			System.clearProperty(EncryptDecryptUtil.KEY_SETTING);
		} else {
			System.setProperty(EncryptDecryptUtil.KEY_SETTING, previousSecret);
		}
	}

	@Test
	public void encryptedTextIsUrlSafeAndDecryptsOnlyWithTheSameSecret() {
		String token = "user-id_1500000000000";
		String encrypted = EncryptDecryptUtil.encryptString(token);

		// Output uses only letters, digits, underscore and dash, with no padding, and encrypting
		// the same text twice gives different results.
		assertTrue(encrypted.matches("[A-Za-z0-9_-]+"));
		assertNotEquals(encrypted, EncryptDecryptUtil.encryptString(token));
		assertEquals(token, EncryptDecryptUtil.decryptString(encrypted));

		// Changing the property after encryption is enough to make decryption fail, so the key is
		// read on each call.
		System.setProperty(EncryptDecryptUtil.KEY_SETTING, "second secret");
		try {
			EncryptDecryptUtil.decryptString(encrypted);
			fail("a value encrypted with another secret must not decrypt");
		} catch (IllegalArgumentException expected) {
			// wrong secret
		}
	}
}
