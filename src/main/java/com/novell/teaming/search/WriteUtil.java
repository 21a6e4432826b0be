/*
 * Sends one named write operation to a Lucene write session and takes its argument from an object
 * array.
 */
package com.novell.teaming.search;

import java.util.ArrayList;

import org.apache.lucene.index.Term;
import org.kablink.teaming.search.LuceneWriteSession;

public class WriteUtil {
	public enum Operation {addDocuments, deleteDocuments, addDeleteDocuments, clearIndex, optimize};
	/**
	 * addDocuments and addDeleteDocuments expect an ArrayList at index 0 and deleteDocuments
	 * expects a Term there; clearIndex and optimize ignore arguments. A null operation falls to
	 * the else branch and fails with a NullPointerException when name() is called.
	 */
	public static void executeOnSession(LuceneWriteSession session, Operation operation, Object[] arguments) {
		if (operation == Operation.addDocuments) {
			session.addDocuments((ArrayList) arguments[0]);
		} else if (operation == Operation.deleteDocuments) {
			session.deleteDocuments((Term) arguments[0]);
		} else if (operation == Operation.addDeleteDocuments) {
			session.addDeleteDocuments((ArrayList) arguments[0]);
		} else if (operation == Operation.clearIndex) {
			session.clearIndex();
		} else if (operation == Operation.optimize) {
			session.optimize();
		} else {
			throw new UnsupportedOperationException(operation.name());
		}
	}
}
