// Replacement for the relevance engine's client (served by no registry): a source's groups, walked with Start/HasNext/Next/Stop.
package com.novell.nbs.engine.client;

import java.util.List;

public class BrownstoneGroups {

	private final List<BrownstoneGroup> groups;
	private int next;

	BrownstoneGroups(List<BrownstoneGroup> groups) {
		this.groups = groups;
	}

	public void Start() {
		next = 0;
	}

	public boolean HasNext() {
		return next < groups.size();
	}

	public BrownstoneGroup Next() {
		return groups.get(next++);
	}

	public void Stop() {
		next = groups.size();
	}
}
