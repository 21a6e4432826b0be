// Replacement for the relevance engine's client (served by no registry): a source keeps its files' words in memory and groups the files that share a word.
package com.novell.nbs.engine.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class BrownstoneSource {

	/** Shorter runs of letters and digits are not words. */
	private static final int MIN_WORD_LENGTH = 3;

	private final String name;
	private final Map<UUID, BrownstoneFile> files = new LinkedHashMap<UUID, BrownstoneFile>();

	BrownstoneSource(String name) {
		this.name = name;
	}

	/** Reads the file now (the caller may delete it afterwards) and keeps its words under a new UUID. */
	public synchronized BrownstoneFile AddFile(File file) {
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BrownstoneFile f = new BrownstoneFile(UUID.randomUUID(), file.getName(), words(text));
		files.put(f.GetUUID(), f);
		return f;
	}

	public synchronized void RemoveFile(String uuid) {
		if (files.remove(UUID.fromString(uuid)) == null)
			throw new IllegalArgumentException("No file '" + uuid + "' in source '" + name + "'");
	}

	/** One group per word that two or more files share, holding those files. */
	public synchronized BrownstoneGroups GetGroups() {
		Map<String, List<BrownstoneFile>> byWord = new TreeMap<String, List<BrownstoneFile>>();
		for (BrownstoneFile f : files.values()) {
			for (String word : f.getWords()) {
				List<BrownstoneFile> list = byWord.get(word);
				if (list == null) {
					list = new ArrayList<BrownstoneFile>();
					byWord.put(word, list);
				}
				list.add(f);
			}
		}
		List<BrownstoneGroup> groups = new ArrayList<BrownstoneGroup>();
		for (Map.Entry<String, List<BrownstoneFile>> e : byWord.entrySet()) {
			if (e.getValue().size() > 1)
				groups.add(new BrownstoneGroup(e.getKey(), e.getValue()));
		}
		return new BrownstoneGroups(groups);
	}

	private static Set<String> words(String text) {
		Set<String> words = new TreeSet<String>();
		StringBuilder word = new StringBuilder();
		for (int i = 0; i <= text.length(); i++) {
			char c = (i < text.length()) ? text.charAt(i) : ' ';
			if (Character.isLetterOrDigit(c)) {
				word.append(Character.toLowerCase(c));
			}
			else {
				if (word.length() >= MIN_WORD_LENGTH)
					words.add(word.toString());
				word.setLength(0);
			}
		}
		return words;
	}
}
