// Stand-in for the host application's DirPath (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.io.File;

/**
 * Host folders under one base folder (setting host.base.dir, by default "host" in the temp folder).
 */
public class DirPath {
	public static String getBaseDirPath() {
		return SPropsUtil.getString("host.base.dir", System.getProperty("java.io.tmpdir") + File.separator + "host");
	}

	public static String getWebappRootDirPath() {
		return SPropsUtil.getString("webapp.root.dir", getBaseDirPath() + File.separator + "webapps" + File.separator + "ROOT");
	}
}
