// Stand-in for the host application's AclItemPermissionMappingException (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

public class AclItemPermissionMappingException extends Exception {

	public AclItemPermissionMappingException(String message) {
		super(message);
	}
}
