// Stand-in for the host application's FolderModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.folder;

import java.util.Collection;
import java.util.Map;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.jobs.ScheduleInfo;
import org.kablink.teaming.module.binder.impl.WriteEntryDataException;
import org.kablink.teaming.module.file.WriteFilesException;
import org.kablink.teaming.module.shared.InputDataAccessor;
import org.kablink.teaming.util.StatusTicket;

public interface FolderModule {

	public enum FolderOperation {
		synchronize,
		scheduleSynchronization
	}

	public Folder getFolder(Long folderId);

	public FolderEntry getEntry(Long folderId, Long entryId);

	public FolderEntry addEntry(Long folderId, String definitionId, InputDataAccessor inputData, Map fileItems, Map options)
			throws WriteFilesException, WriteEntryDataException;

	public FolderEntry addReply(Long folderId, Long parentId, String definitionId, InputDataAccessor inputData, Map fileItems, Map options)
			throws WriteFilesException, WriteEntryDataException;

	public void modifyEntry(Long folderId, Long entryId, InputDataAccessor inputData, Map fileItems,
			Collection deleteAttachments, Map fileRenamesTo, Map options) throws WriteFilesException, WriteEntryDataException;

	public boolean synchronize(Long folderId, StatusTicket statusTicket) throws FIException, UncheckedIOException;

	public boolean fullSynchronize(Long folderId, Boolean dirOnly, StatusTicket statusTicket) throws FIException, UncheckedIOException;

	public ScheduleInfo getSynchronizationSchedule(Long zoneId, Long folderId);

	public void setSynchronizationSchedule(ScheduleInfo config, Long folderId);

	/** Removes the attachment files left by the folders of the current zone. */
	public void cleanupFolders();
}
