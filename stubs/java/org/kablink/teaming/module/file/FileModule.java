// Stand-in for the host application's FileModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.file;

import java.io.InputStream;
import java.util.Map;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.Folder;

public interface FileModule {

	/** File name to the id of the entry holding that file, for the files directly in the folder. */
	public Map<String, Long> getChildrenFileNames(Folder folder);

	public InputStream readFile(Binder binder, DefinableEntity entity, FileAttachment fa);

	/** Stores the content of the attachment's file, for readFile. */
	public void writeFile(Binder binder, DefinableEntity entity, FileAttachment fa, InputStream content);
}
