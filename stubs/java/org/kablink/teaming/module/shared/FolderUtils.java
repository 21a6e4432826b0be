// Stand-in for the host application's FolderUtils (not in this repository): only the members this project uses.
package org.kablink.teaming.module.shared;

import java.io.InputStream;
import java.util.Date;

import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.FileItem;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.domain.HistoryStamp;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.binder.impl.WriteEntryDataException;
import org.kablink.teaming.module.file.WriteFilesException;
import org.kablink.teaming.util.SpringContextUtil;

/**
 * Mirrored folders and library entries (one file each, named as its title) in the host database,
 * stamped by the calling thread's user (searches read the database). Only the library side is written: the
 * synchToSource and deleteMirroredSource flags (the project passes false) leave the resource alone.
 */
public class FolderUtils {

	public static boolean isMirroredFolder(Binder binder) {
		return (binder instanceof Folder) && binder.isMirrored();
	}

	public static Folder createMirroredFolder(Binder parentBinder, String folderName, String resourceDriverName,
			String resourcePath, boolean synchToSource) throws WriteFilesException, WriteEntryDataException {
		Folder folder = new Folder();
		folder.setName(folderName);
		folder.setTitle(folderName);
		folder.setPathName(parentBinder.getPathName() + "/" + folderName);
		folder.setParentBinder(parentBinder);
		folder.setZoneId(parentBinder.getZoneId());
		folder.setMirrored(true);
		folder.setResourceDriverName(resourceDriverName);
		folder.setResourcePath(resourcePath);
		folder.setCreation(stamp(null));
		folder.setModification(stamp(null));
		getCoreDao().save(folder);
		return folder;
	}

	public static FolderEntry createLibraryEntry(Folder folder, String fileName, InputStream content, Date modDate,
			boolean synchToSource) throws WriteFilesException, WriteEntryDataException {
		FolderEntry entry = new FolderEntry();
		entry.setTitle(fileName);
		entry.setParentFolder(folder);
		entry.setZoneId(folder.getZoneId());
		entry.setCreation(stamp(null));
		entry.setModification(stamp(modDate));
		FileAttachment fa = new FileAttachment();
		fa.setFileItem(new FileItem(fileName));
		fa.setModification(stamp(modDate));
		entry.addAttachment(fa);
		getCoreDao().save(entry);
		return entry;
	}

	public static void modifyLibraryEntry(FolderEntry entry, String fileName, InputStream content, Date modDate,
			boolean synchToSource) throws WriteFilesException, WriteEntryDataException {
		entry.setModification(stamp(modDate));
		entry.getFileAttachment(fileName).setModification(stamp(modDate));
		getCoreDao().update(entry);
	}

	/** The folder with its subfolders and entries, through the binder module. */
	public static void deleteMirroredFolder(Folder folder, boolean deleteMirroredSource) {
		((BinderModule) SpringContextUtil.getBean("binderModule")).deleteBinder(folder.getId());
	}

	public static void deleteMirroredEntry(Folder folder, FolderEntry entry, boolean deleteMirroredSource) {
		getCoreDao().delete(entry);
	}

	public static void deleteMirroredEntry(Long folderId, Long entryId, boolean deleteMirroredSource) {
		deleteMirroredEntry(null, (FolderEntry) getCoreDao().load(FolderEntry.class, entryId), deleteMirroredSource);
	}

	private static HistoryStamp stamp(Date date) {
		return new HistoryStamp(RequestContextHolder.getRequestContext().getUser(), date == null ? new Date() : date);
	}

	private static CoreDao getCoreDao() {
		return (CoreDao) SpringContextUtil.getBean("coreDao");
	}
}
