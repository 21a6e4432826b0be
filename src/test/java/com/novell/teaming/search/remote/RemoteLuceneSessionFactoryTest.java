/*
 * Tests the RMI session factory for one index node. The first test adds four tagged documents to a
 * fresh index and then searches them with sorting and paging. It reads back the distinct tags, the
 * tag frequencies and the sorted titles, then deletes, optimizes and clears the index. The second
 * test checks where the host and port come from: a value set on the bean is used first, then the
 * settings, and then "localhost" and "1199" when both settings are empty. doc() is public and
 * static, and the other search tests use it to build documents.
 */
package com.novell.teaming.search.remote;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.*;
import org.junit.Test;
import org.kablink.teaming.lucene.Hits;
import org.kablink.teaming.search.LuceneReadSession;
import org.kablink.teaming.search.LuceneWriteSession;
import org.kablink.teaming.util.SPropsUtil;

import example.ExampleHost;

public class RemoteLuceneSessionFactoryTest {

	/**
	 * Fields are stored and not analyzed, so a TermQuery matches the exact value and the title can
	 * be used as a string sort key.
	 */
	public static Document doc(String id, String title, String... tags) {
		Document d = new Document();
		d.add(new Field("docId", id, Field.Store.YES, Field.Index.NOT_ANALYZED));
		d.add(new Field("title", title, Field.Store.YES, Field.Index.NOT_ANALYZED));
		for (String tag : tags)
			d.add(new Field("tag", tag, Field.Store.YES, Field.Index.NOT_ANALYZED));
		return d;
	}

	/**
	 * Collects the titles in the order the hits came back.
	 */
	private static ArrayList<String> titles(Hits hits) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < hits.length(); i++)
			titles.add(hits.doc(i).get("title"));
		return titles;
	}

	@Test
	public void addsSearchesDeletesClearsAndReadsTagsAndTitlesOverRmi() {
		RemoteLuceneSessionFactory factory = ExampleHost.start().getBean("luceneSessionFactoryNode1", RemoteLuceneSessionFactory.class);
		String index = "s1_" + System.nanoTime();
		LuceneWriteSession w = factory.openWriteSession(index);
		w.addDocuments(new ArrayList(asList(doc("1", "delta", "red", "blue"), doc("2", "alpha", "red"),
				doc("3", "charlie", "green"), doc("4", "bravo"))));
		LuceneReadSession r = factory.openReadSession(index);
		Query all = new MatchAllDocsQuery();
		Sort byTitle = new Sort(new SortField("title", SortField.STRING));
		assertEquals(4, r.search(all).length());
		assertEquals(asList("alpha", "bravo", "charlie", "delta"), titles(r.search(all, byTitle)));
		// Offset 1 and count 2 over the sorted titles alpha, bravo, charlie, delta give bravo and
		// charlie.
		assertEquals(asList("bravo", "charlie"), titles(r.search(all, byTitle, 1, 2)));
		Hits red = r.search(new TermQuery(new Term("tag", "red")), 1, 5);
		// Starting at offset 1 of the two "red" documents returns one hit, while getTotalHits
		// still counts both.
		assertEquals(asList(1, 2), asList(red.length(), red.getTotalHits()));
		assertEquals(asList("blue", "green", "red"), r.getTags(all, null, "tag"));
		// Entry 2 of the sorted distinct tags is "red", with frequency 2 from documents 1 and 2.
		Map red2 = (Map) r.getTagsWithFrequency(all, null, "tag").get(2);
		assertEquals(asList("red", 2), asList(red2.get("tag"), red2.get("frequency")));
		// This matches taking the sorted titles in runs of 3 and keeping each run's first and
		// last: alpha to charlie, then delta on its own.
		assertEquals(asList(asList("alpha", "charlie"), asList("delta", "delta")), r.getSortedTitles(all, "title", "", "", 3));

		w.deleteDocuments(new Term("docId", "1"));
		w.optimize();
		assertEquals(asList("alpha", "bravo", "charlie"), titles(r.search(all, byTitle)));
		w.clearIndex();
		assertEquals(0, r.search(all).length());
		w.close();
		r.close();
	}

	@Test
	public void settingsComeFromTheBeanThenTheSettingsThenLocalhost1199() throws Exception {
		RemoteLuceneSessionFactory f = new RemoteLuceneSessionFactory();
		f.setRmiPort("17999");
		f.afterPropertiesSet();
		assertEquals(asList(SPropsUtil.getString("lucene.index.hostname"), "17999"), asList(f.getIndexHost(), f.getRmiPort()));
		// Empty values are set before the factory is created and cleared in finally, so the
		// defaults are tested without changing the settings for other tests.
		System.setProperty("lucene.index.hostname", "");
		System.setProperty("lucene.rmi.port", "");
		try {
			f = new RemoteLuceneSessionFactory();
			f.afterPropertiesSet();
		} finally {
			System.clearProperty("lucene.index.hostname");
			System.clearProperty("lucene.rmi.port");
		}
		assertEquals(asList("localhost", "1199"), asList(f.getIndexHost(), f.getRmiPort()));
	}
}
