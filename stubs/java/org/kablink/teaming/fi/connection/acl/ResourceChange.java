// Stand-in for the host application's ResourceChange (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

/**
 * A change seen on a resource at a time in milliseconds. Changes sort by time, then path, then type.
 */
public class ResourceChange implements Comparable<ResourceChange> {

	public enum ResourceChangeType {
		file_create,
		folder_create,
		file_update,
		file_or_folder_delete
	}

	private final String path;
	private final ResourceChangeType type;
	private final long timestamp;

	public ResourceChange(String path, ResourceChangeType type, long timestamp) {
		this.path = path;
		this.type = type;
		this.timestamp = timestamp;
	}

	public String getPath() {
		return path;
	}

	public ResourceChangeType getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int compareTo(ResourceChange other) {
		int c = Long.compare(timestamp, other.timestamp);
		if (c == 0)
			c = path.compareTo(other.path);
		if (c == 0)
			c = type.compareTo(other.type);
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ResourceChange && compareTo((ResourceChange) obj) == 0;
	}

	@Override
	public int hashCode() {
		return (Long.hashCode(timestamp) * 31 + path.hashCode()) * 31 + type.hashCode();
	}

	@Override
	public String toString() {
		return "{" + type + " " + path + " at " + timestamp + "}";
	}
}
