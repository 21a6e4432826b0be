// Stand-in for the host application's SharedConfigFile (not in this repository): only the members this project uses.
package org.kablink.teaming.util.sharedconfigfile;

import java.io.File;

import org.kablink.teaming.util.DirPath;
import org.kablink.teaming.util.SPropsUtil;

/**
 * A named file in the host's shared config folder (setting shared.config.dir, by default "conf"
 * under the host's base folder).
 */
public class SharedConfigFile {
	private final File file;

	public SharedConfigFile(String fileName) {
		String dir = SPropsUtil.getString("shared.config.dir", DirPath.getBaseDirPath() + File.separator + "conf");
		this.file = new File(dir, fileName);
	}

	public File getFile() {
		return file;
	}
}
