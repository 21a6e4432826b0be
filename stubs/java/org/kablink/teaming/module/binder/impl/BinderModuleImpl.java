// Stand-in for the host application's binder module (not in this repository): only the members this project uses.
package org.kablink.teaming.module.binder.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.domain.Attachment;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.FileAttachment;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.domain.NoBinderByTheIdException;
import org.kablink.teaming.domain.VersionAttachment;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.binder.processor.BinderProcessor;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.module.impl.ProcessorManager;
import org.kablink.teaming.relevance.util.RelevanceUtils;
import org.kablink.util.search.Criteria;
import org.kablink.util.search.Restrictions;

public class BinderModuleImpl extends CommonDependencyInjection implements BinderModule {

	/** The binder, not deleted, with that path name, or null. */
	public Binder getBinderByPathName(String pathName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pathName", pathName);
		List binders = getCoreDao().loadObjects("from org.kablink.teaming.domain.Binder b where b.pathName=:pathName and b.deleted=false", params, 1);
		return binders.isEmpty() ? null : (Binder) binders.get(0);
	}

	/**
	 * Searches the current zone's folder entries and their files, as the index holds them: an "entry"
	 * document per entry and an "attachment" document per current file, each a map of _docType, _docId
	 * (the entry's id), _binderId and _entityType; an attachment's also has _fileID and _allText (its file
	 * name and searchable relevance UUID). A restriction holds when the field has one of its values; on
	 * _allText, when one of them is a word of the text.
	 */
	public Map executeSearchQuery(Criteria crit, Integer offset, Integer maxResults, boolean includeDeleted) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", RequestContextHolder.getRequestContext().getZoneId());
		List<FolderEntry> entries = getCoreDao().loadObjects("from org.kablink.teaming.domain.FolderEntry e " +
				"where e.parentFolder.zoneId=:zoneId order by e.id", params, 0);
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (FolderEntry entry : entries) {
			if (entry.isDeleted() && !includeDeleted)
				continue;
			addIfMatches(crit, searchDoc(entry, "entry"), hits);
			for (Attachment att : entry.getAttachments()) {
				if (!(att instanceof FileAttachment) || att instanceof VersionAttachment)
					continue;
				Map<String, String> doc = searchDoc(entry, "attachment");
				doc.put("_fileID", att.getId());
				String uuid = att.getRelevanceUUID();
				doc.put("_allText", ((FileAttachment) att).getFileItem().getName() + (uuid == null ? "" : " " + RelevanceUtils.getSearchableUUID(uuid)));
				addIfMatches(crit, doc, hits);
			}
		}
		Map result = new HashMap();
		result.put("search_entries", new ArrayList<Map<String, String>>(
				hits.subList(Math.min(offset, hits.size()), Math.min(offset + maxResults, hits.size()))));
		return result;
	}

	private static Map<String, String> searchDoc(FolderEntry entry, String docType) {
		Map<String, String> doc = new HashMap<String, String>();
		doc.put("_docType", docType);
		doc.put("_docId", entry.getId().toString());
		doc.put("_binderId", entry.getParentFolder().getId().toString());
		doc.put("_entityType", entry.getEntityType().name());
		return doc;
	}

	private static void addIfMatches(Criteria crit, Map<String, String> doc, List<Map<String, String>> hits) {
		for (Restrictions.In restriction : crit.getRestrictions()) {
			String value = doc.get(restriction.getFieldName());
			if (value == null)
				return;
			boolean allText = "_allText".equals(restriction.getFieldName());
			List<String> words = allText ? Arrays.asList(value.toLowerCase().split("[^\\p{Alnum}]+")) : Collections.singletonList(value);
			boolean found = false;
			for (String v : restriction.getValues())
				found |= words.contains(allText ? v.toLowerCase() : v);
			if (!found)
				return;
		}
		hits.add(doc);
	}

	private ProcessorManager processorManager;

	public void setProcessorManager(ProcessorManager processorManager) {
		this.processorManager = processorManager;
	}

	/** Through the binder's core processor. */
	public void deleteBinder(Long binderId) {
		Binder binder = (Binder) getCoreDao().load(Binder.class, binderId);
		if (binder == null)
			throw new NoBinderByTheIdException(binderId);
		BinderProcessor processor = (BinderProcessor) processorManager.getProcessor(binder, binder.getProcessorKey("processorKey_binderCoreProcessor"));
		processor.deleteBinder(binder, true, null);
	}
}
