/*
 * Runs the session wrapper's main method with standard output redirected and checks its three
 * printed lines: two sample items and a map of names to id lists.
 */
package com.novell.teaming.fi.connection.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TraceableAclResourceSessionWrapperTest {

	@Test
	public void mainPrintsItsSampleAclItemsAndMap() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured as UTF-8, and System.out is restored in finally even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TraceableAclResourceSessionWrapper.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String[] lines = out.toString("UTF-8").split(System.lineSeparator());
		// Splitting on the platform line separator assumes main prints exactly three lines.
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].contains("alice.acme") && lines[0].contains("bob") && lines[0].contains("write"));
		assertTrue(lines[1], lines[1].contains("aaa/bbb/junk.txt") && lines[1].contains("admin"));
		assertEquals("{bob=[37, 89], alice=[37, 52]}", lines[2]);
	}
}
