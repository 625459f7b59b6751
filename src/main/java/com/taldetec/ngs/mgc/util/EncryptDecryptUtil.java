package com.taldetec.ngs.mgc.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Reversible encryption of stored credentials and of the tokens sent in links (account
 * activation, password reset, shared analyses). AES in CBC mode with a random IV; the result is
 * the IV followed by the cipher text, in URL-safe Base64 so that it can stand in a URL path.
 *
 * The key is derived (SHA-256, first 16 bytes) from a secret: the setting IR_ENCRYPTION_KEY (a
 * Java system property, else an environment variable), else the key encryption.key of the manager
 * server properties. Changing the secret makes values encrypted before unreadable.
 */
public final class EncryptDecryptUtil {

	/** Setting that holds the secret. */
	public static final String KEY_SETTING = "IR_ENCRYPTION_KEY";
	private static final String KEY_PROPERTY = "encryption.key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private EncryptDecryptUtil() {
	}

	public static String encryptString(String plainText) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeBase64URLSafeString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * @throws IllegalArgumentException when the text was not made by encryptString with the same
	 *             secret
	 */
	public static String decryptString(String encryptedText) {
		byte[] data = Base64.decodeBase64(encryptedText);
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("Not an encrypted value");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Value cannot be decrypted", e);
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		String secret = System.getProperty(KEY_SETTING);
		if (secret == null || secret.isEmpty()) {
			secret = System.getenv(KEY_SETTING);
		}
		if (secret == null || secret.isEmpty()) {
			secret = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME).getProperty(KEY_PROPERTY);
		}
		if (secret == null || secret.isEmpty()) {
			throw new GeneralSecurityException("No encryption secret: set " + KEY_SETTING + " or " + KEY_PROPERTY
					+ " in " + VersionConstant.SERVER_PROPERTY_FILE_NAME);
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
