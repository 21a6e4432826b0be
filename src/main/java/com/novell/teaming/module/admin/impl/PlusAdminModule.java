/*
 * Extends the admin module with search index node administration and file sync app settings. Index
 * node calls are delegated to the injected IndexNodeManager and JournalManager. Operations that
 * need a live index first check that the Lucene session factory is the HA kind, and otherwise
 * return null or only log a warning. Deferred update records are replayed through a
 * JournalCallback, which forwards each journaled write operation to one open write session. The
 * setters are the injection points and must be called before any operation uses the managers.
 */
package com.novell.teaming.module.admin.impl;

import com.novell.teaming.search.WriteUtil;
import com.novell.teaming.search.ha.HALuceneNode;
import com.novell.teaming.search.ha.HALuceneSessionFactory;
import com.novell.teaming.search.indexnode.IndexNodeManager;
import com.novell.teaming.search.journal.JournalManager;

import java.util.ArrayList;
import java.util.List;

import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.ZoneConfig;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.module.admin.impl.AbstractAdminModule;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.kablink.teaming.search.LuceneWriteSession;
import org.springframework.transaction.support.TransactionTemplate;

public class PlusAdminModule extends AbstractAdminModule 
{
	private	TransactionTemplate			transactionTemplate;
	/**
	 * Persists per-node settings, including the flag marking a node as having no deferred update
	 * log records.
	 */
	private IndexNodeManager 			indexNodeManager;
	/**
	 * Holds the deferred update log records per node name and index name, and can replay or
	 * discard them.
	 */
	private JournalManager				searchJournalManager;
	
	protected TransactionTemplate getTransactionTemplate() 
	{
		return transactionTemplate;
	}

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) 
	{
		this.transactionTemplate = transactionTemplate;
	}

	protected IndexNodeManager getIndexNodeManager() 
	{
		return indexNodeManager;
	}
	
	public void setIndexNodeManager( IndexNodeManager indexNodeManager )
	{
		this.indexNodeManager = indexNodeManager;
	}
		
	protected JournalManager getSearchJournalManager() 
	{
		return searchJournalManager;
	}
	
	public void setSearchJournalManager( JournalManager searchJournalManager )
	{
		this.searchJournalManager = searchJournalManager;
	}
	
	/**
	 * Retrieve index nodes configured in this zone, or null if the HA Lucene service is not in use.
	 */
	public List<IndexNode> retrieveIndexNodes() {
        LuceneSessionFactory factory = getLuceneSessionFactory();
        // Each HA node is mapped to its IndexNode in the order getNodes returns them. An HA
        // factory with no nodes yields an empty list, not null.
        if(factory instanceof HALuceneSessionFactory) {
            List<HALuceneNode> luceneNodes = ((HALuceneSessionFactory) factory).getNodes();
            List<IndexNode> nodes = new ArrayList<IndexNode>();
            for(HALuceneNode luceneNode : luceneNodes)
                nodes.add(luceneNode.getIndexNode());
            return nodes;
        }
        return null;
    }

    /**
     * Update configuration for index node.
     *
     * @param indexNodeId
     * @param accessMode
     * @param enableDeferredUpdateLog
     * @param noDeferredUpdateLogRecords
     */
    public void updateIndexNode(String indexNodeId, String accessMode, Boolean enableDeferredUpdateLog, Boolean noDeferredUpdateLogRecords) {
    	// Passes all four arguments through unchanged; interpreting nulls is left to the
    	// IndexNodeManager.
    	getIndexNodeManager().updateIndexNode( indexNodeId, accessMode, enableDeferredUpdateLog, noDeferredUpdateLogRecords);
    }
      
    /**
     * Apply the outstanding deferred update log records to the index on the specified node.
     * <p>
     * The records are applied a second time after the node has been marked as having
     * no outstanding records, to pick up records written in the meantime.
     * Requires the HA Lucene service.
     *
     * @param indexNode
     */
    public void applyDeferredUpdateLogRecords(IndexNode indexNode) 
    {
        LuceneSessionFactory factory = getLuceneSessionFactory();
        if ( factory instanceof HALuceneSessionFactory ) 
        {
            // The session is opened for the node's name and is shared by both replay passes below.
            LuceneWriteSession session = ((HALuceneSessionFactory) factory).openWriteSessionForSynchronization( indexNode.getNodeName() );
            try {
                // One callback is reused for both passes, so both write to the same session.
                JournalCallback callback = new JournalCallback(session);
                getSearchJournalManager().apply( indexNode.getNodeName(), indexNode.getIndexName(), callback );
                // The null arguments leave accessMode and enableDeferredUpdateLog unspecified;
                // TRUE marks the node as having no outstanding records.
                getIndexNodeManager().updateIndexNode( indexNode.getId(), null, null, Boolean.TRUE );
                getSearchJournalManager().apply( indexNode.getNodeName(), indexNode.getIndexName(), callback );
            } 
            finally
            {
                // Closed even if a replay or the node update throws, so the synchronization
                // session never stays open.
                session.close();
            }
        } 
        else 
        {
            // Outside HA mode nothing is replayed and the node flag is not changed.
            logger.warn("synchronizeIndexOnNode operation requires HA Lucene service");
        }
    }

    /**
     * Drops the node's journaled records without applying them, then marks the node as having
     * none. Unlike applyDeferredUpdateLogRecords, this runs without checking the session factory
     * type.
     */
    public void discardDeferredUpdateLogRecords(IndexNode indexNode) 
    {
        getSearchJournalManager().discard( indexNode.getNodeName(), indexNode.getIndexName() );
        getIndexNodeManager().updateIndexNode( indexNode.getId(), null, null, Boolean.TRUE );
    }

    /**
     * Inner class holding one write session. Each journaled operation and its arguments is
     * executed on that session through WriteUtil.executeOnSession, and any exception reaches the
     * JournalManager.
     */
    class JournalCallback implements JournalManager.Callback 
	{
    	private LuceneWriteSession session;
    	JournalCallback( LuceneWriteSession session ) 
    	{
    		this.session = session;
    	}
    	
		public void apply( WriteUtil.Operation operation, Object[] args ) throws Exception
		{
			WriteUtil.executeOnSession( session, operation, args );
		}
	}

	/**
	 * Set properties related to filr sync app.
	 * 
	 * Requires {@link AdminModule.AdminOperation#manageFileSynchApp} right.
	 * 
	 * @param enabled
	 * @param synchInterval
	 * @param autoUpdateUrl
	 */
	@Override
	public void setFileSynchAppSettings(Boolean enabled, Integer synchInterval, String autoUpdateUrl)
	{
		// The access check comes first, so a caller without the right changes nothing.
		checkAccess(AdminModule.AdminOperation.manageFileSynchApp);
		
        // The zone comes from the current request context, so this needs an active request.
        long zoneId = RequestContextHolder.getRequestContext().getZoneId();
    	ZoneConfig zoneConfig = getCoreDao().loadZoneConfig(zoneId);

		// Each argument is optional: a null leaves the stored value unchanged, and a non-null one
		// overwrites it.
		if (enabled != null) {
			zoneConfig.setFsaEnabled(enabled.booleanValue());
		}
		if (synchInterval != null) {
			zoneConfig.setFsaSynchInterval(synchInterval.intValue());
		}
		if (autoUpdateUrl != null) {
			zoneConfig.setFsaAutoUpdateUrl(autoUpdateUrl);
		}
	}
}
