// Stand-in for the host application's NoObjectByTheNameException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class NoObjectByTheNameException extends RuntimeException {

	public NoObjectByTheNameException(String message) {
		super(message);
	}
}
