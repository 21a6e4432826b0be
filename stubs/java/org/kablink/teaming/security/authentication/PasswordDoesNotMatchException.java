// Stand-in for the host application's PasswordDoesNotMatchException (not in this repository): only the members this project uses.
package org.kablink.teaming.security.authentication;

import org.springframework.security.AuthenticationException;

public class PasswordDoesNotMatchException extends AuthenticationException {

	public PasswordDoesNotMatchException(String message) {
		super(message);
	}
}
