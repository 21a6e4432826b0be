// Replacement for an outside library's classic Unix crypt (served by no registry): hands on to commons-codec's UnixCrypt.
package org.vps.crypt;

import org.apache.commons.codec.digest.UnixCrypt;

public class Crypt {

	/**
	 * Classic DES crypt. The first two characters of salt are the salt, so a stored 13-character
	 * hash may be passed whole; the result is 13 characters starting with that salt.
	 */
	public static String crypt(String salt, String original) {
		return UnixCrypt.crypt(original, salt);
	}
}
