// Stand-in for the host application's binder core processor (not in this repository): deletes binders.
package org.kablink.teaming.module.binder.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.module.binder.processor.BinderProcessor;
import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Deletes a binder with its sub-binders and entries, in one transaction (the caller's when there is
 * one). The profiles binder holds the zone's principals, which other rows point at until the zone
 * is taken apart: deleted under a parent it is only marked deleted (and the parent is kept, marked,
 * for it); deleted itself it goes with the zone's principals.
 */
public class BinderCoreProcessor extends CommonDependencyInjection implements BinderProcessor {

	private static final String PROFILES_INTERNALID = "402883b90d0de1f3010d0df5582b0005";

	private TransactionTemplate transactionTemplate;

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	public void deleteBinder(final Binder binder, boolean deleteMirroredSource, Map options) {
		transactionTemplate.execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				delete(binder);
				return null;
			}
		});
	}

	/** False when the binder is kept, marked deleted, for the profiles binder under it. */
	private boolean delete(Binder binder) {
		getCoreDao().update(binder);
		binder.setDeleted(true);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", binder.getId());
		boolean keep = false;
		List<Binder> children = getCoreDao().loadObjects("from org.kablink.teaming.domain.Binder b where b.parentBinder.id=:id order by b.id", params, 0);
		for (Binder child : children) {
			if (PROFILES_INTERNALID.equals(child.getInternalId())) {
				child.setDeleted(true);
				keep = true;
			} else {
				keep |= !delete(child);
			}
		}
		// Replies before the entries they answer.
		for (Object entry : getCoreDao().loadObjects("from org.kablink.teaming.domain.FolderEntry e where e.parentFolder.id=:id order by e.id desc", params, 0))
			getCoreDao().delete(entry);
		if (PROFILES_INTERNALID.equals(binder.getInternalId())) {
			params = new HashMap<String, Object>();
			params.put("zoneId", binder.getZoneId());
			for (Object principal : getCoreDao().loadObjects("from org.kablink.teaming.domain.Principal p where p.zoneId=:zoneId", params, 0))
				getCoreDao().delete(principal);
		}
		if (!keep)
			getCoreDao().delete(binder);
		return !keep;
	}
}
