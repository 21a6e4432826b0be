// Stand-in for the host application's NoIndexNodeByTheIdException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import org.kablink.teaming.NoObjectByTheIdException;

public class NoIndexNodeByTheIdException extends NoObjectByTheIdException {

	public NoIndexNodeByTheIdException(String indexNodeId) {
		super("No index node with the id " + indexNodeId);
	}
}
