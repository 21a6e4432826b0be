package com.novell.teaming.search.remote;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.lucene.LuceneIndexRemote;
import org.kablink.teaming.search.AbstractLuceneSession;

/**
 * Base of the remote sessions: the index server found in the RMI registry at the given host and
 * port, and the name of the index the session works on.
 */
public abstract class RemoteLuceneSession extends AbstractLuceneSession {

	protected LuceneIndexRemote index;
	protected String indexName;

	/**
	 * Looks the index server up; a registry that can't be reached, a bad port or a missing binding
	 * is reported as LuceneException.
	 */
	protected void init(String indexName, String indexHost, String rmiPort) throws LuceneException {
		this.indexName = indexName;
		try {
			Registry registry = LocateRegistry.getRegistry(indexHost, Integer.parseInt(rmiPort));
			this.index = (LuceneIndexRemote) registry.lookup(LuceneIndexRemote.BINDING_NAME);
		} catch (NumberFormatException e) {
			throw new LuceneException("Invalid RMI port: " + rmiPort, e);
		} catch (RemoteException e) {
			throw new LuceneException("Cannot reach the index server at " + indexHost + ":" + rmiPort, e);
		} catch (NotBoundException e) {
			throw new LuceneException("No index server bound at " + indexHost + ":" + rmiPort, e);
		}
	}

	/**
	 * An RMI reference holds no connection of its own, so closing only drops it.
	 */
	public void close() throws LuceneException {
		index = null;
	}
}
