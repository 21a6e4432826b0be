// Stand-in for the host application's MBeanUtil (not in this repository): only the members this project uses.
package org.kablink.util;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MBeanUtil {
	/**
	 * Registers the object under the name on the platform MBean server, replacing an MBean already
	 * registered under that name.
	 */
	public static void register(Object mbean, String name) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = new ObjectName(name);
			if (server.isRegistered(objectName))
				server.unregisterMBean(objectName);
			server.registerMBean(mbean, objectName);
		} catch (JMException e) {
			throw new IllegalArgumentException("Cannot register MBean '" + name + "'", e);
		}
	}
}
