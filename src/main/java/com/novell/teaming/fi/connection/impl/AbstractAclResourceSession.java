/*
 * Resource session tied to an ACL-capable driver, which it exposes typed as an ACL driver.
 */
package com.novell.teaming.fi.connection.impl;

import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;

public abstract class AbstractAclResourceSession extends AbstractResourceSession
		implements AclResourceSession {
	
	public AbstractAclResourceSession(AbstractAclResourceDriver driver) {
		super(driver);
	}
	
	@Override
	public AclResourceDriver getAclResourceDriver() {
		// The cast holds because the constructor accepts only an AbstractAclResourceDriver.
		return (AbstractAclResourceDriver) driver;
	}
}
