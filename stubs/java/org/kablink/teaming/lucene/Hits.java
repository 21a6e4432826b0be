// Stand-in for the host application's Hits (not in this repository): only the members this project uses.
package org.kablink.teaming.lucene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;

/**
 * The documents a search returned (one page of them), and how many matched in all.
 * Serializable, so it travels back from the remote index.
 */
public class Hits implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Document> documents;
	private final int totalHits;

	public Hits(List<Document> documents, int totalHits) {
		this.documents = new ArrayList<Document>(documents);
		this.totalHits = totalHits;
	}

	/** Number of documents held here. */
	public int length() {
		return documents.size();
	}

	public Document doc(int n) {
		return documents.get(n);
	}

	/** Number of documents that matched the query, this page or not. */
	public int getTotalHits() {
		return totalHits;
	}
}
