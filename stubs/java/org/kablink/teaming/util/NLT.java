// Stand-in for the host application's NLT message lookup (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.util.Arrays;

/**
 * Message lookup without a message catalog: a key stands for its own text.
 */
public class NLT {
	public static String get(String key) {
		return key;
	}

	public static String get(String key, Object[] args) {
		if (args == null || args.length == 0)
			return key;
		return key + " " + Arrays.toString(args);
	}

	/** No catalog holds the key, so the lookup gives the default. */
	public static String get(String key, String defaultValue) {
		return defaultValue;
	}

	/** A definition title is its own key. */
	public static String getDef(String key) {
		return key;
	}
}
