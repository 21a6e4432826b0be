// Stand-in for the host application's NoZoneByTheNameException (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import org.kablink.teaming.NoObjectByTheNameException;

public class NoZoneByTheNameException extends NoObjectByTheNameException {

	public NoZoneByTheNameException(String zoneName) {
		super("No zone with the name " + zoneName);
	}
}
