// Stand-in for the host application's NoUserByTheNameException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import org.kablink.teaming.NoObjectByTheNameException;

public class NoUserByTheNameException extends NoObjectByTheNameException {

	public NoUserByTheNameException(String userName) {
		super("No user with the name " + userName);
	}
}
