package com.taldetec.ionreporter.ir.services.util;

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
 * Encrypts the token that the IGV launch hands to the IGV servlet. AES-128 in CBC mode with PKCS5
 * padding; the key is the first 16 bytes of the SHA-256 digest of the given key text, and the
 * result is Base64 of a fresh random 16-byte IV followed by the cipher text.
 */
public final class IgvEncryptor {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int BLOCK_SIZE = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	private IgvEncryptor() {
	}

	public static String encrypt(String plainText, String key) throws GeneralSecurityException {
		byte[] iv = new byte[BLOCK_SIZE];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeBase64String(result);
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, BLOCK_SIZE), "AES");
	}
}
