// Stand-in for the host application's LuceneSessionFactory (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import java.util.Map;

import org.kablink.teaming.lucene.LuceneException;

/**
 * Opens sessions on the index of the current zone (SearchUtils.getIndexName()).
 */
public interface LuceneSessionFactory {

	LuceneReadSession openReadSession() throws LuceneException;

	/** nodeNames: the nodes to write to, or null for every node. */
	LuceneWriteSession openWriteSession(String[] nodeNames) throws LuceneException;

	/** Labels and values to show about this factory. */
	Map<String, String> getDisplayProperties();
}
