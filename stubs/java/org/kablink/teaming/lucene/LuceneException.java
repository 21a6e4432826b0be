// Stand-in for the host application's LuceneException (not in this repository): only the members this project uses.
package org.kablink.teaming.lucene;

/**
 * Unchecked: an index failure, local or remote.
 */
public class LuceneException extends RuntimeException {

	public LuceneException(String message) {
		super(message);
	}

	public LuceneException(Throwable cause) {
		super(cause);
	}

	public LuceneException(String message, Throwable cause) {
		super(message, cause);
	}
}
