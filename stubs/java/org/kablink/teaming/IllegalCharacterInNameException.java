// Stand-in for the host application's IllegalCharacterInNameException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class IllegalCharacterInNameException extends RuntimeException {

	public IllegalCharacterInNameException(String errorCode) {
		super(errorCode);
	}
}
