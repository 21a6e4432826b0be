// Stand-in for the host application's Validator (not in this repository): only the members this project uses.
package org.kablink.util;

public class Validator {
	/** Null, empty or blank. */
	public static boolean isNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}

	/** An ASCII letter followed by ASCII letters, digits or underscores. */
	public static boolean isConservativeIdentifier(String s) {
		if (s == null || s.isEmpty())
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
			boolean digit = (c >= '0' && c <= '9');
			if (i == 0 ? !letter : !(letter || digit || c == '_'))
				return false;
		}
		return true;
	}
}
