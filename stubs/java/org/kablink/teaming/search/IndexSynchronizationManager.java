// Stand-in for the host application's IndexSynchronizationManager (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import java.util.ArrayList;

import org.kablink.teaming.util.SpringContextUtil;

/**
 * Index changes made by the calling thread are kept here and written to the index together
 * by applyChanges, through the "luceneSessionFactory" bean.
 */
public class IndexSynchronizationManager {

	private static final ThreadLocal<ArrayList<Object>> pending = new ThreadLocal<ArrayList<Object>>();
	private static final ThreadLocal<Boolean> forceSequential = new ThreadLocal<Boolean>();

	/** Writes the pending changes of this thread, in order, then forgets them. */
	public static void applyChanges() {
		ArrayList<Object> changes = pending.get();
		if (changes == null || changes.isEmpty())
			return;
		pending.remove();
		LuceneSessionFactory factory = (LuceneSessionFactory) SpringContextUtil.getBean("luceneSessionFactory");
		LuceneWriteSession session = factory.openWriteSession(null);
		try {
			session.addDeleteDocuments(changes);
		} finally {
			session.close();
		}
	}

	/** Whether writes to several index nodes must run one after the other on this thread. */
	public static boolean isForceSequential() {
		return Boolean.TRUE.equals(forceSequential.get());
	}
}
