package com.novell.teaming.search.journal.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.Term;
import org.junit.Test;

import com.novell.teaming.search.WriteUtil.Operation;
import com.novell.teaming.search.journal.JournalManager;

import example.ExampleHost;

public class JournalManagerImplTest {

	/** Applies the node's journal, listing what it replays; the operation on t1 fails. */
	static List<String> apply(JournalManager journal, String index) {
		List<String> seen = new ArrayList<String>();
		journal.apply("s4node", index, (operation, args) -> {
			String arg = args.length == 0 ? "" : ":" + ((Term) args[0]).text();
			seen.add(operation + arg);
			if (arg.equals(":t1"))
				throw new IllegalStateException("t1 fails");
		});
		return seen;
	}

	/** Five deletes and an optimize are replayed in order (a failing one is dropped too), another node's entry among them stays, then discard drops what is left. */
	static void addApplyDiscard(JournalManager journal, String index) {
		for (int i = 0; i < 5; i++) {
			journal.add("s4node", index, Operation.deleteDocuments, new Term("docId", "t" + i));
			if (i == 0)
				journal.add("s4other", index, Operation.optimize);
		}
		journal.add("s4node", index, Operation.optimize);
		assertEquals(asList("deleteDocuments:t0", "deleteDocuments:t1", "deleteDocuments:t2", "deleteDocuments:t3",
				"deleteDocuments:t4", "optimize"), apply(journal, index));
		assertEquals(asList(), apply(journal, index));
		// Another node's entry within the applied id range is still there for that node.
		List<String> other = new ArrayList<String>();
		journal.apply("s4other", index, (operation, args) -> other.add(operation.name()));
		assertEquals(asList("optimize"), other);
		journal.add("s4node", index, Operation.clearIndex);
		journal.discard("s4node", index);
		assertEquals(asList(), apply(journal, index));
	}

	@Test
	public void databaseJournalAddsAppliesInBatchesAndDiscards() {
		JournalManager journal = ExampleHost.start().getBean("searchJournalManager", JournalManager.class);
		System.setProperty("indexing.journaled.operation.batch.size", "2");
		try {
			addApplyDiscard(journal, "s4_" + System.nanoTime());
		} finally {
			System.clearProperty("indexing.journaled.operation.batch.size");
		}
	}

	@Test
	public void inMemoryJournalAddsAppliesAndDiscards() {
		ExampleHost.start();
		addApplyDiscard(new InMemoryNonSharedJournalManager(), "s4_" + System.nanoTime());
	}
}
