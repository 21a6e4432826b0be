// Stand-in for the host application's CryptoFileEncryption (not in this repository): only the members this project uses.
package org.kablink.teaming.module.file.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a key taken from the SHA-256 of the password. An encrypted stream starts with
 * its random 16-byte IV.
 */
public class CryptoFileEncryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private SecretKeySpec key;

	public CryptoFileEncryption(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
			Cipher.getInstance(TRANSFORMATION).init(Cipher.ENCRYPT_MODE, key);
		}
		catch (GeneralSecurityException e) {
			key = null;
		}
	}

	public boolean isInitialized() {
		return key != null;
	}

	public InputStream getEncryptionInputEncryptedStream(InputStream in) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			return new SequenceInputStream(new ByteArrayInputStream(iv), new CipherInputStream(in, cipher));
		}
		catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}
}
