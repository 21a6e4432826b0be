// Stand-in for the host application's LuceneWriteSession (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import java.util.ArrayList;

import org.apache.lucene.index.Term;
import org.kablink.teaming.lucene.LuceneException;

public interface LuceneWriteSession {

	/** docs holds Lucene Documents. */
	void addDocuments(ArrayList docs) throws LuceneException;

	void deleteDocuments(Term term) throws LuceneException;

	/** In order, each element is a Document to add or a Term whose documents are deleted. */
	void addDeleteDocuments(ArrayList docsToAddOrDelete) throws LuceneException;

	void clearIndex() throws LuceneException;

	void optimize() throws LuceneException;

	void close() throws LuceneException;
}
