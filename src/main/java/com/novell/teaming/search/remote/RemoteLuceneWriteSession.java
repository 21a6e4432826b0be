/*
 * Forwards index write operations (add, delete, mixed add/delete, optimize, clear) to a remote
 * index object over RMI, each one against the index name that init stored. Every operation follows
 * the same pattern: start a SimpleProfiler section, record a nanosecond start time, make the
 * remote call, stop the profiler, and hand the start time to endWrite. A RemoteException from any
 * call is rethrown wrapped in a LuceneException. The constructor must finish init before any write
 * method runs, because every call reads the index and indexName it sets.
 */
package com.novell.teaming.search.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.Term;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.LuceneWriteSession;
import org.kablink.teaming.util.SimpleProfiler;

public class RemoteLuceneWriteSession extends RemoteLuceneSession implements LuceneWriteSession {

	private static Log logger = LogFactory.getLog(RemoteLuceneWriteSession.class);
    
    public RemoteLuceneWriteSession(String indexName, String indexHost, String rmiPort) throws LuceneException {
        SimpleProfiler.start("RemoteLuceneWriteSession.constructor()");
        long begin=System.nanoTime();
        // init has to complete here because every write method below dereferences index and passes
        // indexName.
        init(indexName, indexHost, rmiPort);
        SimpleProfiler.stop("RemoteLuceneWriteSession.constructor()");
        if (logger.isTraceEnabled()) {
        	// Dividing nanoseconds by 1000000d gives fractional milliseconds, so 2,500,000 ns logs
        	// as 2.5 ms.
        	logger.trace((System.nanoTime()-begin)/1000000d + " ms, constructor");
        }
    }
    
    @Override
    public void addDocuments(ArrayList docs) throws LuceneException {
        SimpleProfiler.start("RemoteLuceneWriteSession.addDocuments()");
        long begin=System.nanoTime();
        try {
            index.addDocuments(indexName, docs);

            SimpleProfiler.stop("RemoteLuceneWriteSession.addDocuments()");
            // The profiler stop and endWrite run only when the remote call returns normally; on a
            // RemoteException control goes straight to the catch.
            endWrite(logger, begin, "addDocuments");
       } catch (RemoteException re) {
           throw new LuceneException(re);
       }
    }

    @Override
    public void deleteDocuments(Term term) throws LuceneException {
        SimpleProfiler.start("RemoteLuceneWriteSession.deleteDocuments()");
        long begin=System.nanoTime();
        try {
            index.deleteDocuments(indexName, term);
	        SimpleProfiler.stop("RemoteLuceneWriteSession.deleteDocuments()");
            endWrite(logger, begin, "deleteDocuments");
        } catch (RemoteException re) {
            throw new LuceneException(re);
        }
    }

    @Override
    public void addDeleteDocuments(ArrayList docsToAddOrDelete) throws LuceneException {
        SimpleProfiler.start("RemoteLuceneWriteSession.addDeleteDocuments()");
        long begin=System.nanoTime();
        try {
            index.addDeleteDocuments(indexName, docsToAddOrDelete);
	        SimpleProfiler.stop("RemoteLuceneWriteSession.addDeleteDocuments()");
            endWrite(logger, begin, "addDeleteDocuments");
       } catch (RemoteException re) {
           throw new LuceneException(re);
       }
    }

    @Override
    public void optimize() {
        SimpleProfiler.start("RemoteLuceneWriteSession.optimize()");
        long begin=System.nanoTime();
        try {
            index.optimize(indexName);
	        SimpleProfiler.stop("RemoteLuceneWriteSession.optimize()");
            endWrite(logger, begin, "optimize");
       } catch (RemoteException re) {
           throw new LuceneException(re);
       }
    }

    @Override
    public void clearIndex() throws LuceneException {
    	SimpleProfiler.start("RemoteLuceneWriteSession.clearIndex()");
        long begin=System.nanoTime();
        try {
           index.clearIndex(indexName);
           SimpleProfiler.stop("RemoteLuceneWriteSession.clearIndex()");
           endWrite(logger, begin, "clearIndex");
       } catch (RemoteException re) {
           throw new LuceneException(re);
       }
    }

}
