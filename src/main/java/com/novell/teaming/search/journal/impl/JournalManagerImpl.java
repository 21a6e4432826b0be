/*
 * Stores recorded operations as IndexingJournal rows keyed by node and index name, using CoreDao
 * inside TransactionTemplate transactions. add saves the operation's enum name and its arguments.
 * apply reads rows in id order one batch at a time, replays each row through the callback, evicts
 * it from the session and then deletes the batch, repeating until a read returns no rows. discard
 * deletes every matching row in one statement.
 */
package com.novell.teaming.search.journal.impl;

import com.novell.teaming.search.WriteUtil;
import com.novell.teaming.search.journal.JournalException;
import com.novell.teaming.search.journal.JournalManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.IndexingJournal;
import org.kablink.teaming.util.SPropsUtil;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class JournalManagerImpl implements JournalManager {

	protected Log logger = LogFactory.getLog(getClass());

	private CoreDao coreDao;
	
    protected CoreDao getCoreDao() {
		return coreDao;
	}
	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	private TransactionTemplate transactionTemplate;
    
    protected TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}
	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	public JournalManagerImpl() {
	}
	
	@Override
	public void add(final String nodeName, final String indexName, final WriteUtil.Operation operation, final Object... operationArgs) {
		getTransactionTemplate().execute(
				new TransactionCallback() {
					@Override
					public Object doInTransaction(TransactionStatus status) {
						// The operation is stored by its enum name and resolved again with valueOf
						// in apply, so a name that no longer matches makes valueOf throw and is
						// counted as a failure.
						IndexingJournal journal = new IndexingJournal(nodeName, indexName, operation.name(), operationArgs);
						getCoreDao().saveNewSessionWithoutUpdate(journal);
						return null;
					}
				});
	}

	@Override
	public void apply(String nodeName, String indexName, Callback callback) throws JournalException {
		int success = 0;
		int fail = 0;
		
		long start = System.currentTimeMillis();

		// The batch size comes from the property indexing.journaled.operation.batch.size, with a
		// default of 100.
		int batchSize = SPropsUtil.getInt("indexing.journaled.operation.batch.size", 100);
		List<IndexingJournal> batch = getJournaledOperationsBatch(nodeName, indexName, batchSize);
		// The loop ends only when a read returns nothing. Each processed batch is deleted, so the
		// next read returns the following rows, and failed rows are deleted with the rest and
		// never retried.
		while (batch.size() > 0) {
			for (IndexingJournal journal : batch) {
				try {
					callback.apply(WriteUtil.Operation.valueOf(journal.getOperationName()), journal.getOperationArgs());
					success++;
					if(logger.isDebugEnabled()) {
						logger.debug("Successfully applied journaled operation " + journal.getOperationName() + " on node " + nodeName);
					}
				} catch (Exception e) {
					fail++;
					logger.error("Error applying journaled operation " + journal.getOperationName() + " on node " + nodeName, e);
				}
				// Detaches the processed row so that the session does not keep every row read
				// across all batches.
				getCoreDao().evict(journal);
			}
			// The delete runs after the whole batch has been passed to the callback. An exception
			// from the delete is not caught and ends apply.
			deleteJournaledOperationsBatch(batch);
			batch = getJournaledOperationsBatch(nodeName, indexName, batchSize);
		}
		
		long end = System.currentTimeMillis();
		
		logger.info("Applied journaled operations: success=" + success + ", fail=" + fail + ", time=" + ((end - start) / 1000) + " seconds");
		
	}

	@Override
	public void discard(String nodeName, String indexName) throws JournalException {
		final Map params = new HashMap();
		params.put("nodeName", nodeName);
		params.put("indexName", indexName);
		getTransactionTemplate().execute(
				new TransactionCallback() {
					@Override
					public Object doInTransaction(TransactionStatus status) {
						// A bulk delete with named parameters that removes this node and index's
						// rows without loading them.
						getCoreDao().executeUpdate("delete from org.kablink.teaming.domain.IndexingJournal where nodeName=:nodeName and indexName=:indexName", params);
						return null;
					}
				});
	}

	protected List<IndexingJournal> getJournaledOperationsBatch(String nodeName, String indexName, int batchSize) {
		Map params = new HashMap();
		params.put("nodeName", nodeName);
		params.put("indexName", indexName);
		// Ordering by id means the first and last elements give the id bounds that
		// deleteJournaledOperationsBatch deletes by. batchSize is passed through to loadObjects.
		List<IndexingJournal> batch = getCoreDao().loadObjects("from org.kablink.teaming.domain.IndexingJournal x " +
				"where x.nodeName=:nodeName and x.indexName=:indexName " +
				"order by x.id", params, batchSize);
		return batch;
	}
	
	protected void deleteJournaledOperationsBatch(final List<IndexingJournal> batch) {
		// Deletes the batch's node and index entries by id range, from the first to the last id in
		// the batch, so other nodes' entries in that range stay. This relies on the batch being
		// sorted by id and non-empty, since get(0) would fail on an empty list.
		final Map params = new HashMap();
		params.put("nodeName", batch.get(0).getNodeName());
		params.put("indexName", batch.get(0).getIndexName());
		getTransactionTemplate().execute(
				new TransactionCallback() {
					@Override
					public Object doInTransaction(TransactionStatus status) {
						// Worked example: a batch read with ids 5 to 104 deletes the rows where
						// id>=5 and id<=104 that also match this batch's node and index name.
						getCoreDao().executeUpdate("delete from org.kablink.teaming.domain.IndexingJournal " +
								"where id>=" + batch.get(0).getId() + " and id<=" + batch.get(batch.size()-1).getId() +
								" and nodeName=:nodeName and indexName=:indexName", params);
						return null;
					}
				});
		logger.info("Purged " + batch.size() + " journaled operations from database: " +
				"[" + batch.get(0).getId() + " ... " + batch.get(batch.size()-1).getId() + "]");
	}
}
