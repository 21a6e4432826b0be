// Stand-in for the host application's remote index interface (not in this repository): only the calls the remote sessions make.
package org.kablink.teaming.lucene;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

/**
 * The index server as seen over RMI. One server holds many indexes; each call names its index.
 */
public interface LuceneIndexRemote extends Remote {

	/** Name the index server is bound under in its RMI registry. */
	String BINDING_NAME = "luceneIndex";

	/** Adds the Lucene Documents in docs. */
	void addDocuments(String indexName, ArrayList docs) throws RemoteException;

	void deleteDocuments(String indexName, Term term) throws RemoteException;

	/** In order, each element is a Document to add or a Term whose documents are deleted. */
	void addDeleteDocuments(String indexName, ArrayList docsToAddOrDelete) throws RemoteException;

	void optimize(String indexName) throws RemoteException;

	void clearIndex(String indexName) throws RemoteException;

	Hits search(String indexName, Query query) throws RemoteException;

	Hits search(String indexName, Query query, int offset, int size) throws RemoteException;

	Hits search(String indexName, Query query, Sort sort) throws RemoteException;

	Hits search(String indexName, Query query, Sort sort, int offset, int size) throws RemoteException;

	/** Tags of the matching documents; userId and isSuper say whose view it is. */
	ArrayList getTags(String indexName, Query query, Long userId, String tag, String type, boolean isSuper) throws RemoteException;

	ArrayList getTagsWithFrequency(String indexName, Query query, Long userId, String tag, String type, boolean isSuper) throws RemoteException;

	/** A flat array of titles, read in pairs by the caller. */
	String[] getSortedTitles(String indexName, Query query, String sortTitleFieldName, String start, String end, int skipsize) throws RemoteException;
}
