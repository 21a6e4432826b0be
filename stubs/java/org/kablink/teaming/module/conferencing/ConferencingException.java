// Stand-in for the host application's ConferencingException (not in this repository): only the members this project uses.
package org.kablink.teaming.module.conferencing;

public class ConferencingException extends Exception {

	private final int code;

	public ConferencingException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
