// Stand-in for the host application's ZoneNameExistsException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class ZoneNameExistsException extends RuntimeException {

	public ZoneNameExistsException(String zoneName) {
		super("A zone named '" + zoneName + "' already exists");
	}
}
