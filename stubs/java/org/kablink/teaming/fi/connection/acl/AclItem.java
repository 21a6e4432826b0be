// Stand-in for the host application's AclItem (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One ACL entry: a permission name given to principals whose ids are of one type
 * (e.g. "read" to the "name" ids alice and bob).
 */
public class AclItem {

	private final String permissionName;
	private final String principalIdType;
	private final Set<String> principalIds;

	public AclItem(String permissionName, String principalIdType, Set<String> principalIds) {
		this.permissionName = permissionName;
		this.principalIdType = principalIdType;
		this.principalIds = principalIds;
	}

	public AclItem(String permissionName, String principalIdType, String principalId) {
		this(permissionName, principalIdType, new HashSet<String>(Collections.singleton(principalId)));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AclItem))
			return false;
		AclItem other = (AclItem) obj;
		return equal(permissionName, other.permissionName) && equal(principalIdType, other.principalIdType)
				&& equal(principalIds, other.principalIds);
	}

	@Override
	public int hashCode() {
		int h = permissionName == null ? 0 : permissionName.hashCode();
		h = 31 * h + (principalIdType == null ? 0 : principalIdType.hashCode());
		return 31 * h + (principalIds == null ? 0 : principalIds.hashCode());
	}

	@Override
	public String toString() {
		return "{permission=" + permissionName + ", principalIdType=" + principalIdType
				+ ", principalIds=" + principalIds + "}";
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
