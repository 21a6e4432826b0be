/*
 * Opens an authenticated session owned by id 42 and checks that the owner's single ACL item is
 * reported for a file and a directory, that children show the owner as inherited, and that a
 * session opened without an owner or with a fresh AuthInfo fails.
 */
package com.novell.teaming.fi.connection.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.Test;
import org.kablink.teaming.fi.auth.AuthException;
import org.kablink.teaming.fi.auth.AuthInfo;
import org.kablink.teaming.fi.connection.acl.AclItem;

import example.ExampleHost;

public class AbstractAuthAclResourceDriverTest {

	@Test
	public void sessionOwnedByTheGivenIdWithInheritingChildren() throws Exception {
		AbstractAuthAclResourceDriver driver = ExampleHost.start().getBean("authAclResourceDriver", TraceableAuthAclResourceDriverWrapper.class);
		// owner is the shared tail of each resource's string form, used for both the file and the
		// directory entry.
		String dir = "f5-" + System.nanoTime(), owner = ", aclInherited=true, owner=42 (dbid)}";
		AbstractAuthAclResourceSession s = driver.openSessionWithAuthAndOwnerName(42L, driver.retrieveAuthInfo("uuid-f5"));
		s.setPath(dir, "sub").createDirectory();
		s.setPath(dir, "a.txt").writeFile(new ByteArrayInputStream("abc".getBytes()));
		assertEquals(Collections.singleton(new AclItem("owner", "dbid", "42")), s.getAcl());
		// lastModified is read from the session after the write, so the expected string holds the
		// real timestamp.
		String file = "{file=" + dir + "/a.txt, lastModified=" + s.lastModified() + ", contentLength=3" + owner;
		assertEquals(file, s.getResource(true, true).toString());
		s.setPath(dir);
		assertEquals("[" + file + ", {directory=" + dir + "/sub" + owner + "]", s.getChildren(false, true, true, true).toString());
		assertEquals("owner", s.getPermissionName(null));
		s.delete();
		try {
			// Without an owner name, getAcl throws IllegalStateException.
			driver.openSessionWithAuth(driver.retrieveAuthInfo("uuid-f5")).getAcl();
			fail();
		} catch (IllegalStateException noOwner) {
		}
		try {
			// A fresh AuthInfo, not one from retrieveAuthInfo, is rejected with AuthException when
			// the session is opened.
			driver.openSessionWithAuthAndOwnerName(42L, new AuthInfo());
			fail();
		} catch (AuthException notIssued) {
		}
	}
}
