// Stand-in for the host application's file module (not in this repository): only the members this project uses.
package org.kablink.teaming.module.file.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.util.FilePathUtil;
import org.kablink.teaming.util.FileStore;
import org.kablink.teaming.util.SPropsUtil;

public class FileModuleImpl extends CommonDependencyInjection implements FileModule {

	/** The current file attachments of the folder's entries that are not deleted. */
	public Map<String, Long> getChildrenFileNames(Folder folder) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folderId", folder.getId());
		List<Object[]> rows = getCoreDao().loadObjects("select a.fileItem.name, e.id from org.kablink.teaming.domain.FileAttachment a join a.owner e " +
				"where e.parentFolder.id=:folderId and e.deleted=false and type(a)=org.kablink.teaming.domain.FileAttachment", params, 0);
		Map<String, Long> result = new HashMap<String, Long>();
		for (Object[] row : rows)
			result.put((String) row[0], (Long) row[1]);
		return result;
	}

	/** The attachment's file, from the file store under file.store.dir (host.properties). */
	public InputStream readFile(Binder binder, DefinableEntity entity, FileAttachment fa) {
		try {
			return new FileInputStream(getFileStore().getFile(getFilePath(binder, entity, fa)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void writeFile(Binder binder, DefinableEntity entity, FileAttachment fa, InputStream content) {
		try {
			getFileStore().writeFile(getFilePath(binder, entity, fa), content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Each attachment's file in a folder of its own: binderId/entityId/attachmentId/fileName. */
	private static String getFilePath(Binder binder, DefinableEntity entity, FileAttachment fa) {
		return FilePathUtil.getFilePath(binder, entity, fa, fa.getId(), fa.getFileItem().getName());
	}

	private static FileStore getFileStore() {
		return new FileStore(SPropsUtil.getString("file.store.dir"));
	}
}
