/*
 * Runs the forum export parser's main on the forum-archive.txt test resource and compares its
 * console output with the expected lines. In order, these are an entry number line for each of
 * three entries and one file length line after the second.
 */
package com.novell.teaming.portlet.migration;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ForumExportParserTest {

	@Test
	public void mainPrintsEntryNumbersAndFileLengths() throws Exception {
		String archive = new File(getClass().getResource("forum-archive.txt").toURI()).getPath();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ForumExportParser.main(new String[] { archive });
		} finally {
			// System.out is restored in finally, so a failing parse does not leave it redirected
			// for later tests.
			System.setOut(stdout);
		}
		assertEquals(String.join(System.lineSeparator(), "Entry number: 1", "Entry number: 2", "File, length = 12", "Entry number: 3", ""),
				out.toString("UTF-8"));
	}
}
