/*
 * Keeps recorded operations in memory as one first-in, first-out queue per node name, so the index
 * name never affects which queue is used. add appends to the queue, apply drains it and passes
 * each entry to the callback, and discard clears it. Queues are created on first use by
 * getNodeQueue and are never removed from the map. Entries exist only in this instance's map.
 */
package com.novell.teaming.search.journal.impl;

import com.novell.teaming.search.WriteUtil;
import com.novell.teaming.search.journal.JournalException;
import com.novell.teaming.search.journal.JournalManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InMemoryNonSharedJournalManager implements JournalManager {

	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Maps each node name to its queue of Pair entries; the index name plays no part in the key.
	 */
	private ConcurrentMap<String, ConcurrentLinkedQueue> nodes = new ConcurrentHashMap<String, ConcurrentLinkedQueue>();
	
	public InMemoryNonSharedJournalManager() {
	}
	
	@Override
	public void add(String nodeName, String indexName, WriteUtil.Operation operation, Object... operationArgs) throws JournalException {
		if(logger.isDebugEnabled()) {
			logger.debug("Journaled operation " + operation.name() + " on node " + nodeName);
		}
		
		ConcurrentLinkedQueue queue = getNodeQueue(nodeName);
		queue.add(new Pair(operation, operationArgs));
	}
	
	/**
	 * Synchronized so that two threads asking for a new node cannot each create a queue, with one
	 * queue overwriting the other and losing the entries added to it.
	 */
	private synchronized ConcurrentLinkedQueue getNodeQueue(String nodeName) {
		ConcurrentLinkedQueue queue = nodes.get(nodeName);
		if(queue == null) {
			queue = new ConcurrentLinkedQueue();
			nodes.put(nodeName, queue);
		}
		
		return queue;
	}
	
	/**
	 * Holds one recorded operation and the argument array it was added with.
	 */
	static class Pair {
		private WriteUtil.Operation operation;
		private Object[] args;
		
		Pair(WriteUtil.Operation operation, Object[] args) {
			this.operation = operation;
			this.args = args;
		}
		
		WriteUtil.Operation getOperation() {
			return operation;
		}
		
		Object[] getArgs() {
			return args;
		}
	}

	@Override
	public void apply(String nodeName, String indexName, Callback callback) throws JournalException {
		int success = 0;
		int fail = 0;
		
		long start = System.currentTimeMillis();

		ConcurrentLinkedQueue queue = getNodeQueue(nodeName);
		
		Pair pair;
		// poll removes each entry before the callback runs, so failed entries are logged and
		// dropped and never retried. Entries added while the loop runs are applied as well.
		while((pair = (Pair) queue.poll()) != null) {
			try {
				callback.apply(pair.getOperation(), pair.getArgs());
				success++;
				if(logger.isDebugEnabled()) {
					logger.debug("Successfully applied journaled operation " + pair.getOperation().name() + " on node " + nodeName);
				}
			} catch (Exception e) {
				fail++;
				logger.error("Error applying journaled operation " + pair.getOperation().name() + " on node " + nodeName, e);
			}
		}
		
		long end = System.currentTimeMillis();
		
		// Elapsed time is in whole seconds by integer division, so a run of 1999 ms logs 1.
		logger.info("Applied journaled operations: success=" + success + ", fail=" + fail + ", time=" + ((end - start) / 1000) + " seconds");
		
	}

	@Override
	public void discard(String nodeName, String indexName) throws JournalException {
		ConcurrentLinkedQueue queue = getNodeQueue(nodeName);
		queue.clear();
	}

}
