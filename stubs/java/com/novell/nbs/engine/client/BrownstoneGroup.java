// Replacement for the relevance engine's client (served by no registry): the files that share one word, walked with Start/HasNext/Next/Stop.
package com.novell.nbs.engine.client;

import java.util.ArrayList;
import java.util.List;

public class BrownstoneGroup {

	private final String word;
	private final List<BrownstoneFile> files;
	private int next;

	BrownstoneGroup(String word, List<BrownstoneFile> files) {
		this.word = word;
		this.files = new ArrayList<BrownstoneFile>(files);
	}

	public void Start() {
		next = 0;
	}

	public boolean HasNext() {
		return next < files.size();
	}

	public BrownstoneFile Next() {
		return files.get(next++);
	}

	public void Stop() {
		next = files.size();
	}

	@Override
	public String toString() {
		return word;
	}
}
