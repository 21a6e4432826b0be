// Stand-in for the host application's ZoneVirtualHostExistsException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class ZoneVirtualHostExistsException extends RuntimeException {

	public ZoneVirtualHostExistsException(String virtualHost) {
		super("A zone with the virtual host '" + virtualHost + "' already exists");
	}
}
