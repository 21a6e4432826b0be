// Stand-in for the host application's ResourceDriverManager (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;

/**
 * Opens sessions on the resource drivers it is given, found by name. An ACL driver is opened in
 * proxy mode, with no credentials.
 */
public class ResourceDriverManager {

	private final Map<String, ResourceDriver> drivers = new ConcurrentHashMap<String, ResourceDriver>();

	public void setResourceDrivers(List<ResourceDriver> resourceDrivers) {
		drivers.clear();
		for (ResourceDriver driver : resourceDrivers)
			drivers.put(driver.getName(), driver);
	}

	public ResourceSession getSession(String driverName) throws FIException, UncheckedIOException {
		ResourceDriver driver = drivers.get(driverName);
		if (driver == null)
			throw new FIException("fi.error.driver.not.found", driverName);
		if (driver instanceof AclResourceDriver)
			return ((AclResourceDriver) driver).openSessionProxyMode(null, null, Collections.<String, Object>emptyMap());
		return driver.openSession();
	}

	public ResourceSession getSession(String driverName, String resourcePath) throws FIException, UncheckedIOException {
		return getSession(driverName).setPath(resourcePath);
	}
}
