// Replaces the host's remote index server (not in this repository): an RMI registry at the configured address and port serving one in-memory Lucene 3.6 index per index name.
package org.kablink.teaming.lucene;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 * start() creates the registry and binds the server under LuceneIndexRemote.BINDING_NAME, both on
 * the one port; stop() unbinds and closes them. The indexes stay in memory, so a server started
 * again serves what it held before. Tags of a document are the stored values of the field named by
 * the tag type; sorted titles are the stored values of the title field.
 */
public class LuceneIndexServer implements LuceneIndexRemote {

	private String host;
	private int port;
	private final Map<String, Directory> indexes = new HashMap<String, Directory>();
	private Registry registry;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		Sockets sockets = new Sockets(host);
		registry = LocateRegistry.createRegistry(port, sockets, sockets);
		registry.rebind(BINDING_NAME, UnicastRemoteObject.exportObject(this, port, sockets, sockets));
	}

	public synchronized void stop() throws IOException {
		if (registry != null) {
			UnicastRemoteObject.unexportObject(this, true);
			UnicastRemoteObject.unexportObject(registry, true);
			registry = null;
		}
	}

	private interface Write {
		void run(IndexWriter writer) throws IOException;
	}

	private Directory index(String indexName) throws IOException {
		Directory dir = indexes.get(indexName);
		if (dir == null) {
			dir = new RAMDirectory();
			write(dir, writer -> {});	// an empty commit, so the new index can be read
			indexes.put(indexName, dir);
		}
		return dir;
	}

	private static void write(Directory dir, Write work) throws IOException {
		IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer(Version.LUCENE_36)));
		try {
			work.run(writer);
		} finally {
			writer.close();
		}
	}

	private synchronized void write(String indexName, Write work) throws RemoteException {
		try {
			write(index(indexName), work);
		} catch (IOException e) {
			throw new RemoteException("Cannot write the index " + indexName, e);
		}
	}

	public void addDocuments(String indexName, ArrayList docs) throws RemoteException {
		write(indexName, writer -> {
			for (Object doc : docs)
				writer.addDocument((Document) doc);
		});
	}

	public void deleteDocuments(String indexName, Term term) throws RemoteException {
		write(indexName, writer -> writer.deleteDocuments(term));
	}

	public void addDeleteDocuments(String indexName, ArrayList docsToAddOrDelete) throws RemoteException {
		write(indexName, writer -> {
			for (Object o : docsToAddOrDelete) {
				if (o instanceof Term)
					writer.deleteDocuments((Term) o);
				else
					writer.addDocument((Document) o);
			}
		});
	}

	public void optimize(String indexName) throws RemoteException {
		write(indexName, writer -> writer.forceMerge(1));
	}

	public void clearIndex(String indexName) throws RemoteException {
		write(indexName, IndexWriter::deleteAll);
	}

	/** The page of size documents from offset of those matching, in score order or the sort's. */
	private synchronized Hits find(String indexName, Query query, Sort sort, int offset, int size) throws RemoteException {
		try {
			IndexReader reader = IndexReader.open(index(indexName));
			try {
				IndexSearcher searcher = new IndexSearcher(reader);
				int n = Math.max(1, reader.maxDoc());
				TopDocs top = (sort == null) ? searcher.search(query, n) : searcher.search(query, null, n, sort);
				List<Document> docs = new ArrayList<Document>();
				for (int i = offset; i < top.scoreDocs.length && i - offset < size; i++)
					docs.add(searcher.doc(top.scoreDocs[i].doc));
				return new Hits(docs, top.totalHits);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RemoteException("Cannot search the index " + indexName, e);
		}
	}

	public Hits search(String indexName, Query query) throws RemoteException {
		return find(indexName, query, null, 0, Integer.MAX_VALUE);
	}

	public Hits search(String indexName, Query query, int offset, int size) throws RemoteException {
		return find(indexName, query, null, offset, size);
	}

	public Hits search(String indexName, Query query, Sort sort) throws RemoteException {
		return find(indexName, query, sort, 0, Integer.MAX_VALUE);
	}

	public Hits search(String indexName, Query query, Sort sort, int offset, int size) throws RemoteException {
		return find(indexName, query, sort, offset, size);
	}

	/** Each tag (value of the field named type, starting with tag when given) of the matches, with its count, in order. */
	private TreeMap<String, Integer> tags(String indexName, Query query, String tag, String type) throws RemoteException {
		TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
		Hits hits = search(indexName, query);
		for (int i = 0; i < hits.length(); i++) {
			for (String value : hits.doc(i).getValues(type)) {
				if (tag == null || value.startsWith(tag))
					counts.merge(value, 1, Integer::sum);
			}
		}
		return counts;
	}

	public ArrayList getTags(String indexName, Query query, Long userId, String tag, String type, boolean isSuper) throws RemoteException {
		return new ArrayList<String>(tags(indexName, query, tag, type).keySet());
	}

	/** Each element a map of "tag" and "frequency" (the number of matches carrying the tag). */
	public ArrayList getTagsWithFrequency(String indexName, Query query, Long userId, String tag, String type, boolean isSuper) throws RemoteException {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : tags(indexName, query, tag, type).entrySet()) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tag", e.getKey());
			m.put("frequency", e.getValue());
			result.add(m);
		}
		return result;
	}

	/**
	 * The titles of the matches from start to end (each bound left out when empty), sorted and cut
	 * into groups of skipsize: for each group its first and its last title.
	 */
	public String[] getSortedTitles(String indexName, Query query, String sortTitleFieldName, String start, String end, int skipsize) throws RemoteException {
		List<String> titles = new ArrayList<String>();
		Hits hits = search(indexName, query);
		for (int i = 0; i < hits.length(); i++) {
			String title = hits.doc(i).get(sortTitleFieldName);
			if (title != null && (start == null || start.isEmpty() || title.compareTo(start) >= 0)
					&& (end == null || end.isEmpty() || title.compareTo(end) <= 0))
				titles.add(title);
		}
		Collections.sort(titles);
		List<String> result = new ArrayList<String>();
		int step = Math.max(1, skipsize);
		for (int i = 0; i < titles.size(); i += step) {
			result.add(titles.get(i));
			result.add(titles.get(Math.min(i + step, titles.size()) - 1));
		}
		return result.toArray(new String[result.size()]);
	}

	/** Listens on the server's address only, and connects there whatever host a stub names. */
	static class Sockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
		private final String host;

		Sockets(String host) {
			this.host = host;
		}

		public Socket createSocket(String stubHost, int port) throws IOException {
			return new Socket(host, port);
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getByName(host));
		}

		public boolean equals(Object o) {
			return o instanceof Sockets && ((Sockets) o).host.equals(host);
		}

		public int hashCode() {
			return host.hashCode();
		}
	}
}
