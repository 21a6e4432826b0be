package com.novell.teaming.fi.connection.impl;

import java.util.List;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.security.function.WorkAreaOperation;

/**
 * Partially implements an installed resource driver that supports
 * projecting Acls
 */
public abstract class AbstractAclResourceDriver extends AbstractResourceDriver 
	implements AclResourceDriver {
	
	/**
	 * ACL support is on unless it is turned off.
	 */
	protected boolean aclEnabled = true;
	
	public void setAclEnabled(boolean aclEnabled) {
		this.aclEnabled = aclEnabled;
	}

	@Override
	public List<WorkAreaOperation> getExternallyControlledlRights() {
		// Returns the shared default list, not a copy made for this driver.
		return WorkAreaOperation.EXTERNALLY_CONTROLLED_RIGHTS_DEFAULT_AS_LIST;
	}
	
	// plain sessions are not supported; sessions are opened through the Acl-specific methods
	@Override
	public ResourceSession openSession()
		throws FIException, UncheckedIOException
	{
		throw new UnsupportedOperationException();
	}

}
