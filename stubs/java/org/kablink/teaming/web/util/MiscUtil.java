// Stand-in for the host application's MiscUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.web.util;

public class MiscUtil {

	public static boolean hasString(String s) {
		return (s != null) && (s.length() > 0);
	}
}
