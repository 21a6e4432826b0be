/*
 * Base resource session that holds its driver and offers shorter overloads. These fill the
 * remaining arguments of the full setPath, writeFile and move forms with null or -1.
 */
package com.novell.teaming.fi.connection.impl;

import java.io.InputStream;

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

	// The older forms of the calls, as PlusFolderModule and FIRepositorySession make them.
	public ResourceDriver getDriver() {
		return getResourceDriver();
	}

	public ResourceSession setPath(String resourcePath) {
		// Passes null for both extra arguments of the three-argument setPath.
		return setPath(resourcePath, null, null);
	}

	public ResourceSession setPath(String parentResourcePath, String childResourceName) {
		return setPath(parentResourcePath, null, childResourceName, null, null);
	}

	public void writeFile(InputStream in) {
		writeFile(in, -1, null);
	}

	public void move(String targetDirectoryResourcePath, String targetName) {
		move(targetDirectoryResourcePath, null, targetName);
	}
	
	@Override
	public String toString() {
		// Joins the driver's text, the current path and the identity hash, as in
		// "drv:/a/b@1a2b3c".
		return driver.toString() + ":" + getPath() + "@" + ObjectUtils.getIdentityHexString(this);
	}
}
