/*
 * Synchronizes a mirrored library folder with the directory it mirrors through a resource driver,
 * in two passes that share one work list named by a work id. The first pass walks the folder tree
 * and the resource tree side by side and records add, modify and delete items. The second pass
 * replays those items in order against the library, counting successes and failures. The work list
 * is deleted once both passes end, and a static exclusion pattern set at startup hides matching
 * resource names from the comparison. Schedule reads and writes are handed to a new
 * synchronization schedule object on each call.
 */
package com.novell.teaming.module.folder.impl;

import com.novell.teaming.fi.util.Util;
import com.novell.teaming.fi.util.WorkList;
import com.novell.teaming.fi.util.WorkList.WorkItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.kablink.teaming.ConfigurationException;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.EntityIdentifier.EntityType;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.domain.NoBinderByTheIdException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.jobs.DefaultMirroredFolderSynchronization;
import org.kablink.teaming.jobs.MirroredFolderSynchronization;
import org.kablink.teaming.jobs.ScheduleInfo;
import org.kablink.teaming.module.binder.impl.WriteEntryDataException;
import org.kablink.teaming.module.file.WriteFilesException;
import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.module.folder.impl.AbstractFolderModule;
import org.kablink.teaming.module.shared.FolderUtils;
import org.kablink.teaming.search.IndexSynchronizationManager;
import org.kablink.teaming.security.AccessControlException;
import org.kablink.teaming.util.LibraryPathUtil;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.SimpleProfiler;
import org.kablink.teaming.util.StatusTicket;
import org.kablink.util.Validator;
import org.springframework.beans.factory.InitializingBean;

public class PlusFolderModule extends AbstractFolderModule implements PlusFolderModuleMBean, InitializingBean {

	/**
	 * Default exclusion: names that start with "~$" or end with "~", so "~$report.docx" and
	 * "notes.txt~" are left out of the comparison.
	 */
	private static final String RESOURCE_EXCLUSION_PATTERN = "^~\\$.*|.*~$";
	/**
	 * Static, so every instance shares it. It stays null when the configured value is null or
	 * empty, and getChildNames then excludes nothing.
	 */
	private static Pattern exclusionPattern;
	
	/**
	 * The property "resource.exclusion.pattern" overrides the default. An empty value skips
	 * compiling, so no name is excluded.
	 */
	public void afterPropertiesSet() throws Exception {
		String exclusionPatternStr = SPropsUtil.getString("resource.exclusion.pattern", RESOURCE_EXCLUSION_PATTERN);
		
		if (exclusionPatternStr != null && !exclusionPatternStr.equals("")) {
			exclusionPattern = Pattern.compile(exclusionPatternStr);
		}
	}
	
	/**
	 * The ticket's done() runs in the finally block, so it is signalled whether synchronization
	 * returns true, returns false or throws.
	 */
	public boolean synchronize(Long folderId, StatusTicket statusTicket)
			throws FIException, UncheckedIOException {

		try {
			return doSynchronize(folderId, statusTicket);
		}
		finally {
			if (statusTicket != null)
				statusTicket.done();
		}
	}

	/**
	 * Returns false if the folder id cannot be loaded and true if no driver is set. Otherwise it
	 * returns buildWorkList's result, which is false only when a nested mirrored folder lost its
	 * resource. It throws IllegalArgumentException for a folder that is not mirrored, and checks
	 * access before any work.
	 */
	private boolean doSynchronize(Long folderId, StatusTicket statusTicket)
			throws FIException, UncheckedIOException {

		Folder folder = null;
		
		try {
			folder = loadFolder(folderId);
		}
		catch (NoBinderByTheIdException e) {
			logger.warn(e.toString());
			return false;
		}
		
		if (folder == null)
			return false;
		
		if (!folder.isMirrored())
			throw new IllegalArgumentException("Folder [" + folder.getPathName() + "] is not a mirrored folder");

		checkAccess(folder, FolderModule.FolderOperation.synchronize);
		
		String driverName = folder.getResourceDriverName();
		
		if (Validator.isNull(driverName)) {
			logger.warn("Folder [" + folder.getPathName() + "] has no resource driver associated with it");
			return true;
		}
		
		// The work id ties the build pass to the process pass, which reopens the same list by this
		// id.
		String workId = Util.newWorkID(driverName);
		boolean result = true;

		try {
			if (statusTicket != null)
				statusTicket.setStatus("Building work list...");
			
			try {
				SimpleProfiler.start("synchMirroredFolder.buildWorkList");
				// A false result still lets processing run, so the delete item queued for the
				// vanished folder itself is applied.
				result = buildWorkList(workId, folder, statusTicket);
				SimpleProfiler.stop("synchMirroredFolder.buildWorkList");
				
				SimpleProfiler.start("synchMirroredFolder.processWorkList");
				processWorkList(driverName, workId, folder, statusTicket);
				SimpleProfiler.stop("synchMirroredFolder.processWorkList");
			}
			finally {
				// The work list is removed whether building or processing finishes or throws.
				WorkList.delete(workId);
			}
		}
		catch (IOException e) {
			// IOException from either pass reaches callers unchecked, after the work list has been
			// deleted.
			throw new UncheckedIOException(e);
		}
		
		if (infoEnabled)
			logger.info("Completed synchronization on mirrored folder [" + folder.getPathName() + "] (id=" + folder.getId() + ")");
		
		return result;
	}

