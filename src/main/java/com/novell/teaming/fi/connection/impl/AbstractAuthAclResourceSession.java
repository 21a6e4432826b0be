package com.novell.teaming.fi.connection.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.acl.AclItem;
import org.kablink.teaming.fi.connection.acl.ResourceItem;

/**
 * Partially implements a resource session that can be acl-projected.  All resources are
 * treated as owned by the owner set through setOwnerDbId(), with inherited Acls, and are
 * always visible.
 */
public abstract class AbstractAuthAclResourceSession extends AbstractAclResourceSession {
	
	/**
	 * Stays null until setOwnerDbId is called. Until then, getAcl, getOwnerPrincipalId,
	 * isAclInherited and getChildren throw IllegalStateException.
	 */
	private Long netFolderRootOwnerDbId;
	
	public AbstractAuthAclResourceSession(AbstractAuthAclResourceDriver driver) {
		super(driver);
	}

	/**
	 * Identifies the owner for the tree this session came from.
	 * @param netFolderRootOwnerDbId
	 */
	protected void setOwnerDbId(Long netFolderRootOwnerDbId) {
		this.netFolderRootOwnerDbId = netFolderRootOwnerDbId;
	}
	
	/**
	 * Returns a single "owner" entry for the net folder root owner.
	 * 
	 * @throws IllegalStateException if owner has not yet been set
	 */
	@Override
	public Set<AclItem> getAcl() {
		if (netFolderRootOwnerDbId == null) {
			throw new IllegalStateException("getAcl() can not be called when owner name isn't set");
		}
		HashSet<AclItem> set = new HashSet<AclItem>();
		// For example, owner id 42 gives the entry ("owner", "dbid", "42").
		AclItem aclItem = new AclItem("owner", "dbid", netFolderRootOwnerDbId.toString());
		set.add(aclItem);
		return set;
	}
	
	/**
	 * @throws IllegalStateException if owner has not yet been set
	 */
	@Override
	public String getOwnerPrincipalId() {
		if (netFolderRootOwnerDbId == null) {
			throw new IllegalStateException("getAcl() can not be called when owner name isn't set");
		}
		return netFolderRootOwnerDbId.toString();
	}
	
	@Override
	public String getOwnerPrincipalIdType() {
		// Unlike the other owner methods, this one does not check whether the owner is set. "dbid"
		// matches the id type used on the ACL entry and on the children.
		return "dbid";
	}
	
	/**
	 * @throws IllegalStateException if owner has not yet been set
	 */
	@Override
	public boolean isAclInherited() {
		if (netFolderRootOwnerDbId == null) {
			throw new IllegalStateException("getAcl() can not be called when owner name isn't set");
		}
		return true;
	}

	/**
	 * @return The resources within this folder, each marked as inheriting its Acl and owned
	 * by the net folder root owner.
	 * @throws FIException
	 * @throws IllegalStateException if owner has not yet been set
	 */
	@Override
	public List<ResourceItem> getChildren(
			boolean directoryOnly, 
			boolean includeAclInfoForFolder, 
			boolean includeAclInfoForFile, 
			boolean includeOwnerInfo) throws FIException, IllegalStateException {
		if (netFolderRootOwnerDbId == null) {
			throw new IllegalStateException("getAcl() can not be called when owner name isn't set");
		}
		List<ResourceItem> children = getChildrenWithoutAcl(directoryOnly);
		// A null list from the subclass is returned as it is.
		if (children != null) {
			for (ResourceItem child : children) {
				// Each child is changed in place, so every item in the returned list carries the
				// same owner and inheritance values.
				child.setAclInherited(true);
				child.setOwnerId(netFolderRootOwnerDbId.toString());
				child.setOwnerIdType("dbid");
			}
		}
		return children;
	}
	
	/**
	 * Retrieve children without ownership and inheritance values
	 * @param directoryOnly
	 * @throws FIException
	 */
	protected abstract List<ResourceItem> getChildrenWithoutAcl(boolean directoryOnly) throws FIException, IllegalStateException;
	
	@Override
	public String getPermissionName(Map<String,List<String>> groupIds) throws FIException, UncheckedIOException {
		// The permission name is always "owner".
		return "owner";
	}
	
	@Override
	public boolean isVisible(Map<String,List<String>> groupIds) throws FIException, UncheckedIOException {
		// Visibility does not depend on the group ids.
		return true;
	}
	
	@Override
	public Map<String, Boolean> areVisible(Map<String,Boolean> resourcePaths,  
			Map<String, List<String>> groupIds) throws FIException, UncheckedIOException {
		// The result has the same keys as resourcePaths, and every value is TRUE. Input values are
		// ignored, and an empty map gives an empty result.
		Map<String,Boolean> result = new HashMap<String, Boolean>();
		for (String resourcePath : resourcePaths.keySet()) {
			result.put(resourcePath, Boolean.TRUE);
		}
		return result;
	}
}
