package com.novell.teaming.search.indexnode;

import org.kablink.teaming.domain.IndexNode;

/**
 * enableDeferredUpdateLog and noDeferredUpdateLogRecords are boxed Booleans, so callers may pass null.
 */
public interface IndexNodeManager {

	void updateIndexNode(String nodeId, String userModeAccess,
			Boolean enableDeferredUpdateLog, Boolean noDeferredUpdateLogRecords);
	
	IndexNode getIndexNode(String id);
	
	void deleteIndexNode(String id);
	
	IndexNode createIndexNode(String nodeName, String indexName, int position);
	
	IndexNode findIndexNode(String nodeName, String indexName);
}