	public ScheduleInfo getSynchronizationSchedule(Long zoneId, Long folderId) {
		// Unlike the setter, reading a schedule performs no access check.
		return getSynchronizationScheduleObject().getScheduleInfo(zoneId, folderId);
	}
	
	public void setSynchronizationSchedule(ScheduleInfo config, Long folderId) {
		checkAccess(getFolder(folderId), FolderModule.FolderOperation.scheduleSynchronization);
		getSynchronizationScheduleObject().setScheduleInfo(config, folderId);
	}
	
	private MirroredFolderSynchronization getSynchronizationScheduleObject() {
		// Holds no state here, so a fresh instance per call is enough.
		return new DefaultMirroredFolderSynchronization();
	}
	
	/**
	 * Opens a session at the folder's resource path and creates the work list. Both are closed in
	 * finally blocks, including on the early returns. A missing resource leads to one of three
	 * outcomes depending on nesting and the driver's top-delete setting. An existing resource that
	 * is not a directory raises FIException.
	 */
	private boolean buildWorkList(String workId, Folder startingFolder, StatusTicket statusTicket) throws FIException, IOException {
		
		if (infoEnabled)
			logger.info("Building work list with id=[" + workId + "] for mirrored folder [" + startingFolder.getPathName() + "] (id=" + startingFolder.getId() + ")");
		
		String startingDirPath = startingFolder.getResourcePath();
		ResourceSession session = getResourceDriverManager().getSession(startingFolder.getResourceDriverName(), startingDirPath);
		
		try {
			WorkList workList = WorkList.newWorkList(workId);
			
			try {
				if (!session.exists()) {
					// A mirrored parent means this folder is nested, so the whole folder is queued
					// for deletion instead of being walked.
					if (startingFolder.getParentBinder().isMirrored()) {
						if (infoEnabled)
							logger.info("The resource [" + session.toString() + "] mirrored by the non top-most folder [" + startingFolder.getPathName() + "] does not exist: The mirrored folder will be deleted.");
						workList.putDeleteDirectory(startingFolder.getPathName());
						return false;
					}
					else if (startingFolder.getResourceDriver().getSynchTopDelete()) {
						if (infoEnabled)
							logger.info("The resource [" + session.toString() + "] mirrored by the top-most folder [" + startingFolder.getPathName() + "] does not exist: The mirrored folder will be emptied.");
						// The walk runs against the missing resource. Children with no matching
						// resource name are queued for deletion, which empties the folder but
						// keeps it.
						buildWorkListRecursively(startingFolder, session, workList, statusTicket);
						return true;
					}
					else {
						if (infoEnabled)
							logger.info("The resource [" + session.toString() + "] mirrored by the top-most folder [" + startingFolder.getPathName() + "] does not exist: However the mirrored folder will not be emptied.");
						return true;
					}					
				}
				
				if (!session.isDirectory()) {
					throw new FIException("fi.error.failed.to.synchronize.not.directory", startingFolder.getPathName(), session.getPath());
				}

				buildWorkListRecursively(startingFolder, session, workList, statusTicket);
			}
			finally {
				workList.close();
			}
			
			return true;
		}
		finally {
			session.close();
		}
	}
	
