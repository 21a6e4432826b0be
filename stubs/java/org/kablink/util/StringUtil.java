// Stand-in for the host application's StringUtil (not in this repository): only the members this project uses.
package org.kablink.util;

public class StringUtil {
	/** The strings joined with commas; "" for null. */
	public static String merge(String[] array) {
		if (array == null)
			return "";
		return String.join(",", array);
	}

	/** The array's elements in brackets, like "[a, b]"; "null" for null. */
	public static String toString(Object[] array) {
		return java.util.Arrays.toString(array);
	}
}
