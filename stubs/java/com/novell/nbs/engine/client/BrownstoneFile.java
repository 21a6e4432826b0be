// Replacement for the relevance engine's client (served by no registry): one file of a source.
package com.novell.nbs.engine.client;

import java.util.Set;
import java.util.UUID;

public class BrownstoneFile {

	private final UUID uuid;
	private final String name;
	private final Set<String> words;

	BrownstoneFile(UUID uuid, String name, Set<String> words) {
		this.uuid = uuid;
		this.name = name;
		this.words = words;
	}

	public UUID GetUUID() {
		return uuid;
	}

	Set<String> getWords() {
		return words;
	}

	@Override
	public String toString() {
		return name + " (" + uuid + ")";
	}
}