	/**
	 * Compares one folder with one resource directory in four steps: subfolders, then file
	 * entries, then entries without a mirrored file, then leftover resource names. The session is
	 * shared with the caller and moved to each child. Every move uses the local resourcePath as
	 * its base, so recursion into a subfolder cannot misdirect later siblings.
	 */
	private void buildWorkListRecursively(Folder folder, ResourceSession session, WorkList workList, StatusTicket statusTicket)
			throws FIException, IOException {
		
		String resourcePath = session.getPath();
		
		if (debugEnabled)
			logger.debug("Building work list with folder=[" + folder.getPathName() + "], resource path=[" + resourcePath + "]");

		if (statusTicket != null)
			statusTicket.setStatus("Building work list: " + folder.getPathName());

		// retrieve the list of child resources
		Map<String, String> childResourceNames = getChildNames(session);
		
		// retrieve the list of child folder names
		Set<String> subFolderNames = getSubfoldersTitles(folder);
		
		// Each subfolder falls into one of three cases. A matching directory is recursed into. A
		// matching file replaces the folder. No match queues the folder for deletion.
		for (String subFolderName : subFolderNames) {
			String subFolderPath = LibraryPathUtil.getPath(folder.getPathName(), subFolderName);
			
			if (childResourceNames.containsKey(subFolderName)) { // matching sub-folder exists
				session.setPath(resourcePath, subFolderName);
				
				if (session.isDirectory()) { // matching sub-resource is a directory
					Folder subFolder = (Folder) getBinderModule().getBinderByPathName(subFolderPath);
					
					if (subFolder != null)
						buildWorkListRecursively(subFolder, session, workList, statusTicket);
					else
						logger.error("Failed to load a folder by path [" + subFolderPath + "]. Ignoring the folder");
				}
				else { // matching sub-resource is NOT a directory
					logger.warn("The mirrored folder [" + subFolderPath + "] refers to the resource [" + session.toString() + "] which is not a directory: The mirrored folder and its content will be deleted.");
					// The folder is deleted before the file is added under the same library path,
					// so processing removes the old folder first.
					workList.putDeleteDirectory(subFolderPath);
					workList.putAddFile(subFolderPath, session.getPath(), lastModifiedSecondAdjusted(session));
				}
			}
			else { // no matching sub-resource
				workList.putDeleteDirectory(subFolderPath);
			}
			
			// Removing every handled name, matched or not, leaves childResourceNames holding only
			// resources the library does not yet have.
			childResourceNames.remove(subFolderName);
		}
		
		// retrieve the set of file names mapped to entry ids
		Map<String, Long> fileNamesToEntryIds = getFileModule().getChildrenFileNames(folder); 

		Set<String> fileNames = fileNamesToEntryIds.keySet();
		
		// Only files known to the file module are checked here. Their entry ids are used later to
		// single out entries with no mirrored file.
		for (String fileName : fileNames) {
			String filePath = LibraryPathUtil.getPath(folder.getPathName(), fileName);

			if (childResourceNames.containsKey(fileName)) { // matching child resource exists
				session.setPath(resourcePath, fileName);
				
				if (!session.isDirectory()) { // matching child resource is not a directory
					FolderEntry fe = getLibraryFolderEntryByFileName(folder, fileName);
					
					if (fe != null) {
						FileAttachment fa = fe.getFileAttachment(fileName);
						
						if (fa != null) {
							// The comparison uses second-truncated times. A resource at 12 345 678
							// ms against an attachment at 12 345 000 ms counts as unchanged, and
							// only a strictly newer resource is queued.
							long lastModified = lastModifiedSecondAdjusted(session);
							
							if (lastModified > fa.getModification().getDate().getTime())
								workList.putModifyFile(filePath, session.getPath(), lastModified);
							else if (debugEnabled)
								logger.debug("The file [" + fileName + "] in the folder [" + folder.getPathName() + "] does not require update");
						}
						else
							logger.error("Failed to load file attachment for the entry " + fe.getId() + ". Ignoring the entry");
					}
					else
						logger.error("Failed to load an entry from folder [" + folder.getPathName() + "] by file name [" + fileName + "]. Ignoring the entry");
				}
				else {
					logger.warn("The file [" + fileName + "] in the mirrored folder [" + folder.getPathName() + "] refers to the resource [" + session.toString() + "] which is not a file: The mirror file will be deleted.");
					// A file replaced by a directory is deleted, then the whole directory tree is
					// queued as new folders and files.
					workList.putDeleteFile(filePath);
					putDirectoryResourceToWorkList(workList, folder.getPathName(), session);
				}
			}
			else { // no matching resource
				// Also reached for a file whose name matches the exclusion pattern, because
				// excluded names never enter childResourceNames.
				workList.putDeleteFile(filePath);
			}

			childResourceNames.remove(fileName);
		}
		
		// retrieve the set of entries
		Map result = getEntries(folder.getId(), Collections.emptyMap());
		List<Map> childEntries = (List) result.get("search_entries");
		Set<Long> childEntryIds = new HashSet<Long>();

		childEntries.size();
		
		for (Iterator iter = childEntries.iterator(); iter.hasNext(); ) {
			Map searchEntry = (Map) iter.next();
			String docId = (String) searchEntry.get("_docId");
			
			try {
				Long id = Long.valueOf(docId);
				childEntryIds.add(id);
			}
			catch (Exception ignore) {
			}
		}
		
		// discard all child entry ids registered for this folder by the file module
		childEntryIds.removeAll(fileNamesToEntryIds.values());
		
		// Example: entries {5, 7, 9} with file-mapped ids {5, 9} leave {7}, so only entry 7 is
		// queued for deletion.
		for (Long id : childEntryIds) {
			workList.putDeleteEntry(folder.getId(), id);
		}
		
		// at this point, childResourceNames should contain only those that are no-match to any existing child folder, file or entry
		for (String childName : childResourceNames.keySet()) {
			session.setPath(resourcePath, childName);
			
			// The resource was listed earlier but is gone now, so it is skipped rather than
			// failing the walk.
			if (!session.exists()) // resource disappeared
				logger.warn("The resource [" + session.toString() + "] is not found: Skipping this resource.");
			else if (session.isDirectory())
				putDirectoryResourceToWorkList(workList, folder.getPathName(), session);
			else // to add as a new mirrored file 
				workList.putAddFile(LibraryPathUtil.getPath(folder.getPathName(), childName), session.getPath(), lastModifiedSecondAdjusted(session));
		}
		
		// Returns the session to the path this call started on.
		session.setPath(resourcePath);
	}
	
