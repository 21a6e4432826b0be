// Stand-in for the host application's NoBinderByTheNameException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import org.kablink.teaming.NoObjectByTheNameException;

public class NoBinderByTheNameException extends NoObjectByTheNameException {

	public NoBinderByTheNameException(String binderName) {
		super("No binder with the name " + binderName);
	}
}
