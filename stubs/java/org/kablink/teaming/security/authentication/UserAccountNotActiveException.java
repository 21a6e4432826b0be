// Stand-in for the host application's UserAccountNotActiveException (not in this repository): only the members this project uses.
package org.kablink.teaming.security.authentication;

import org.springframework.security.AuthenticationException;

public class UserAccountNotActiveException extends AuthenticationException {

	public UserAccountNotActiveException(String message) {
		super(message);
	}
}
