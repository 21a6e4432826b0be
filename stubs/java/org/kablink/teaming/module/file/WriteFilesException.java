// Stand-in for the host application's WriteFilesException (not in this repository): only the members this project uses.
package org.kablink.teaming.module.file;

public class WriteFilesException extends Exception {

	public WriteFilesException(String message, Throwable cause) {
		super(message, cause);
	}
}
