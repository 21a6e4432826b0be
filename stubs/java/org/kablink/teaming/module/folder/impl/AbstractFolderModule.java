// Stand-in for the host application's AbstractFolderModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.folder.impl;

import java.io.IOException;
import java.io.InputStream;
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
import org.kablink.teaming.domain.Definition;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.FileItem;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.domain.NoFolderByTheIdException;
import org.kablink.teaming.domain.User;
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
import org.springframework.web.multipart.MultipartFile;

public abstract class AbstractFolderModule implements FolderModule, AbstractFolderModuleMBean {

	private static final String FILE_SYNC_AGENT_INTERNALID = "402883b90d0de1f3010d0df5582b001e";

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

	/** Folder operations are left to the zone's administrators and its file sync agent (which runs full syncs). */
	protected void checkAccess(Folder folder, FolderOperation operation) throws AccessControlException {
		// The folder and operation arguments are ignored in this stub, so the check rests only on
		// who the user is; the host application's checkAccess checks the operation against the
		// folder's access controls.
		User user = RequestContextHolder.getRequestContext().getUser();
		if (!user.isSuper() && !FILE_SYNC_AGENT_INTERNALID.equals(user.getInternalId()))
			throw new AccessControlException();
	}

	public Folder getFolder(Long folderId) {
		return loadFolder(folderId);
	}

	public FolderEntry getEntry(Long folderId, Long entryId) {
		// In this stub the folderId argument is ignored and no access check is made; the host
		// application's getEntry loads the entry through its folder and checks the caller's right
		// to read it.
		return (FolderEntry) getCoreDao().load(FolderEntry.class, entryId);
	}

	/** The folder's entries as search results, in the map's "search_entries" list. */
	public Map getEntries(Long folderId, Map options) {
		// In this stub the options map is ignored, so paging and sorting options have no effect
		// and the result is always at most MAX_ENTRIES hits from the first; the host application's
		// getEntries takes these from the options.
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

	/** A new entry of that definition in the folder, titled by the input's "title", with the uploaded files (MultipartFile values). */
	public FolderEntry addEntry(Long folderId, String definitionId, InputDataAccessor inputData, Map fileItems, Map options)
			throws WriteFilesException, WriteEntryDataException {
		return addEntry(loadFolder(folderId), null, definitionId, inputData, fileItems);
	}

	/** Like addEntry, as a reply to the parent entry. */
	public FolderEntry addReply(Long folderId, Long parentId, String definitionId, InputDataAccessor inputData, Map fileItems, Map options)
			throws WriteFilesException, WriteEntryDataException {
		return addEntry(loadFolder(folderId), getEntry(folderId, parentId), definitionId, inputData, fileItems);
	}

	/** Adds the uploaded files to the entry's attachments; attachments are neither deleted nor renamed, nor input values applied. */
	public void modifyEntry(Long folderId, Long entryId, InputDataAccessor inputData, Map fileItems,
			Collection deleteAttachments, Map fileRenamesTo, Map options) throws WriteFilesException, WriteEntryDataException {
		attachFiles(loadFolder(folderId), getEntry(folderId, entryId), fileItems);
	}

	private FolderEntry addEntry(Folder folder, FolderEntry parent, String definitionId, InputDataAccessor inputData, Map fileItems)
			throws WriteFilesException {
		FolderEntry entry = new FolderEntry();
		entry.setParentFolder(folder);
		entry.setParentEntry(parent);
		entry.setZoneId(folder.getZoneId());
		entry.setEntryDef((Definition) getCoreDao().load(Definition.class, definitionId));
		entry.setTitle(inputData.getSingleValue("title"));
		getCoreDao().save(entry);
		attachFiles(folder, entry, fileItems);
		return entry;
	}

	private void attachFiles(Folder folder, FolderEntry entry, Map fileItems) throws WriteFilesException {
		for (Object item : fileItems.values()) {
			MultipartFile file = (MultipartFile) item;
			FileAttachment fa = new FileAttachment();
			fa.setFileItem(new FileItem(file.getOriginalFilename()));
			entry.addAttachment(fa);
			try (InputStream content = file.getInputStream()) {
				getFileModule().writeFile(folder, entry, fa, content);
			} catch (IOException e) {
				throw new WriteFilesException("Cannot store " + file.getOriginalFilename(), e);
			}
			getCoreDao().save(fa);
		}
	}

	/** A full synchronization of a net folder: here the folder's synchronization (dirOnly is not told apart). */
	public boolean fullSynchronize(Long folderId, Boolean dirOnly, StatusTicket statusTicket) throws FIException, UncheckedIOException {
		return synchronize(folderId, statusTicket);
	}

	/** Removes the current zone's folders marked deleted (the top-most of them), with their entries. */
	public void cleanupFolders() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", RequestContextHolder.getRequestContext().getZoneId());
		List<Long> folderIds = getCoreDao().loadObjects("select f.id from org.kablink.teaming.domain.Folder f left join f.parentBinder p " +
				"where f.zoneId=:zoneId and f.deleted=true and (p is null or p.deleted=false)", params, 0);
		for (Long folderId : folderIds)
			getBinderModule().deleteBinder(folderId);
	}
}
