// Stand-in for the host application's AdminModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.admin;

import java.util.List;

import org.kablink.teaming.domain.IndexNode;

public interface AdminModule {

	public enum AdminOperation {
		manageFileSynchApp
	}

	/** The index nodes of the current zone's index, or null when the index has no nodes (no HA). */
	List<IndexNode> retrieveIndexNodes();

	/** A null argument leaves that setting as it is. */
	void updateIndexNode(String indexNodeId, String accessMode, Boolean enableDeferredUpdateLog, Boolean noDeferredUpdateLogRecords);

	void applyDeferredUpdateLogRecords(IndexNode indexNode);

	void discardDeferredUpdateLogRecords(IndexNode indexNode);

	/** A null argument leaves that setting as it is. */
	void setFileSynchAppSettings(Boolean enabled, Integer synchInterval, String autoUpdateUrl);
}
