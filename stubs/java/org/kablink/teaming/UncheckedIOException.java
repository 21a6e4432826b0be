// Stand-in for the host application's UncheckedIOException (not in this repository): only the members this project uses.
package org.kablink.teaming;

import java.io.IOException;

public class UncheckedIOException extends RuntimeException {

	public UncheckedIOException(IOException cause) {
		super(cause);
	}
}
