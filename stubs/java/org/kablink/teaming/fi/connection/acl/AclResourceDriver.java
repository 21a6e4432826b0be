// Stand-in for the host application's AclResourceDriver (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

import java.util.List;
import java.util.Map;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceDriver;
import org.kablink.teaming.security.function.WorkAreaOperation;

/**
 * A resource driver whose sessions also report the file system's ACLs.
 */
public interface AclResourceDriver extends ResourceDriver {

	public enum ConnectionTestStatusCode {
		NORMAL
	}

	public static class ConnectionTestStatus {
		private final ConnectionTestStatusCode code;
		private final String message;

		public ConnectionTestStatus(ConnectionTestStatusCode code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public String toString() {
			return code + (message == null ? "" : ": " + message);
		}
	}

	public AclItemPermissionMapper getAclItemPermissionMapper();

	public AclItemPrincipalMapper getAclItemPrincipalMapper();

	public List<WorkAreaOperation> getExternallyControlledlRights();

	public String getRegisteredRoleTypeName();

	public AclResourceSession openSessionProxyMode(String proxyUsername, String proxyPassword,
			Map<String, Object> properties) throws FIException, UncheckedIOException;

	public AclResourceSession openSessionUserMode(Map<String, String> userId, String password)
			throws FIException, UncheckedIOException;

	public ConnectionTestStatus testConnection(String proxyUsername, String proxyPassword, String subPath);

	public String getParentResourcePath(String normalizedResourcePath) throws FIException;
}
