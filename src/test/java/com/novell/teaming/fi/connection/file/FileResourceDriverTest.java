/*
 * Exercises the plain file driver through a session from the driver manager: writing, reading,
 * listing, moving and deleting under the driver root, and rejecting a path that climbs above it. A
 * second test restarts the mountable driver and checks from the captured log lines that its
 * shutdown and initialize scripts run in that order, with their output logged.
 */
package com.novell.teaming.fi.connection.file;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;
import example.LogCapture;

public class FileResourceDriverTest {

	@Test
	public void treeWrittenListedReadMovedAndDeleted() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		String dir = "f1-" + System.nanoTime();
		// Opening the session at a nested path lets writeFile create the missing directories, as
		// the isFile check shows.
		ResourceSession s = ctx.getBean("resourceDriverManager", ResourceDriverManager.class).getSession("files", dir + "/sub/a.txt");
		s.writeFile(new ByteArrayInputStream("hello".getBytes()));
		File root = new File(ctx.getBean("fileResourceDriver", FileResourceDriver.class).getRootPath());
		assertTrue(new File(root, dir + "/sub/a.txt").isFile());
		assertEquals(5, s.getContentLength());
		assertArrayEquals(new String[] {"a.txt"}, s.setPath(dir, "sub").listNames());
		// The doubled slash and the dot segment are normalized away, so this reaches the same
		// a.txt.
		assertEquals("hello", new String(s.setPath(dir + "//sub/./a.txt").readFile().readAllBytes()));
		// move leaves the session pointing at the new path and empties sub, as the next two checks
		// show.
		s.move(dir + "/other", "b.txt");
		assertEquals(dir + "/other/b.txt", s.getPath());
		assertArrayEquals(new String[0], s.setPath(dir + "/sub").listNames());
		s.setPath(dir).delete();
		assertFalse(new File(root, dir).exists());
		try {
			// a/.. stays inside the root but the second .. leaves it, so setPath itself throws
			// before any file access.
			s.setPath("a/../../etc");
			fail();
		} catch (FIException e) {
			assertEquals("fi.error.path.outside.root", e.getErrorCode());
		}
	}

	@Test
	public void scriptsRunOnShutdownAndInitializeAndTheirOutputIsLogged() {
		MountableFileResourceDriver driver = ExampleHost.start().getBean("mountableResourceDriver", MountableFileResourceDriver.class);
		// The captured messages are compared in full and in order, so an extra or reordered log
		// line from this driver fails the test.
		try (LogCapture log = new LogCapture(MountableFileResourceDriver.class)) {
			driver.shutdown();
			driver.initialize();
			// root is read after initialize so it matches the logged root path, and scripts is the
			// logged script prefix, which starts with a bracket.
			String root = driver.getRootPath(), scripts = "[example/host/webapps/ROOT/../../bin/filr/";
			assertEquals("[From delete_fs.sh stdout: delete_fs.sh: file system mountable released, Shutdown: Execution of script "
					+ scripts + "delete_fs.sh] terminated with exit value of 0, Shut down resource driver [mountable], "
					+ "Initialized resource driver [mountable] with root path [" + root + "], From create_fs.sh stdout: "
					+ "create_fs.sh: file system mountable ready at " + root + ", Initialize: Execution of script "
					+ scripts + "create_fs.sh] terminated with exit value of 0]", log.messages.toString());
		}
	}
}