	/**
	 * Queues the directory first and then each descendant depth-first, so processing creates a
	 * parent folder before its contents. Names listed here pass no exclusion check, unlike
	 * getChildNames. The session is left on the last child visited, and every caller sets an
	 * explicit path before its next use.
	 */
	private void putDirectoryResourceToWorkList(WorkList workList, String parentFolderPath, ResourceSession session)
			throws IllegalStateException, IllegalArgumentException, IOException {
		
		String folderPath = LibraryPathUtil.getPath(parentFolderPath, session.getName());
		
		workList.putAddDirectory(folderPath, session.getPath());
		
		String dirResourcePath = session.getPath();
		String[] names = session.listNames();
		
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				session.setPath(dirResourcePath, names[i]);
				
				if (session.isDirectory())
					putDirectoryResourceToWorkList(workList, folderPath, session);
				else
					workList.putAddFile(LibraryPathUtil.getPath(folderPath, names[i]), session.getPath(), lastModifiedSecondAdjusted(session));
			}
		}
	}

	/**
	 * Maps each name to itself so callers can use it as a removable set. A null listing gives an
	 * empty map.
	 */
	private Map<String, String> getChildNames(ResourceSession session) throws FIException, UncheckedIOException {
		
		String[] childNames = session.listNames();
		Map<String, String> map = new HashMap<String, String>();
		
		if (childNames != null) {	
			for (int i = 0; i < childNames.length; i++) {
				// find() is used instead of matches(), so the pattern's own ^ and $ anchors decide
				// whether a whole name or part of it must match.
				if (exclusionPattern == null || !exclusionPattern.matcher(childNames[i]).find())
					map.put(childNames[i], childNames[i]);
			}
		}

		return map;
	}

	/**
	 * Replays items in the order they were queued, using a session with no starting path. A
	 * ConfigurationException stops the run and is rethrown. Any other exception is counted and the
	 * loop moves on. The counts are logged and the list closed in finally, even when the run is
	 * aborted.
	 */
	private void processWorkList(String driverName, String workId, Folder folder, StatusTicket statusTicket)
			throws NumberFormatException, IllegalStateException, IllegalArgumentException, IOException {
		
		ResourceSession session = getResourceDriverManager().getSession(driverName);
		
		try {
			WorkList workList = WorkList.openWorkList(workId);
			
			int successCount = 0;
			int failCount = 0;

			try {
				WorkItem workItem = null;
				
				while (true) {
					try {
						// An item that cannot be read is logged and reading continues with the
						// next call.
						workItem = workList.nextItem();
					}
					catch (IllegalArgumentException e) {
						logger.error(e.toString());
						continue;
					}

					if (workItem == null)
						break;
					
					try {
						processWorkItem(session, workList, workItem, statusTicket);
						
						// Index changes are applied after each successful item. They are not
						// applied after an item that threw.
						IndexSynchronizationManager.applyChanges();
						
						++successCount;
					}
					catch (ConfigurationException e) {
						logger.error("Failed to process work item [" + workItem.toString() + "] due to a configuration error: Fix this problem first and retry it.");
						++failCount;
						// A configuration error would make every remaining item fail too, so the
						// whole run is aborted.
						throw e;
					}
					catch (Exception e) {
						logger.error("Failed to process work item [" + workItem.toString() + "]: " + e.toString());
						++failCount;
					}
				}
			}
			finally {				
				if (infoEnabled)
					logger.info("Processed work list with id=[" + workId + "] for mirrored folder [" + folder.getPathName() + "] (id=" + folder.getId() + "): success=" + successCount + " fail=" + failCount);

				workList.close();
			}
		}
		finally {
			session.close();
		}
	}

	/**
	 * Dispatches on the item type. Each branch updates the status ticket and profiles its step. An
	 * unknown type is logged and treated as done, so it counts as a success.
	 */
	private void processWorkItem(ResourceSession session, WorkList workList, WorkItem workItem, StatusTicket statusTicket) throws Exception {		
		switch (workItem.getType()) {
		case WorkList.ADD_DIRECTORY:
		{
			String libraryPath = workItem.getLibraryPath();
			
			// An earlier failed folder addition blocks items under it. Because directories are
			// queued before their contents, children of a failed folder fail fast here.
			if (workList.isAffectedByFailedToAddFolders(libraryPath))
				throw new FIException("fi.error.cannot.add.folder.ancester", libraryPath);
			
			try {
				SimpleProfiler.start("synchMirroredFolder.addDirectory");
				
				if (statusTicket != null)
					statusTicket.setStatus("Adding folder: " + libraryPath);
				
				addDirectory(session, workItem);
				
				SimpleProfiler.stop("synchMirroredFolder.addDirectory");
			}
			catch (RuntimeException e) {
				// The failure is recorded before rethrowing so later descendants of this path are
				// rejected.
				workList.addFailedToAddFolder(libraryPath);
				throw e;
			}
			break;
		}
		case WorkList.ADD_FILE:
		{
			String libraryPath = workItem.getLibraryPath();
			
			if (workList.isAffectedByFailedToAddFolders(libraryPath))
				throw new FIException("fi.error.cannot.add.folder.ancester", libraryPath);

			SimpleProfiler.start("synchMirroredFolder.addFile");
			
			if (statusTicket != null)
				statusTicket.setStatus("Adding file: " + libraryPath);
			
			addFile(session, workItem);
			
			SimpleProfiler.stop("synchMirroredFolder.addFile");
			break;
		}
		case WorkList.MODIFY_FILE:
			SimpleProfiler.start("synchMirroredFolder.modifyFile");

			if (statusTicket != null)
				statusTicket.setStatus("Modifying file: " + workItem.getLibraryPath());
			
			modifyFile(session, workItem);
			
			SimpleProfiler.stop("synchMirroredFolder.modifyFile");
			break;
		case WorkList.DELETE_DIRECTORY:
			SimpleProfiler.start("synchMirroredFolder.deleteDirectory");

			if (statusTicket != null)
				statusTicket.setStatus("Deleting folder: " + workItem.getLibraryPath());

			deleteDirectory(workItem);
			
			SimpleProfiler.stop("synchMirroredFolder.deleteDirectory");
			break;
		case WorkList.DELETE_FILE:
			SimpleProfiler.start("synchMirroredFolder.deleteFile");

			if (statusTicket != null)
				statusTicket.setStatus("Deleting file: " + workItem.getLibraryPath());

			deleteFile(workItem);
			
			SimpleProfiler.stop("synchMirroredFolder.deleteFile");
			break;
		case WorkList.DELETE_ENTRY:
			SimpleProfiler.start("synchMirroredFolder.deleteEntry");

			if (statusTicket != null)
				statusTicket.setStatus("Deleting entry: " + workItem.getEntryId());
			
			deleteEntry(workItem);
			
			SimpleProfiler.stop("synchMirroredFolder.deleteEntry");
			break;
		default:
			logger.error("Unrecognized work item type " + workItem.getType() + ". Ignoring the item");
			break;
		}
	}

	/**
	 * The parent is found by library path and must be a folder or a workspace. The new folder's
	 * resource path is built from the parent's resource path plus the folder name, not taken from
	 * the work item.
	 */
	private void addDirectory(ResourceSession session, WorkItem workItem)
			throws AccessControlException, ConfigurationException,
			WriteFilesException, WriteEntryDataException {

		String libraryPath = workItem.getLibraryPath();
		String parentBinderPath = LibraryPathUtil.getParentBinderPath(libraryPath);
		Binder parentBinder = getBinderModule().getBinderByPathName(parentBinderPath);
		
		if (parentBinder == null) {
			throw new FIException("fi.error.parent.binder.doesnot.exist", parentBinderPath);
		}
		
		EntityType parentType = parentBinder.getEntityType();
		
		if (parentType != EntityType.folder && parentType != EntityType.workspace)		
			throw new FIException("fi.error.parent.binder.isnot.binder", parentBinder);

		String folderName = LibraryPathUtil.getName(libraryPath);
		String resourcePath = session.setPath(parentBinder.getResourcePath(), folderName).getPath();
		
		Long id = FolderUtils.createMirroredFolder(parentBinder, folderName, session.getDriver().getName(), resourcePath, false).getId();

		if (infoEnabled)
			logger.info("Added mirrored folder [" + libraryPath + "] (id=" + id + ")");
	}

	/**
	 * The parent must be a mirrored folder. The file's content is read from the item's resource
	 * path, and its modification date comes from the item, or is null when the item has none. A
	 * failure to close the stream is only logged, so it never hides the outcome of creating the
	 * entry.
	 */
	private void addFile(ResourceSession session, WorkItem workItem) throws AccessControlException, ConfigurationException, WriteFilesException, WriteEntryDataException {
		String libraryPath = workItem.getLibraryPath();
		String parentBinderPath = LibraryPathUtil.getParentBinderPath(libraryPath);
		Binder parentBinder = getBinderModule().getBinderByPathName(parentBinderPath);
		
		if (parentBinder == null)
			throw new FIException("fi.error.parent.binder.doesnot.exist", parentBinderPath);
		
		if (!FolderUtils.isMirroredFolder(parentBinder))
			throw new FIException("fi.error.parent.binder.isnot.mirrored.folder", parentBinder);

		String fileName = LibraryPathUtil.getName(libraryPath);
		Date modDate = null;
		Long lastModified = workItem.getLastModified();
		
		if (lastModified != null)
			modDate = new Date(lastModified.longValue());
		
		session.setPath(workItem.getResourcePath());
		
		InputStream content = session.readFile();
		Long id = null;
		
		try {
			id = FolderUtils.createLibraryEntry((Folder) parentBinder, fileName, content, modDate, false).getId();
		}
		finally {
			try {
				content.close();
			}
			catch (IOException e) {
				logger.error(e);
			}
		}
		
		if (id != null) {
			if (infoEnabled)
				logger.info("Added mirrored file [" + libraryPath + "] (entry id=" + id + ")");
			
			// evict the new entry from the session cache
			FolderEntry entry = (FolderEntry) getCoreDao().load(FolderEntry.class, id);
			getCoreDao().evict(entry);
		}
	}
	
	/**
	 * Applies the same parent checks as addFile and also requires an existing entry with this file
	 * name. The content and date are then replaced from the resource.
	 */
	private void modifyFile(ResourceSession session, WorkItem workItem) throws AccessControlException, ConfigurationException, WriteFilesException, WriteEntryDataException {
		String libraryPath = workItem.getLibraryPath();
		String parentBinderPath = LibraryPathUtil.getParentBinderPath(libraryPath);
		Binder parentBinder = getBinderModule().getBinderByPathName(parentBinderPath);
		
		if (parentBinder == null)
			throw new FIException("fi.error.parent.binder.doesnot.exist", parentBinderPath);
		
		if (!FolderUtils.isMirroredFolder(parentBinder))
			throw new FIException("fi.error.parent.binder.isnot.mirrored.folder", parentBinder);

		String fileName = LibraryPathUtil.getName(libraryPath);
		FolderEntry entry = getLibraryFolderEntryByFileName((Folder) parentBinder, fileName);
		
		if (entry == null)
			throw new FIException("fi.error.file.doesnot.exist", libraryPath);
		
		Date modDate = null;
		Long lastModified = workItem.getLastModified();
		
		if (lastModified != null)
			modDate = new Date(lastModified.longValue());

		session.setPath(workItem.getResourcePath());

		InputStream content = session.readFile();
	
		try {
			FolderUtils.modifyLibraryEntry(entry, fileName, content, modDate, false);
		}
		finally {
			try {
				content.close();
			}
			catch (IOException e) {
				logger.error(e);
			}
		}
		
		if (infoEnabled)
			logger.info("Modified mirrored file [" + libraryPath + "]");

		// evict the modified entry from the session cache
		getCoreDao().evict(entry);
	}
	
	/**
	 * The binder is resolved through LibraryPathUtil rather than the binder module, and it must be
	 * a mirrored folder before it is deleted.
	 */
	private void deleteDirectory(WorkItem workItem) {
		String libraryPath = workItem.getLibraryPath();
		Binder binder = LibraryPathUtil.getBinder(libraryPath);
		
		if (binder == null) {
			throw new FIException("fi.error.binder.to.delete.doesnot.exist", libraryPath);
		}
		
		if (!FolderUtils.isMirroredFolder(binder))
			throw new FIException("fi.error.binder.to.delete.isnot.mirrored.folder", libraryPath);

		FolderUtils.deleteMirroredFolder((Folder) binder, false);
		
		if (infoEnabled)
			logger.info("Deleted mirrored folder [" + libraryPath + "] (id=" + binder.getId() + ")");
	}
	
	/**
	 * The entry is looked up by file name in the mirrored parent, and a missing entry raises
	 * FIException instead of being ignored.
	 */
	private void deleteFile(WorkItem workItem) {
		String libraryPath = workItem.getLibraryPath();
		String parentBinderPath = LibraryPathUtil.getParentBinderPath(libraryPath);
		Binder parentBinder = getBinderModule().getBinderByPathName(parentBinderPath);
		
		if (parentBinder == null)
			throw new FIException("fi.error.parent.binder.doesnot.exist", parentBinderPath);
		
		if (!FolderUtils.isMirroredFolder(parentBinder))
			throw new FIException("fi.error.parent.binder.isnot.mirrored.folder", parentBinder);

		String fileName = LibraryPathUtil.getName(libraryPath);
		FolderEntry entry = getLibraryFolderEntryByFileName((Folder) parentBinder, fileName);
		
		if (entry == null)
			throw new FIException("fi.error.file.doesnot.exist", libraryPath);
		
		FolderUtils.deleteMirroredEntry((Folder) parentBinder, entry, false);
		
		if (infoEnabled)
			logger.info("Deleted mirrored file [" + libraryPath + "] (entry id=" + entry.getId() + ")");
	}
	
	/**
	 * Uses the folder and entry ids captured in the build pass, with no lookup or mirroring check
	 * here.
	 */
	private void deleteEntry(WorkItem workItem) {
		Long folderId = workItem.getFolderId();
		Long entryId = workItem.getEntryId();
		
		FolderUtils.deleteMirroredEntry(folderId, entryId, false);
		
		if (infoEnabled)
			logger.info("Deleted entry " + entryId + " from folder " + folderId);
	}
	
	private long lastModifiedSecondAdjusted(ResourceSession session) {
		// Integer division drops milliseconds, so 1 234 567 becomes 1 234 000.
		return session.lastModified() / 1000 * 1000;
	}
}
