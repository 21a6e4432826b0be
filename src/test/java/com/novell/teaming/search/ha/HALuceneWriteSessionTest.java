/*
 * Runs HALuceneWriteSession.main with System.out redirected to a UTF-8 buffer, restoring the real
 * stream in finally, and checks how many lines were printed and the content of several of them.
 */
package com.novell.teaming.search.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HALuceneWriteSessionTest {

	@Test
	public void mainPrintsTheHexOfEachByte() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			HALuceneWriteSession.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Splitting on the platform line separator keeps the empty line in the middle of the
		// output, which is why lines[29] exists and is empty.
		String[] lines = out.toString("UTF-8").split(System.lineSeparator());
		assertEquals(39, lines.length);
		assertEquals("With 0xff   : 1", lines[0]);
		// The sixth byte is -3.
		assertEquals("With 0x00FF : fd", lines[26]);
		assertEquals("With Liferay: 1fd", lines[27]);
		assertEquals("With Encrypt: fd", lines[28]);
		assertTrue(lines[29].isEmpty());
	}
}
