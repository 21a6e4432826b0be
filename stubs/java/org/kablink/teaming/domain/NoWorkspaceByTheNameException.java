// Stand-in for the host application's NoWorkspaceByTheNameException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import org.kablink.teaming.NoObjectByTheNameException;

public class NoWorkspaceByTheNameException extends NoObjectByTheNameException {

	public NoWorkspaceByTheNameException(String workspaceName) {
		super("No workspace with the name " + workspaceName);
	}
}
