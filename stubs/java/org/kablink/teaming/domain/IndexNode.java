// Stand-in for the host application's IndexNode (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.Map;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/** The stored settings of one index on one search node. */
@Entity
@Table(name = "SS_IndexNode", uniqueConstraints = @UniqueConstraint(columnNames = {"nodeName", "indexName"}))
public class IndexNode {

	@Id
	private String id;
	private String nodeName;
	private String indexName;
	/** "readwrite", "writeonly" or "noaccess". */
	private String userModeAccess = "writeonly";
	private boolean enableDeferredUpdateLog;
	private boolean noDeferredUpdateLogRecords = true;
	/** Display values, set by the caller for showing the node; not stored. */
	@Transient
	private String title;
	@Transient
	private Map<String, String> displayProperties;

	protected IndexNode() {
	}

	public IndexNode(String nodeName, String indexName) {
		this.id = UUID.randomUUID().toString().replace("-", "");
		this.nodeName = nodeName;
		this.indexName = indexName;
	}

	public String getId() {
		return id;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getUserModeAccess() {
		return userModeAccess;
	}

	public void setUserModeAccess(String userModeAccess) {
		this.userModeAccess = userModeAccess;
	}

	public boolean getEnableDeferredUpdateLog() {
		return enableDeferredUpdateLog;
	}

	public void setEnableDeferredUpdateLog(boolean enableDeferredUpdateLog) {
		this.enableDeferredUpdateLog = enableDeferredUpdateLog;
	}

	public boolean getNoDeferredUpdateLogRecords() {
		return noDeferredUpdateLogRecords;
	}

	public void setNoDeferredUpdateLogRecords(boolean noDeferredUpdateLogRecords) {
		this.noDeferredUpdateLogRecords = noDeferredUpdateLogRecords;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDisplayProperties(Map<String, String> displayProperties) {
		this.displayProperties = displayProperties;
	}

	@Override
	public String toString() {
		return "IndexNode[id=" + id + ", node=" + nodeName + ", index=" + indexName + ", access=" + userModeAccess
				+ ", deferredUpdateLog=" + enableDeferredUpdateLog + ", noRecords=" + noDeferredUpdateLogRecords + "]";
	}
}
