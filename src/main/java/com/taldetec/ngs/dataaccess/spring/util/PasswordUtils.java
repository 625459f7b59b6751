package com.taldetec.ngs.dataaccess.spring.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.springframework.stereotype.Component;

import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * How user passwords are stored. encrypt gives the same text for the same password, so that a
 * password is checked by encrypting it and comparing the stored value (ignoring case: the value
 * is hexadecimal); decrypt gives the password back.
 *
 * AES in CBC mode whose IV is the HMAC-SHA256 of the password (first 16 bytes), written as hex of
 * IV followed by cipher text. Both keys are derived from the secret that EncryptDecryptUtil uses: the
 * setting IR_ENCRYPTION_KEY (system property, else environment variable), else encryption.key of
 * the manager server properties. Changing the secret makes the stored passwords unusable.
 */
@Component("passwordUtils")
public class PasswordUtils {

	private static final String KEY_PROPERTY = "encryption.key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String MAC_ALGORITHM = "HmacSHA256";
	private static final int IV_LENGTH = 16;
	private static final String KEY_LABEL = "passwords:";

	/**
	 * The stored form of the password; null for null.
	 */
	public String encrypt(String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			byte[][] keys = keys();
			byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
			byte[] iv = iv(keys[1], plain);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Hex.encodeHexString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Password encryption failed", e);
		}
	}

	/**
	 * The password of a stored value; null for null.
	 * @throws IllegalArgumentException when the value was not made by encrypt with this secret
	 */
	public String decrypt(String encryptedText) {
		if (encryptedText == null) {
			return null;
		}
		try {
			byte[] data = Hex.decodeHex(encryptedText.toLowerCase().toCharArray());
			if (data.length <= IV_LENGTH) {
				throw new IllegalArgumentException("Not an encrypted password");
			}
			byte[][] keys = keys();
			byte[] iv = Arrays.copyOf(data, IV_LENGTH);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			if (!MessageDigest.isEqual(iv, iv(keys[1], plain))) {
				throw new IllegalArgumentException("Password value cannot be decrypted");
			}
			return new String(plain, StandardCharsets.UTF_8);
		} catch (DecoderException e) {
			throw new IllegalArgumentException("Not an encrypted password", e);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Password value cannot be decrypted", e);
		}
	}

	private static byte[] iv(byte[] macKey, byte[] plain) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(MAC_ALGORITHM);
		mac.init(new SecretKeySpec(macKey, MAC_ALGORITHM));
		return Arrays.copyOf(mac.doFinal(plain), IV_LENGTH);
	}

	/**
	 * The cipher key and the MAC key, the two halves of the SHA-256 of the labelled secret.
	 */
	private static byte[][] keys() throws GeneralSecurityException {
		String secret = System.getProperty(EncryptDecryptUtil.KEY_SETTING);
		if (secret == null || secret.isEmpty()) {
			secret = System.getenv(EncryptDecryptUtil.KEY_SETTING);
		}
		if (secret == null || secret.isEmpty()) {
			secret = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME).getProperty(KEY_PROPERTY);
		}
		if (secret == null || secret.isEmpty()) {
			throw new GeneralSecurityException("No encryption secret: set " + EncryptDecryptUtil.KEY_SETTING + " or "
					+ KEY_PROPERTY + " in " + VersionConstant.SERVER_PROPERTY_FILE_NAME);
		}
		// Salted with a label, so that these keys differ from the key EncryptDecryptUtil derives.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((KEY_LABEL + secret).getBytes(StandardCharsets.UTF_8));
		return new byte[][] { Arrays.copyOf(digest, 16), Arrays.copyOfRange(digest, 16, 32) };
	}
}
