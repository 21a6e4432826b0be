// Replacement for the relevance engine's client (served by no registry): an in-memory engine; only the members the project calls.
package com.novell.nbs.engine.client;

import java.util.HashMap;
import java.util.Map;

public class BrownstoneClient {

	/** The engine's databases, one set per server name, kept for the life of the JVM. */
	private static final Map<String, BrownstoneDatabase> databases = new HashMap<String, BrownstoneDatabase>();

	private boolean debug;
	private boolean silent;
	private boolean test;
	private String server = "";

	public void SetDebug() {
		debug = true;
	}

	public void ClearDebug() {
		debug = false;
	}

	public void SetSilent() {
		silent = true;
	}

	public void ClearSilent() {
		silent = false;
	}

	public void SetTest() {
		test = true;
	}

	public void ClearTest() {
		test = false;
	}

	public void SetServer(String server) {
		this.server = server;
	}

	/** The named database on this client's server, made empty on first use. */
	public BrownstoneDatabase GetDatabase(String name) {
		synchronized (databases) {
			String key = server + "|" + name;
			BrownstoneDatabase db = databases.get(key);
			if (db == null) {
				db = new BrownstoneDatabase(name);
				databases.put(key, db);
			}
			return db;
		}
	}
}
