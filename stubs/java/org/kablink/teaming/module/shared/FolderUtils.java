// Stand-in for the host application's FolderUtils (not in this repository): only the members this project uses.
package org.kablink.teaming.module.shared;

import java.io.InputStream;
import java.util.Date;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.module.binder.impl.WriteEntryDataException;
import org.kablink.teaming.module.file.WriteFilesException;

public class FolderUtils {

	public static boolean isMirroredFolder(Binder binder) {
		return (binder instanceof Folder) && binder.isMirrored();
	}

	public static Folder createMirroredFolder(Binder parentBinder, String folderName, String resourceDriverName,
			String resourcePath, boolean synchToSource) throws WriteFilesException, WriteEntryDataException {
		throw new UnsupportedOperationException("not yet");
	}

	public static FolderEntry createLibraryEntry(Folder folder, String fileName, InputStream content, Date modDate,
			boolean synchToSource) throws WriteFilesException, WriteEntryDataException {
		throw new UnsupportedOperationException("not yet");
	}

	public static void modifyLibraryEntry(FolderEntry entry, String fileName, InputStream content, Date modDate,
			boolean synchToSource) throws WriteFilesException, WriteEntryDataException {
		throw new UnsupportedOperationException("not yet");
	}

	public static void deleteMirroredFolder(Folder folder, boolean deleteMirroredSource) {
		throw new UnsupportedOperationException("not yet");
	}

	public static void deleteMirroredEntry(Folder folder, FolderEntry entry, boolean deleteMirroredSource) {
		throw new UnsupportedOperationException("not yet");
	}

	public static void deleteMirroredEntry(Long folderId, Long entryId, boolean deleteMirroredSource) {
		throw new UnsupportedOperationException("not yet");
	}
}
