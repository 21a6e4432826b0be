// Stand-in for the host application's NoObjectByTheIdException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class NoObjectByTheIdException extends RuntimeException {

	public NoObjectByTheIdException(String message) {
		super(message);
	}
}
