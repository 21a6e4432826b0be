/*
 * Tests the high-availability session factory over two RMI index nodes. A write with no node names
 * reaches both nodes, while a write that names a node reaches only that node. With node 1's server
 * stopped, reads are answered by node 2. A write for node 1 is then lost while its deferred update
 * log is off; once the log is on, the write is journaled and later replayed by the admin module.
 * count and write are public and static so that other tests can reuse them.
 */
package com.novell.teaming.search.ha;

import static com.novell.teaming.search.remote.RemoteLuceneSessionFactoryTest.doc;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.junit.Test;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.lucene.LuceneIndexServer;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.search.*;
import org.kablink.teaming.util.SPropsUtil;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class HALuceneSessionFactoryTest {

	/** Documents of that id in the zone's index. */
	public static int count(LuceneSessionFactory factory, String id) {
		LuceneReadSession r = factory.openReadSession();
		try {
			// Every test document has its id in the docId field, so this counts the copies of that
			// id in the session's index.
			return r.search(new TermQuery(new Term("docId", id))).length();
		} finally {
			r.close();
		}
	}

	/** Adds a document through a session on the nodes named (null: a normal write). */
	public static void write(LuceneSessionFactory factory, String[] nodeNames, String id) {
		// With null the write goes to every node; otherwise only the named nodes are used, and the
		// "NODE2" call below shows that the names match regardless of case.
		LuceneWriteSession w = factory.openWriteSession(nodeNames);
		try {
			w.addDocuments(new ArrayList(asList(doc(id, id))));
		} finally {
			w.close();
		}
	}

	@Test
	public void writesReachEveryNodeReadsFailOverAndAnUnreachableNodeIsJournaled() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		HALuceneSessionFactory ha = ctx.getBean("luceneSessionFactory", HALuceneSessionFactory.class);
		LuceneSessionFactory node1 = ctx.getBean("luceneSessionFactoryNode1", LuceneSessionFactory.class);
		LuceneSessionFactory node2 = ctx.getBean("luceneSessionFactoryNode2", LuceneSessionFactory.class);
		AdminModule admin = ctx.getBean("adminModule", AdminModule.class);
		LuceneIndexServer server1 = ctx.getBean("luceneIndexServer1", LuceneIndexServer.class);
		// The second node's info string is built from the index host name and node 2's RMI port in
		// the settings.
		assertEquals("name=node2, title=node2, indexHost=" + SPropsUtil.getString("lucene.index.hostname") + ", rmiPort="
				+ SPropsUtil.getString("lucene.ha.node2.rmi.port"), ha.getNodesInfo()[1]);

		String id = "s2_" + System.nanoTime();
		write(ha, null, id);
		assertEquals(asList(1, 1), asList(count(node1, id), count(node2, id)));
		write(ha, new String[] {"NODE2"}, id + "r");
		assertEquals(asList(0, 1), asList(count(node1, id + "r"), count(node2, id + "r")));

		// Node 1 is first in retrieveIndexNodes; its id is kept so that its deferred update log
		// can be switched on below.
		String node1Id = admin.retrieveIndexNodes().get(0).getId();
		server1.stop();
		try {
			// node1 is the only readwrite node: its read fails, node2 answers
			assertEquals(1, count(ha, id));
			assertNotNull(ha.getNodes().get(0).getLastOpenErrorTime());
			// without its deferred update log the write is lost for node1, which stays in synch
			write(ha, null, id + "lost");
			assertTrue(admin.retrieveIndexNodes().get(0).getNoDeferredUpdateLogRecords());
			// The third argument switches the deferred update log on, and the nulls leave the
			// node's other values as they were.
			admin.updateIndexNode(node1Id, null, Boolean.TRUE, null);
			write(ha, null, id + "j");
			// The journaled write leaves a record waiting for node 1, so the no-records flag is
			// now false.
			assertFalse(admin.retrieveIndexNodes().get(0).getNoDeferredUpdateLogRecords());
			assertEquals(1, count(ha, id + "j"));
			try {
				// A session that names a node which is out of synch is refused with a
				// LuceneException.
				ha.openWriteSession(new String[] {"node1"});
				fail("reindexing an out-of-synch node");
			} catch (LuceneException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("out-of-synch"));
			}
		} finally {
			// The server is restarted in finally, so a failed assertion does not leave node 1
			// down.
			server1.start();
		}
		// The restart alone does not replay the journal; the document reaches node 1 only after
		// applyDeferredUpdateLogRecords.
		assertEquals(0, count(node1, id + "j"));
		admin.applyDeferredUpdateLogRecords(admin.retrieveIndexNodes().get(0));
		// The write made while the log was off never reaches node 1, and the flag is true again
		// once the journal has been applied.
		assertEquals(asList(1, 0), asList(count(node1, id + "j"), count(node1, id + "lost")));
		assertTrue(admin.retrieveIndexNodes().get(0).getNoDeferredUpdateLogRecords());
	}
}
