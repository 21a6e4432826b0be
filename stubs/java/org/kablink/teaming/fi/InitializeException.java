// Stand-in for the host application's InitializeException (not in this repository): only the members this project uses.
package org.kablink.teaming.fi;

/**
 * A resource driver failed to initialize.
 */
public class InitializeException extends FIException {

	public InitializeException(String errorCode, Object... errorArgs) {
		super(errorCode, errorArgs);
	}
}
