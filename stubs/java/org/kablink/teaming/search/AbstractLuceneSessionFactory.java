// Stand-in for the host application's AbstractLuceneSessionFactory (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import org.kablink.teaming.lucene.LuceneException;

/**
 * A factory over a single index service: the sessions are opened on the current zone's index name.
 */
public abstract class AbstractLuceneSessionFactory implements LuceneSessionFactory {

	public abstract LuceneReadSession openReadSession(String indexName) throws LuceneException;

	public abstract LuceneWriteSession openWriteSession(String indexName) throws LuceneException;

	public LuceneReadSession openReadSession() throws LuceneException {
		return openReadSession(SearchUtils.getIndexName());
	}

	/** A single service has no nodes to choose from, so nodeNames is not used. */
	public LuceneWriteSession openWriteSession(String[] nodeNames) throws LuceneException {
		return openWriteSession(SearchUtils.getIndexName());
	}
}
