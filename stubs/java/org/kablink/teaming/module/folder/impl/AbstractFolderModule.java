// Stand-in for the host application's AbstractFolderModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.folder.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.FolderDao;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.domain.NoFolderByTheIdException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.binder.impl.WriteEntryDataException;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.module.file.WriteFilesException;
import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.module.shared.InputDataAccessor;
import org.kablink.teaming.security.AccessControlException;
import org.kablink.teaming.util.StatusTicket;
import org.kablink.util.search.Criteria;
import org.kablink.util.search.Restrictions;

public abstract class AbstractFolderModule implements FolderModule, AbstractFolderModuleMBean {

	/** Most entries one getEntries call returns. */
	private static final int MAX_ENTRIES = 10000;

	protected Log logger = LogFactory.getLog(getClass());
	protected boolean debugEnabled = logger.isDebugEnabled();
	protected boolean infoEnabled = logger.isInfoEnabled();

	private CoreDao coreDao;
	private FolderDao folderDao;
	private BinderModule binderModule;
	private FileModule fileModule;
	private ResourceDriverManager resourceDriverManager;

	protected CoreDao getCoreDao() {
		return coreDao;
	}

	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	protected FolderDao getFolderDao() {
		return folderDao;
	}

	public void setFolderDao(FolderDao folderDao) {
		this.folderDao = folderDao;
	}

	protected BinderModule getBinderModule() {
		return binderModule;
	}

	public void setBinderModule(BinderModule binderModule) {
		this.binderModule = binderModule;
	}

	protected FileModule getFileModule() {
		return fileModule;
	}

	public void setFileModule(FileModule fileModule) {
		this.fileModule = fileModule;
	}

	protected ResourceDriverManager getResourceDriverManager() {
		return resourceDriverManager;
	}

	public void setResourceDriverManager(ResourceDriverManager resourceDriverManager) {
		this.resourceDriverManager = resourceDriverManager;
	}

	/** A deleted folder counts as missing. */
	protected Folder loadFolder(Long folderId) throws NoFolderByTheIdException {
		Folder folder = getFolderDao().loadFolder(folderId, null);
		if (folder.isDeleted())
			throw new NoFolderByTheIdException(folderId);
		return folder;
	}

	/** Folder operations are left to the zone's administrators. */
	protected void checkAccess(Folder folder, FolderOperation operation) throws AccessControlException {
		if (!RequestContextHolder.getRequestContext().getUser().isSuper())
			throw new AccessControlException();
	}

	public Folder getFolder(Long folderId) {
		return loadFolder(folderId);
	}

	public FolderEntry getEntry(Long folderId, Long entryId) {
		return (FolderEntry) getCoreDao().load(FolderEntry.class, entryId);
	}

	/** The folder's entries as search results, in the map's "search_entries" list. */
	public Map getEntries(Long folderId, Map options) {
		Criteria crit = new Criteria();
		crit.add(Restrictions.in("_docType", new String[] { "entry" }))
			.add(Restrictions.in("_binderId", new String[] { folderId.toString() }));
		return getBinderModule().executeSearchQuery(crit, Integer.valueOf(0), Integer.valueOf(MAX_ENTRIES), false);
	}

	protected FolderEntry getLibraryFolderEntryByFileName(Folder folder, String fileName) {
		Long entryId = getFileModule().getChildrenFileNames(folder).get(fileName);
		return (entryId == null) ? null : (FolderEntry) getCoreDao().load(FolderEntry.class, entryId);
	}

	/** The titles of the folder's subfolders that are not deleted. */
	protected Set<String> getSubfoldersTitles(Folder folder) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", folder.getId());
		List<String> titles = getCoreDao().loadObjects("select x.title from org.kablink.teaming.domain.Folder x " +
				"where x.parentBinder.id=:parentId and x.deleted=false", params, 0);
		return new HashSet<String>(titles);
	}

	public FolderEntry addEntry(Long folderId, String definitionId, InputDataAccessor inputData, Map fileItems, Map options)
			throws WriteFilesException, WriteEntryDataException {
		throw new UnsupportedOperationException("not yet");
	}

	public FolderEntry addReply(Long folderId, Long parentId, String definitionId, InputDataAccessor inputData, Map fileItems, Map options)
			throws WriteFilesException, WriteEntryDataException {
		throw new UnsupportedOperationException("not yet");
	}

	public void modifyEntry(Long folderId, Long entryId, InputDataAccessor inputData, Map fileItems,
			Collection deleteAttachments, Map fileRenamesTo, Map options) throws WriteFilesException, WriteEntryDataException {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean fullSynchronize(Long folderId, Boolean dirOnly, StatusTicket statusTicket) throws FIException, UncheckedIOException {
		throw new UnsupportedOperationException("not yet");
	}

	public void cleanupFolders() {
		throw new UnsupportedOperationException("not yet");
	}
}
