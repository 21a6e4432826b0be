// Stand-in for the host application's AccessControlException (not in this repository): only the members this project uses.
package org.kablink.teaming.security;

public class AccessControlException extends RuntimeException {

	public AccessControlException() {
		super("Access denied");
	}

	public AccessControlException(String message) {
		super(message);
	}
}
