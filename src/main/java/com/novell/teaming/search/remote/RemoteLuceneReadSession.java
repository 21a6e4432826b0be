/*
 * Runs read queries against a remote index through the index object and indexName inherited from
 * RemoteLuceneSession, which the constructor sets up through init. Each method starts a
 * SimpleProfiler timer, calls the matching remote method, stops the timer and reports the elapsed
 * nanoseconds and result count through endRead. Any RemoteException is wrapped in a
 * LuceneException. The tag lookups also pass the current user's id and super-user flag, taken from
 * RequestContextHolder.
 */
package com.novell.teaming.search.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.lucene.Hits;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.LuceneReadSession;
import org.kablink.teaming.util.SimpleProfiler;

// Provides index search operations through the remote index interface.
public class RemoteLuceneReadSession extends RemoteLuceneSession implements LuceneReadSession {
	
	private static Log logger = LogFactory.getLog(RemoteLuceneReadSession.class);
    
	/**
	 * init receives the index name, host and port. Construction time is traced in milliseconds by
	 * dividing nanoseconds by 1e6, so 2,500,000 ns logs 2.5.
	 */
	public RemoteLuceneReadSession(String indexName, String indexHost, String rmiPort) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.constructor()");
		long begin = System.nanoTime();
        init(indexName, indexHost, rmiPort);
		SimpleProfiler.stop("RemoteLuceneReadSession.constructor()");
		if(logger.isTraceEnabled()) {
			logger.trace(((double)(System.nanoTime() - begin) / 1000000.0) + " ms, constructor");
		}
	}

	public Hits search(Query query) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.search(Query)");
		long begin = System.nanoTime();
		try {
			// The remote index searches the index named by indexName, which was set during
			// construction.
			Hits result = index.search(indexName, query);
			SimpleProfiler.stop("RemoteLuceneReadSession.search(Query)");
			endRead(logger, begin, "search(Query)", query, result.length());
			return result;
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}
	}

	/**
	 * offset and size are passed unchanged to the remote search.
	 */
	public Hits search(Query query, int offset, int size) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.search(Query,int,int)");
		long begin = System.nanoTime();
		try {
			Hits hits = index.search(indexName, query, offset, size);
			SimpleProfiler.stop("RemoteLuceneReadSession.search(Query,int,int)");
			endRead(logger, begin, "search(Query,int,int)", query, hits.length());
			return hits;
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}
	}

	/**
	 * The Sort is passed to the remote side together with the query.
	 */
	public Hits search(Query query, Sort sort) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.search(Query,Sort)");
		long begin = System.nanoTime();
		try {
			Hits hits = index.search(indexName, query, sort);
			SimpleProfiler.stop("RemoteLuceneReadSession.search(Query,Sort)");
			endRead(logger, begin, "search(Query,Sort)", query, hits.length());
			return hits;
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}
	}

	public Hits search(Query query, Sort sort, int offset, int size) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.search(Query,Sort,int,int)");
		long begin = System.nanoTime();
		try {
			Hits hits = index.search(indexName, query, sort, offset, size);
			SimpleProfiler.stop("RemoteLuceneReadSession.search(Query,Sort,int,int)");
			endRead(logger, begin, "search(Query,Sort,int,int)", query, hits
					.length());
			return hits;
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}
	}

	@Override	
	public ArrayList getTags(Query query, String tag, String type) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.getTags()");
		long begin = System.nanoTime();
		// This empty list is only a placeholder and is replaced by the remote result.
		ArrayList results = new ArrayList();
		// This needs a request context with a user present. The user's id and super-user flag are
		// passed to the remote call with the query.
		Long id = RequestContextHolder.getRequestContext().getUserId();
		boolean isSuper = RequestContextHolder.getRequestContext().getUser().isSuper();
		try {
			results = index.getTags(indexName, query, id, tag, type, isSuper);
			SimpleProfiler.stop("RemoteLuceneReadSession.getTags()");
			endRead(logger, begin, "getTags", query, results.size());
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}

		return results;	
	}
	
	@Override	
	public ArrayList getTagsWithFrequency(Query query, String tag, String type) throws LuceneException {
		SimpleProfiler.start("RemoteLuceneReadSession.getTagsWithFrequency()");
		long begin = System.nanoTime();
		ArrayList results = new ArrayList();
		// The same user id and super-user flag are passed to the remote call as in getTags.
		Long id = RequestContextHolder.getRequestContext().getUserId();
		boolean isSuper = RequestContextHolder.getRequestContext().getUser().isSuper();
		try {
			results = index.getTagsWithFrequency(indexName, query, id, tag, type, isSuper);
			SimpleProfiler.stop("RemoteLuceneReadSession.getTagsWithFrequency()");
			endRead(logger, begin, "getTagsWithFrequency", query, results.size());
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}
		return results;	
	}
	
	@Override	
	public ArrayList getSortedTitles(Query query, String sortTitleFieldName, 
							 String start, String end, int skipsize) 
	throws LuceneException 
	{
		SimpleProfiler.start("RemoteLuceneReadSession.getSortedTitles()");
		long begin = System.nanoTime();
		// The remote call returns one flat array of title strings.
		String[] normResults = null;  
		try {
			normResults = index.getSortedTitles(indexName, query, sortTitleFieldName, start, end, skipsize);
		} catch (RemoteException re) {
			throw new LuceneException(re);
		}
		// Group the flat title array into pairs; an unpaired last entry is dropped
		ArrayList resultTitles = new ArrayList();
		ArrayList titles = new ArrayList(Arrays.asList(normResults));
		Iterator iter = titles.iterator();
		// Worked example: ["a","b","c"] yields [["a","b"]]. The tuple made before the final break
		// is never added.
		for (;;) {
			ArrayList tuple = new ArrayList();
			if (!iter.hasNext()) {
				break;
			}
			tuple.add((String)iter.next());
			if (!iter.hasNext()) {
				break;
			}
			tuple.add((String)iter.next());
			resultTitles.add(tuple);
		}
		SimpleProfiler.stop("RemoteLuceneReadSession.getSortedTitles()");
		// The count reported is the number of pairs, not the number of titles.
		endRead(logger, begin, "getSortedTitles", query, resultTitles.size());
		return resultTitles;
	}

}
