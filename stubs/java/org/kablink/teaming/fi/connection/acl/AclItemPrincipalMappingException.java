// Stand-in for the host application's AclItemPrincipalMappingException (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

public class AclItemPrincipalMappingException extends Exception {

	public AclItemPrincipalMappingException(String message) {
		super(message);
	}
}
