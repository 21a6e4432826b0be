// Stand-in for the host application's NoBinderByTheIdException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import org.kablink.teaming.NoObjectByTheIdException;

public class NoBinderByTheIdException extends NoObjectByTheIdException {

	public NoBinderByTheIdException(Long binderId) {
		super("No binder with the id " + binderId);
	}

	protected NoBinderByTheIdException(String message) {
		super(message);
	}
}
