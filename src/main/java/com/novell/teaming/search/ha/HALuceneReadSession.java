/*
 * Opens a read session on one index node chosen by a Selector, retrying other nodes while opening
 * fails and throwing LuceneException once no untried node remains. After construction, every read
 * delegates to that one node's session with no further failover, and timing and result counts are
 * logged through endRead from AbstractLuceneSession.
 */
package com.novell.teaming.search.ha;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.kablink.teaming.lucene.Hits;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.AbstractLuceneSession;
import org.kablink.teaming.search.LuceneReadSession;

/**
 * High availability Lucene read session.
 * 
 * Read requests are directed to one of the available index nodes. 
 * If a failure to open an internal read session occurs, a different index 
 * node is selected and its session is tried to be opened. When no further 
 * node can be selected, an exception is thrown.
 * 
 * No index nodes synching is performed. 
 */
public class HALuceneReadSession extends AbstractLuceneSession implements LuceneReadSession {
	private static Log logger = LogFactory.getLog(HALuceneReadSession.class);
	private LuceneReadSession session;
	
	public HALuceneReadSession(Selector selector) throws LuceneException {
		long begin = System.nanoTime();

		// A null tried set asks the selector for its first choice with nothing excluded.
		HALuceneNode node = selector.selectForRead(null);
		if (node == null)
			throw new LuceneException("No available node for read");

		if (logger.isDebugEnabled()) {
			logger.debug("Selected node "+node.getName());
		}
		
		// Names are the lower-case node names; the set is passed to the selector on each retry and
		// detects repeats.
		HashSet<String> tried = new HashSet<String>();
		tried.add(node.getName());

		// The loop ends only on a successful open or by throwing. With nodes A and B: A fails, B
		// is selected and added, B fails, and the selector returns null or A, so the constructor
		// throws.
		for(;;) {
			try {
				this.session = node.openReadSession(); // Try opening a session
				// Session is open
				break;
			}
			catch (RuntimeException e) {
				logger.warn(e.toString());
				node = selector.selectForRead(tried);
				if (node == null)
					throw new LuceneException("No available node to select for read");
				// add returns false when the selector hands back a node already tried, which stops
				// the retries.
				if (!tried.add(node.getName()))
					throw new LuceneException("No more available node for read");
				if (logger.isDebugEnabled())
					logger.debug("Another selected node "+node.getName());
			}
		}
		
		if (logger.isTraceEnabled()) {
			long end = System.nanoTime();
			// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5 ms.
			double time = (end - begin)/1E06;		
			logger.trace(time+" ms, constructor");
		}
	}

	public ArrayList getSortedTitles(Query query, String sortTitleFieldName, String start, String end, int skipsize) throws LuceneException {
		long begin = System.nanoTime();
		// Errors from the chosen node propagate unchanged; no other node is tried here.
		ArrayList result = session.getSortedTitles(query, sortTitleFieldName, start, end, skipsize);
		endRead(logger, begin, "getSortedTitles", query, result.size());
		return result;
	}

	public ArrayList getTags(Query query, String tag, String type) throws LuceneException {
		long begin = System.nanoTime();
		ArrayList result = session.getTags(query, tag, type);
		endRead(logger, begin, "getTags", query, result.size());
		return result;
	}

	public ArrayList getTagsWithFrequency(Query query, String tag, String type) throws LuceneException {
		long begin = System.nanoTime();
		ArrayList result = session.getTagsWithFrequency(query, tag, type);
		endRead(logger, begin, "getTagsWithFrequency", query, result.size());
		return result;
	}

	public Hits search(Query query) throws LuceneException {
		long begin = System.nanoTime();
		Hits result = session.search(query);
		// For searches, the count logged is Hits.length().
		endRead(logger, begin, "search(Query)", query, result.length());
		return result;
	}

	public Hits search(Query query, int offset, int size) throws LuceneException {
		long begin = System.nanoTime();
		Hits result = session.search(query, offset, size);
		endRead(logger, begin, "search(Query,int,int)", query, result.length());
		return result;
	}

	public Hits search(Query query, Sort sort) throws LuceneException {
		long begin = System.nanoTime();
		Hits result = session.search(query, sort);
		endRead(logger, begin, "search(Query,Sort)", query, result.length());
		return result;
	}

	public Hits search(Query query, Sort sort, int offset, int size) throws LuceneException {
		long begin = System.nanoTime();
		Hits result = session.search(query, sort, offset, size);
		endRead(logger, begin, "search(Query,Sort,int,int)", query, result.length());
		return result;
	}

	public void close() throws LuceneException {
		long begin = System.nanoTime();
		// Closes only the selected node's session; the close time is logged at trace level.
		session.close();

		if (logger.isTraceEnabled()) {
			long end = System.nanoTime();
			double time = (end - begin)/1E06;		
			logger.trace(time+" ms, close");
		}
	}	
}
