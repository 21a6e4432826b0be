package com.novell.teaming.search.journal;

/**
 * A failure to add, apply or discard journaled index operations. Unchecked, as it passes through
 * the write session methods.
 */
public class JournalException extends RuntimeException {

	public JournalException(String message) {
		super(message);
	}

	public JournalException(String message, Throwable cause) {
		super(message, cause);
	}
}
