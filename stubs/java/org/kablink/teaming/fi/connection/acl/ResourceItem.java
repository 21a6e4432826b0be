// Stand-in for the host application's ResourceItem (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

/**
 * A file or directory as a driver lists it, with its ACL inheritance and owner.
 */
public class ResourceItem {

	private String path;
	private String name;
	private boolean directory;
	private long lastModified;
	private long contentLength;
	private Boolean aclInherited;
	private String ownerId;
	private String ownerIdType;

	private ResourceItem(String path, boolean directory) {
		this.path = path;
		this.directory = directory;
		int i = path == null ? -1 : path.lastIndexOf('/');
		this.name = i < 0 ? path : path.substring(i + 1);
	}

	public static ResourceItem file(String path, long lastModified, long contentLength) {
		ResourceItem item = new ResourceItem(path, false);
		item.lastModified = lastModified;
		item.contentLength = contentLength;
		return item;
	}

	public static ResourceItem file(String path, long lastModified, long contentLength,
			boolean aclInherited, String ownerId, String ownerIdType) {
		ResourceItem item = file(path, lastModified, contentLength);
		item.setOwner(aclInherited, ownerId, ownerIdType);
		return item;
	}

	public static ResourceItem file(String parentPath, String name, long lastModified, long contentLength,
			boolean aclInherited, String ownerId, String ownerIdType) {
		return file(join(parentPath, name), lastModified, contentLength, aclInherited, ownerId, ownerIdType);
	}

	public static ResourceItem directory(String path, Boolean aclInherited, String ownerId, String ownerIdType) {
		ResourceItem item = new ResourceItem(path, true);
		item.setOwner(aclInherited, ownerId, ownerIdType);
		return item;
	}

	public static ResourceItem directory(String parentPath, String name, boolean aclInherited,
			String ownerId, String ownerIdType) {
		return directory(join(parentPath, name), aclInherited, ownerId, ownerIdType);
	}

	private void setOwner(Boolean aclInherited, String ownerId, String ownerIdType) {
		this.aclInherited = aclInherited;
		this.ownerId = ownerId;
		this.ownerIdType = ownerIdType;
	}

	// For example ("a/b", "c.txt") gives "a/b/c.txt", and ("", "c.txt") gives "c.txt".
	private static String join(String parentPath, String name) {
		if (parentPath == null || parentPath.isEmpty())
			return name;
		return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setAclInherited(Boolean aclInherited) {
		this.aclInherited = aclInherited;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerIdType(String ownerIdType) {
		this.ownerIdType = ownerIdType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		sb.append(directory ? "directory" : "file").append("=").append(path);
		if (!directory)
			sb.append(", lastModified=").append(lastModified).append(", contentLength=").append(contentLength);
		if (aclInherited != null)
			sb.append(", aclInherited=").append(aclInherited);
		if (ownerId != null)
			sb.append(", owner=").append(ownerId).append(" (").append(ownerIdType).append(")");
		return sb.append("}").toString();
	}
}
