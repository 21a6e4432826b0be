// Stand-in for the host application's LuceneReadSession (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import java.util.ArrayList;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.kablink.teaming.lucene.Hits;
import org.kablink.teaming.lucene.LuceneException;

public interface LuceneReadSession {

	Hits search(Query query) throws LuceneException;

	Hits search(Query query, int offset, int size) throws LuceneException;

	Hits search(Query query, Sort sort) throws LuceneException;

	Hits search(Query query, Sort sort, int offset, int size) throws LuceneException;

	ArrayList getTags(Query query, String tag, String type) throws LuceneException;

	ArrayList getTagsWithFrequency(Query query, String tag, String type) throws LuceneException;

	/** Pairs of titles: a list of two-element lists. */
	ArrayList getSortedTitles(Query query, String sortTitleFieldName, String start, String end, int skipsize) throws LuceneException;

	void close() throws LuceneException;
}
