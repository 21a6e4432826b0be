// Stand-in for the host application's FIException (not in this repository): only the members this project uses.
package org.kablink.teaming.fi;

import java.util.Arrays;

/**
 * A file-integration failure, named by an error code with its arguments, e.g.
 * ("fi.error.file.doesnot.exist", "/ws/a.txt") reads "fi.error.file.doesnot.exist [/ws/a.txt]".
 */
public class FIException extends RuntimeException {

	private final String errorCode;
	private final Object[] errorArgs;

	public FIException(String errorCode, Object... errorArgs) {
		super(errorCode + (errorArgs != null && errorArgs.length > 0 ? " " + Arrays.toString(errorArgs) : ""));
		this.errorCode = errorCode;
		this.errorArgs = errorArgs;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
