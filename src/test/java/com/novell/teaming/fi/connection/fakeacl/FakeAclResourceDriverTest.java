/*
 * Drives the fake ACL driver through its proxy session and through user-mode sessions opened for
 * named users. It checks the ACL on a new directory and which children, permission and visibility
 * each user gets there. It also checks how Vibe users map back to file-system principals and that
 * changes made directly on disk in the root come back from getChangesSince. The proxy session is
 * reused by setting new paths on it, so each setPath decides what the following calls act on.
 */
package com.novell.teaming.fi.connection.fakeacl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.fi.connection.acl.*;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class FakeAclResourceDriverTest {

	@Test
	public void aclChildrenPermissionVisibilityPerFakeUserAndWatchedChanges() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		AclResourceDriver driver = ctx.getBean("fakeAclResourceDriver", AclResourceDriver.class);
		// The nanosecond suffix gives each run its own directory under the driver root.
		String dir = "f2-" + System.nanoTime();
		AclResourceSession proxy = (AclResourceSession) ctx.getBean("resourceDriverManager", ResourceDriverManager.class).getSession("fakeacl");
		proxy.setPath(dir, "folder").createDirectory();
		proxy.setPath(dir, "b.txt").writeFile(new ByteArrayInputStream("abc".getBytes()));
		proxy.setPath(dir);
		assertEquals(new HashSet<AclItem>(Arrays.asList(new AclItem("read", "name", new HashSet<String>(Arrays.asList("fakeviewer", "fakefolderviewer"))),
				new AclItem("write", "name", "fakeeditor"), new AclItem("owner", "name", "fakeowner"))), proxy.getAcl());
		// Each row holds six space-separated values in the order named above. A null permission
		// means the user has none there, and the proxy session is listed under the user name null.
		String[] expected = { // user, permission on dir, children, dir visible, permission on file, file visible
				"null owner [b.txt, folder] true owner true", "fakeviewer read [b.txt, folder] true read true",
				"fakeeditor write [b.txt, folder] true write true", "fakeowner owner [b.txt, folder] true owner true",
				"fakefolderviewer read [folder] true null false", "fakefileviewer null [b.txt, folder] true read true",
				"fakeuser1 null [] false null false"};
		for (String e : expected) {
			String user = e.substring(0, e.indexOf(' '));
			// Row null uses the proxy session, and every other user gets a user-mode session keyed
			// by the id type name.
			AclResourceSession s = user.equals("null") ? proxy : driver.openSessionUserMode(Collections.singletonMap("name", user), null);
			s.setPath(dir);
			List<String> names = new ArrayList<String>();
			for (ResourceItem item : s.getChildren(false, true, true, true))
				names.add(item.getName());
			// getChildren gets the same flags in every row, so the names differ only by what each
			// user may see: fakefolderviewer sees only folder and fakeuser1 sees nothing.
			String row = user + " " + s.getPermissionName(null) + " " + names + " " + s.isVisible(null);
			s.setPath(dir + "/b.txt");
			assertEquals(e, row + " " + s.getPermissionName(null) + " " + s.isVisible(null));
		}
		// Deleting through the proxy removes the whole test directory before the mapping checks.
		proxy.setPath(dir).delete();
		User user = new User();
		user.setName("fakeuser2");
		assertEquals(Collections.singletonMap("name", "fakeuser2"), driver.getAclItemPrincipalMapper().toFileSystemPrincipalId(user));
		user.setName("fakeuser4");
		// The mapper refuses fakeuser4 with AclItemPrincipalMappingException, whereas fakeuser2
		// maps to a one-entry name map.
		try {
			driver.getAclItemPrincipalMapper().toFileSystemPrincipalId(user);
			fail();
		} catch (AclItemPrincipalMappingException refused) {
		}
		// The watcher sees a file created, changed and removed in the root.
		proxy.setPath("");
		// Changes are asked for from this moment on, so older events in the root are not counted.
		long since = System.currentTimeMillis();
		String name = "f2w-" + System.nanoTime() + ".txt";
		// The file is made directly on disk under the driver root, not through a session, so only
		// the change tracking can report it.
		Path file = Paths.get(driver.getRootPath(), name);
		Files.createFile(file);
		Files.write(file, "changed".getBytes());
		Files.delete(file);
		Set<String> types = new TreeSet<String>();
		// Polls up to 100 times at 100 ms, about 10 seconds, and stops once all three change types
		// for this file have been seen.
		for (int i = 0; i < 100 && types.size() < 3; i++, Thread.sleep(100))
			for (ResourceChange change : proxy.getChangesSince(since, 100))
				if (change.getPath().equals(name))
					types.add(change.getType().name());
		// The TreeSet keeps the type names sorted, so the expected string is in alphabetical order
		// rather than event order.
		assertEquals("[file_create, file_or_folder_delete, file_update]", types.toString());
	}
}
