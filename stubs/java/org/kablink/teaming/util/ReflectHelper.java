// Stand-in for the host application's ReflectHelper (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

public class ReflectHelper {
	/**
	 * Loads through the thread's context class loader first, then this class's loader.
	 */
	public static Class<?> classForName(String name) throws ClassNotFoundException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {
			try {
				return Class.forName(name, true, cl);
			} catch (ClassNotFoundException ignore) {
				// try below
			}
		}
		return Class.forName(name);
	}
}
