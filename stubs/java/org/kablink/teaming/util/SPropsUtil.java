// Stand-in for the host application's SPropsUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Host settings: read once from host.properties on the classpath; a System property of the same
 * name overrides the file.
 */
public class SPropsUtil {
	public static final String FILE_NAME = "host.properties";

	private static volatile Properties props;

	private static Properties getProps() {
		if (props == null) {
			synchronized (SPropsUtil.class) {
				if (props == null) {
					Properties p = new Properties();
					ClassLoader cl = Thread.currentThread().getContextClassLoader();
					if (cl == null)
						cl = SPropsUtil.class.getClassLoader();
					try (InputStream in = cl.getResourceAsStream(FILE_NAME)) {
						if (in != null)
							p.load(in);
					} catch (IOException e) {
						throw new IllegalStateException("Cannot read " + FILE_NAME, e);
					}
					props = p;
				}
			}
		}
		return props;
	}

	public static String getString(String key) {
		String value = System.getProperty(key);
		if (value != null)
			return value;
		return getProps().getProperty(key);
	}

	public static String getString(String key, String defaultValue) {
		String value = getString(key);
		return (value != null) ? value : defaultValue;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		if (value == null || value.trim().equals(""))
			return defaultValue;
		return Boolean.parseBoolean(value.trim());
	}

	public static int getInt(String key, int defaultValue) {
		String value = getString(key);
		if (value == null || value.trim().equals(""))
			return defaultValue;
		return Integer.parseInt(value.trim());
	}

	public static String getDefaultHost() {
		return getString("ssf.default.host", "localhost");
	}
}
