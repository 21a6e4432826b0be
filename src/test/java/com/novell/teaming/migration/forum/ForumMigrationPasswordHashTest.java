/*
 * Checks the forum migration password hash against two stored crypt values made outside the code:
 * hashing the right password with a stored value reproduces it, and changing one letter does not.
 */
package com.novell.teaming.migration.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ForumMigrationPasswordHashTest {

	// Expected values made outside the code: `openssl passwd -1 -salt s4ltVal1 forumPass`
	// and `perl -e 'print crypt("oldPass9","xY")'`.
	private static final String MD5_STORED = "$1$s4ltVal1$jVecMBXdVwQBZFxZheZNj.";
	private static final String CLASSIC_STORED = "xYKag394w.4m.";

	private final ForumMigrationPasswordHash hash = new ForumMigrationPasswordHash();

	@Test
	public void md5CryptMatchesOnlyItsPassword() throws Exception {
		// The stored value is the second argument, and the salt is taken from it, so only the
		// matching password gives back the stored string.
		assertEquals(MD5_STORED, hash.hashPassword("forumPass", MD5_STORED));
		assertNotEquals(MD5_STORED, hash.hashPassword("forumPasz", MD5_STORED));
	}

	@Test
	public void classicCryptMatchesOnlyItsPassword() throws Exception {
		// Classic crypt takes its two-character salt from the start of the stored value.
		assertEquals(CLASSIC_STORED, hash.hashPassword("oldPass9", CLASSIC_STORED));
		assertNotEquals(CLASSIC_STORED, hash.hashPassword("oldPass8", CLASSIC_STORED));
	}
}
