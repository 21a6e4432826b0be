// Stand-in for the host application's EncryptUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
	/**
	 * SHA-1 of the strings taken in order (UTF-8), as lower-case hex.
	 */
	public static String encryptSHA1(String[] input) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (String s : input) {
				if (s != null)
					md.update(s.getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
