// Stand-in for the host application's PropsUtil (not in this repository): only the members this project uses.
package org.kablink.util;

import java.util.Properties;
import java.util.TreeSet;

public class PropsUtil {
	/** One "key=value" line per property, sorted by key. */
	public static String toStringML(Properties props) {
		StringBuilder sb = new StringBuilder();
		for (String key : new TreeSet<String>(props.stringPropertyNames()))
			sb.append(key).append('=').append(props.getProperty(key)).append(System.lineSeparator());
		return sb.toString();
	}
}
