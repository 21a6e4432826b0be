// Stand-in for the host application's ResourceDriver (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection;

import java.util.Date;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.ResourceDriverConfig;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;

/**
 * A configured access to a tree of resources (files and directories), opened through sessions.
 */
public interface ResourceDriver {

	public void initialize() throws InitializeException, UncheckedIOException;

	public void shutdown();

	public String getName();

	public String getTitle();

	public String getTitleAndMode();

	public String getZoneId();

	public String getType();

	public String getRootPath();

	public boolean isReadonly();

	public boolean getSynchTopDelete();

	public Date getModifiedOn();

	public ResourceDriverConfig getConfig();

	public ResourceSession openSession() throws FIException, UncheckedIOException;

	public String normalizedResourcePath(String parentResourcePath, String resourceName) throws FIException;

	public String normalizedResourcePath(String resourcePath) throws FIException;

	public String getResourceName(String normalizedResourcePath) throws FIException;
}
