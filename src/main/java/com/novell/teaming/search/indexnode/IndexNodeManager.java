package com.novell.teaming.search.indexnode;

import org.kablink.teaming.domain.IndexNode;

/**
 * enableIndexing and enableSearching are boxed Booleans, so callers may pass null.
 */
public interface IndexNodeManager {

	void updateIndexNode(String name, String address,
			Boolean enableIndexing, Boolean enableSearching);
	
	IndexNode getIndexNode(String id);
	
	void deleteIndexNode(String id);
	
	IndexNode createIndexNode(String name, String address, int port);
	
	IndexNode findIndexNode(String name, String address);
}
