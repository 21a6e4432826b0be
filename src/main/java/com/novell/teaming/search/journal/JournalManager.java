/*
 * Contract for recording index write operations per node and index name, and for later replaying
 * them in order through a Callback or discarding them.
 */
package com.novell.teaming.search.journal;

import com.novell.teaming.search.WriteUtil;

public interface JournalManager {
	
	void add(String nodeName, String indexName, WriteUtil.Operation operation, Object... operationArgs) throws JournalException;
	
	void apply(String nodeName, String indexName, Callback callback) throws JournalException;
	
	void discard(String nodeName, String indexName) throws JournalException;
	
	public interface Callback {
		
		/**
		 * Receives one recorded operation with its arguments; any exception it throws is logged
		 * and counted as a failure by apply.
		 */
		void apply(WriteUtil.Operation operation, Object[] operationArgs) throws Exception;
	}

}
