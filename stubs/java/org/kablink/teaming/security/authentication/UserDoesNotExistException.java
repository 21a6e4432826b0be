// Stand-in for the host application's UserDoesNotExistException (not in this repository): only the members this project uses.
package org.kablink.teaming.security.authentication;

import org.springframework.security.AuthenticationException;

public class UserDoesNotExistException extends AuthenticationException {

	public UserDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
