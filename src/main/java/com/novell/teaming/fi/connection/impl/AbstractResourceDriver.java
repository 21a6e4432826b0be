package com.novell.teaming.fi.connection.impl;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.ResourceDriverConfig;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;
import org.kablink.teaming.fi.connection.ResourceDriver;
import org.kablink.teaming.fi.connection.ResourceSession;

/**
 * The base of every resource driver here: its settings, and resource paths.
 * 
 * A resource path is relative to the driver's root, with "/" between names and no leading or
 * trailing "/": "" is the root itself, "a/b.txt" the file b.txt in the directory a.
 */
public abstract class AbstractResourceDriver implements ResourceDriver {

	protected Log logger = LogFactory.getLog(getClass());

	protected String name;
	protected String title;
	protected String rootPath;
	protected boolean readonly;
	protected boolean synchTopDelete;
	protected String zoneId;
	protected String type;
	protected Date modifiedOn;
	protected ResourceDriverConfig config;

	@Override
	public void initialize() throws InitializeException, UncheckedIOException {
		logger.info("Initialized resource driver [" + this + "] with root path [" + rootPath + "]");
	}

	@Override
	public void shutdown() {
		logger.info("Shut down resource driver [" + this + "]");
	}

	@Override
	public abstract ResourceSession openSession() throws FIException, UncheckedIOException;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * For example "Projects (read only)" or "Projects (read write)".
	 */
	public String getTitleAndMode() {
		return getTitle() + (isReadonly() ? " (read only)" : " (read write)");
	}

	@Override
	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	@Override
	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	@Override
	public boolean getSynchTopDelete() {
		return synchTopDelete;
	}

	public void setSynchTopDelete(boolean synchTopDelete) {
		this.synchTopDelete = synchTopDelete;
	}

	@Override
	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Date getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	/**
	 * A driver given no config gets a default one on first use, so callers can change its settings.
	 */
	@Override
	public synchronized ResourceDriverConfig getConfig() {
		if (config == null)
			config = new ResourceDriverConfig();
		return config;
	}

	public synchronized void setConfig(ResourceDriverConfig config) {
		this.config = config;
	}

	/**
	 * For example ("a", "b.txt") gives "a/b.txt", and ("", "b.txt") gives "b.txt".
	 */
	@Override
	public String normalizedResourcePath(String parentResourcePath, String resourceName) throws FIException {
		if (parentResourcePath == null || parentResourcePath.isEmpty())
			return normalizedResourcePath(resourceName);
		if (resourceName == null || resourceName.isEmpty())
			return normalizedResourcePath(parentResourcePath);
		return normalizedResourcePath(parentResourcePath + "/" + resourceName);
	}

	/**
	 * Back slashes become "/", empty and "." names are dropped and ".." goes up one name, e.g.
	 * "/a//b/../c\\d.txt" gives "a/c/d.txt". A path that goes up past the root is refused.
	 */
	@Override
	public String normalizedResourcePath(String resourcePath) throws FIException {
		if (resourcePath == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String part : resourcePath.replace('\\', '/').split("/")) {
			if (part.isEmpty() || part.equals("."))
				continue;
			if (part.equals("..")) {
				if (sb.length() == 0)
					throw new FIException("fi.error.path.outside.root", resourcePath);
				int i = sb.lastIndexOf("/");
				sb.setLength(i < 0 ? 0 : i);
				continue;
			}
			if (sb.length() > 0)
				sb.append('/');
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * The last name of the path: "b.txt" for "a/b.txt", "" for the root.
	 */
	@Override
	public String getResourceName(String normalizedResourcePath) throws FIException {
		return normalizedResourcePath.substring(normalizedResourcePath.lastIndexOf('/') + 1);
	}

	/**
	 * "a" for "a/b.txt", "" for "a", and null for the root, which has no parent.
	 */
	public String getParentResourcePath(String normalizedResourcePath) throws FIException {
		if (normalizedResourcePath.isEmpty())
			return null;
		int i = normalizedResourcePath.lastIndexOf('/');
		return i < 0 ? "" : normalizedResourcePath.substring(0, i);
	}

	@Override
	public String toString() {
		return getName();
	}
}
