// Stand-in for the host application's AclResourceSession (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceSession;

/**
 * A resource session that also reports ACLs, owners, visibility and changes.
 */
public interface AclResourceSession extends ResourceSession {

	public AclResourceDriver getAclResourceDriver();

	public Set<AclItem> getAcl();

	public String getOwnerPrincipalId();

	public String getOwnerPrincipalIdType();

	public boolean isAclInherited();

	public List<ResourceItem> getChildren(boolean directoryOnly, boolean includeAclInfoForFolder,
			boolean includeAclInfoForFile, boolean includeOwnerInfo) throws FIException;

	public ResourceItem getResource(boolean includeAclInfo, boolean includeOwnerInfo)
			throws FIException, UncheckedIOException;

	public String getPermissionName(Map<String, List<String>> groupIds) throws FIException, UncheckedIOException;

	public boolean isVisible(Map<String, List<String>> groupIds) throws FIException, UncheckedIOException;

	public Map<String, Boolean> areVisible(Map<String, Boolean> resourcePaths, Map<String, List<String>> groupIds)
			throws FIException, UncheckedIOException;

	public SortedSet<ResourceChange> getChangesSince(long timestamp, int maxResults)
			throws FIException, UncheckedIOException;
}
