/*
 * Manages stored IndexNode records: it loads them by id, creates them, finds them by node and
 * index name, updates selected settings and deletes them. All data access goes through the
 * injected CoreDao, and each write runs inside the injected TransactionTemplate, so both setters
 * must be called before any other method. updateIndexNode loads through getIndexNode and writes
 * only when at least one non-null argument differs from the stored value.
 */
package com.novell.teaming.search.indexnode.impl;

import com.novell.teaming.search.indexnode.IndexNodeManager;

import org.kablink.teaming.NoObjectByTheIdException;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.NoIndexNodeByTheIdException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class IndexNodeManagerImpl implements IndexNodeManager {

	/**
	 * Data access object used for every load, save, update and delete in this class.
	 */
	protected CoreDao coreDao;
	
    protected CoreDao getCoreDao() {
		return coreDao;
	}
	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	/**
	 * Wraps each write in its own transaction; reads such as getIndexNode run outside it.
	 */
	private TransactionTemplate transactionTemplate;
    
    protected TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}
	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	@Override
	public void updateIndexNode(String nodeId, String userModeAccess, final Boolean enableDeferredUpdateLog, Boolean noDeferredUpdateLogRecords) {
		// An unknown id makes getIndexNode throw, so nothing is changed or written in that case.
		IndexNode indexNode = getIndexNode(nodeId);
		boolean changed = false;
		// A null argument means leave that setting as stored; an equal value is also skipped, so
		// it does not count as a change.
		if (userModeAccess != null && !userModeAccess.equals(indexNode.getUserModeAccess())) {
			indexNode.setUserModeAccess(userModeAccess);
			changed = true;
		}
		if (enableDeferredUpdateLog != null && enableDeferredUpdateLog.booleanValue() != indexNode.getEnableDeferredUpdateLog()) {
			indexNode.setEnableDeferredUpdateLog(enableDeferredUpdateLog);
			changed = true;
		}
		if (noDeferredUpdateLogRecords != null && noDeferredUpdateLogRecords.booleanValue() != indexNode.getNoDeferredUpdateLogRecords()) {
			indexNode.setNoDeferredUpdateLogRecords(noDeferredUpdateLogRecords);
			changed = true;
		}
		// No transaction is opened when nothing differs, for example when all three arguments are
		// null.
		if (changed) {
			doUpdateIndexNode(indexNode);
		}
	}
	/**
	 * The node was loaded outside this transaction, so it is handed to update rather than changed
	 * in place within a session.
	 */
	private void doUpdateIndexNode(final IndexNode indexNode) {
		getTransactionTemplate().execute(
				new TransactionCallback() {
					@Override
					public Object doInTransaction(TransactionStatus status) {
						getCoreDao().update(indexNode);
						return null;
					}
				});
	}
	
	@Override
	public IndexNode createIndexNode(final String nodeName, final String indexName, int position) {
		final IndexNode indexNode = new IndexNode(nodeName, indexName);
		if (position == 0) {
			// The node at the first position gets read-write user mode access.
			indexNode.setUserModeAccess("readwrite");
		}
		// Saved through saveNewSession inside a transaction, and the same instance is returned to
		// the caller.
		getTransactionTemplate().execute(
				new TransactionCallback() {
					@Override
					public Object doInTransaction(TransactionStatus status) {
						getCoreDao().saveNewSession(indexNode);
						return null;
					}
				});
		return indexNode;
	}

	@Override
	public IndexNode findIndexNode(String nodeName, String indexName) {
		return getCoreDao().findIndexNode(nodeName, indexName);
	}

	@Override
	public IndexNode getIndexNode(String nodeId) throws NoObjectByTheIdException {
       	// A null result from load is turned into NoIndexNodeByTheIdException, so callers never
       	// receive null.
       	IndexNode indexNode = (IndexNode)getCoreDao().load(IndexNode.class, nodeId);
        if (indexNode == null) 
        	throw new NoIndexNodeByTheIdException(nodeId);
        return indexNode;
	}

	@Override
	public void deleteIndexNode(String nodeId) {
		// A NoObjectByTheIdException from the lookup is caught and ignored, so deleting an unknown
		// id does nothing and raises no error.
		try {
			final IndexNode indexNode = getIndexNode(nodeId);
			getTransactionTemplate().execute(
					new TransactionCallback() {
						@Override
						public Object doInTransaction(TransactionStatus status) {
							getCoreDao().delete(indexNode);
							return null;
						}
					});
		} catch (NoObjectByTheIdException pe) {
		}
	}

}
