// Replacement for the relevance engine's client (served by no registry): a database of sources, in memory.
package com.novell.nbs.engine.client;

import java.util.HashMap;
import java.util.Map;

public class BrownstoneDatabase {

	private final String name;
	private final Map<String, BrownstoneSource> sources = new HashMap<String, BrownstoneSource>();

	BrownstoneDatabase(String name) {
		this.name = name;
	}

	/** The existing source of that name, or null. */
	public synchronized BrownstoneSource GetSource(String sourceName) {
		return sources.get(sourceName);
	}

	public synchronized BrownstoneSource CreateSource(String sourceName) {
		if (sources.containsKey(sourceName))
			throw new IllegalStateException("Source '" + sourceName + "' already exists in database '" + name + "'");
		BrownstoneSource source = new BrownstoneSource(sourceName);
		sources.put(sourceName, source);
		return source;
	}
}
