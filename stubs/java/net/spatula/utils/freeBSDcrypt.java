// Replacement for an outside library's FreeBSD MD5 crypt (served by no registry): hands on to commons-codec's Md5Crypt.
package net.spatula.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.Md5Crypt;

public class freeBSDcrypt {

	private static final String MAGIC = "$1$";

	/**
	 * MD5 crypt of password. salt is either a whole stored "$1$salt$hash" string or a bare salt;
	 * the result has the stored form "$1$salt$hash".
	 */
	public static String crypt(String password, String salt) {
		if (!salt.startsWith(MAGIC))
			salt = MAGIC + salt;
		return Md5Crypt.md5Crypt(password.getBytes(StandardCharsets.UTF_8), salt);
	}
}
