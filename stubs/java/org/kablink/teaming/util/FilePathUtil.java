// Stand-in for the host application's FilePathUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.io.File;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.FileAttachment;

/**
 * Relative paths of an entity's files: binderId/ for a binder, binderId/entityId/ for an entry in it.
 */
public class FilePathUtil {
	public static String getEntityDirPath(Binder binder, DefinableEntity entity) {
		StringBuilder sb = new StringBuilder();
		sb.append(binder.getId()).append(File.separator);
		if (entity != null && entity != binder)
			sb.append(entity.getId()).append(File.separator);
		return sb.toString();
	}

	public static String getFilePath(Binder binder, DefinableEntity entity, FileAttachment fa, String subDir, String fileName) {
		return getEntityDirPath(binder, entity) + subDir + File.separator + fileName;
	}
}
