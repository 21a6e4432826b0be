/*
 * Checks that WriteUtil.executeOnSession turns each Operation into the matching call on a write
 * session, passing the elements of its argument array as that call's arguments. The test uses a
 * fresh index on node 1 and verifies every step through a read session on the same index.
 */
package com.novell.teaming.search;

import static com.novell.teaming.search.remote.RemoteLuceneSessionFactoryTest.doc;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.junit.Test;
import org.kablink.teaming.search.*;

import com.novell.teaming.search.WriteUtil.Operation;
import com.novell.teaming.search.remote.RemoteLuceneSessionFactory;

import example.ExampleHost;

public class WriteUtilTest {

	@Test
	public void executesEveryOperationOnTheSession() {
		RemoteLuceneSessionFactory factory = ExampleHost.start().getBean("luceneSessionFactoryNode1", RemoteLuceneSessionFactory.class);
		String index = "s7_" + System.nanoTime();
		LuceneWriteSession w = factory.openWriteSession(index);
		LuceneReadSession r = factory.openReadSession(index);
		MatchAllDocsQuery all = new MatchAllDocsQuery();
		// The list is passed as a single argument; addDeleteDocuments takes one mixed list in
		// which a Document is added and a Term deletes matching documents.
		WriteUtil.executeOnSession(w, Operation.addDocuments, new Object[] {new ArrayList(asList(doc("1", "a"), doc("2", "b")))});
		assertEquals(2, r.search(all).length());
		WriteUtil.executeOnSession(w, Operation.addDeleteDocuments, new Object[] {new ArrayList(asList(doc("3", "c"), new Term("docId", "1")))});
		WriteUtil.executeOnSession(w, Operation.deleteDocuments, new Object[] {new Term("docId", "2")});
		// optimize and clearIndex take no arguments, so null is passed as the array.
		WriteUtil.executeOnSession(w, Operation.optimize, null);
		// Adding 1 and 2, then adding 3 while deleting 1, then deleting 2 leaves only the document
		// titled "c".
		assertEquals("c", r.search(all).doc(0).get("title"));
		WriteUtil.executeOnSession(w, Operation.clearIndex, null);
		assertEquals(0, r.search(all).length());
	}
}
