// Stand-in for the host application's LibraryPathUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.module.binder.BinderModule;

/**
 * Library paths are binder path names joined with "/".
 */
public class LibraryPathUtil {
	private static final String SEPARATOR = "/";

	public static String getPath(String parentPath, String name) {
		if (parentPath.endsWith(SEPARATOR))
			return parentPath + name;
		return parentPath + SEPARATOR + name;
	}

	public static String getParentBinderPath(String libraryPath) {
		int i = libraryPath.lastIndexOf(SEPARATOR);
		return (i > 0) ? libraryPath.substring(0, i) : null;
	}

	public static String getName(String libraryPath) {
		return libraryPath.substring(libraryPath.lastIndexOf(SEPARATOR) + 1);
	}

	/** The binder with that path name, through the binderModule bean; null when there is none. */
	public static Binder getBinder(String libraryPath) {
		return ((BinderModule) SpringContextUtil.getBean("binderModule")).getBinderByPathName(libraryPath);
	}
}
