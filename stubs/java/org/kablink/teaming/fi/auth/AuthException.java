// Stand-in for the host application's AuthException (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.auth;

/**
 * Opening an authenticated session was refused.
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}
}
