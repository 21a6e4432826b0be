package com.novell.teaming.fi.connection.impl;

import org.kablink.teaming.fi.connection.ResourceDriver;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.springframework.util.ObjectUtils;

public abstract class AbstractResourceSession implements ResourceSession {
	
	protected AbstractResourceDriver driver;
	
	public AbstractResourceSession(AbstractResourceDriver driver) {
		this.driver = driver;
	}

	@Override
	public ResourceDriver getResourceDriver() {
		return driver;
	}
	
	@Override
	public String toString() {
		// For example, driver text, then ":/a/b", then "@" and an identity hash in hex. The hash
		// tells apart sessions open on the same path.
		return driver.toString() + ":" + getPath() + "@" + ObjectUtils.getIdentityHexString(this);
	}
}
