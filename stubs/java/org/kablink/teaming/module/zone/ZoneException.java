// Stand-in for the host application's ZoneException (not in this repository): only the members this project uses.
package org.kablink.teaming.module.zone;

/**
 * Unchecked: a zone operation that failed or is not allowed.
 */
public class ZoneException extends RuntimeException {

	public ZoneException(String message) {
		super(message);
	}
}
