/*
 * Checks the tracing wrapper around the fake ACL driver: results through the wrapper equal those
 * of the wrapped driver, and calls and returns are logged. The second test turns on thread tracing
 * and the one-session-per-thread constraint. It then checks that breaking either rule only logs a
 * message while the call still goes through. Both settings are static, so the finally block
 * restores them.
 */
package com.novell.teaming.fi.connection.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;

import example.ExampleHost;
import example.LogCapture;

public class TraceableAclResourceDriverWrapperTest {

	/**
	 * The bean is fetched as the wrapper type, whose original field gives the wrapped driver used
	 * for comparison.
	 */
	private static TraceableAclResourceDriverWrapper traced() {
		return ExampleHost.start().getBean("fakeAclResourceDriver", TraceableAclResourceDriverWrapper.class);
	}

	@Test
	public void tracedCallsGiveTheWrappedResultsAndAreLogged() throws Exception {
		String dir = "f4-" + System.nanoTime();
		try (LogCapture log = new LogCapture(TraceableAclResourceDriverWrapper.class, TraceableAclResourceSessionWrapper.class)) {
			// a/.. cancels out and the backslash becomes a slash, giving b/c.txt.
			assertEquals("b/c.txt", traced().normalizedResourcePath("a/..", "b\\c.txt"));
			AclResourceSession ts = traced().openSessionProxyMode(null, null, null);
			// os comes straight from the wrapped driver, so comparing it with ts shows that
			// wrapping changes no result.
			AclResourceSession os = traced().original.openSessionProxyMode(null, null, null);
			ts.setPath(dir, "a.txt").writeFile(new ByteArrayInputStream("abc".getBytes()));
			os.setPath(dir + "/a.txt");
			assertEquals(os.getResource(true, true).toString(), ts.getResource(true, true).toString());
			assertEquals(os.getAcl(), ts.getAcl());
			ts.setPath(dir).delete();
			assertFalse(os.exists());
			// Each string is only part of a log line, matched by log.any. writeFile shows two
			// extra arguments, -1 and null, and the session appears as driver name, colon, path
			// and @.
			for (String logged : new String[] {"returning from normalizedResourcePath [b/c.txt]", "calling openSessionProxyMode(null) on [fakeacl]",
					"calling writeFile(InputStream,-1,null) on [fakeacl:" + dir + "/a.txt@", "returning from getAcl [[{permission="})
				assertTrue(logged, log.any(logged));
		}
	}

	@Test
	public void oneSessionPerThreadAndThreadOwnerChecksLogButLetCallsThrough() throws Exception {
		System.setProperty("nfs.thread.trace.enabled", "true");
		TraceableUtil.setConstraintOneSessionForThreadLifecycle(true);
		try (LogCapture log = new LogCapture(TraceableAclResourceSessionWrapper.class)) {
			AclResourceSession first = traced().openSessionProxyMode(null, null, null);
			traced().openSessionProxyMode(null, null, null);
			// The second open does not replace the thread's session: the first stays registered
			// and a message is logged.
			assertSame(first, TraceableUtil.getThreadResourceSession());
			assertTrue(log.any("This thread already has an associated session [" + first + "]"));
			first.setPath("");
			// Using the session on its own thread logs no ownership message.
			assertFalse(log.any("This session ["));
			boolean[] exists = new boolean[1];
			// The one-element array lets the lambda hand its result back to this thread.
			Thread other = new Thread(() -> exists[0] = first.exists());
			other.start();
			other.join();
			assertTrue(exists[0]);
			// The call from the other thread still returned true, and the message names both
			// threads.
			assertTrue(log.any("This session [" + first + "] is owned by " + Thread.currentThread() + " but is being accessed by Thread[" + other.getName()));
		} finally {
			// Clearing the property, the constraint and the thread's session keeps these static
			// settings from reaching later tests.
			System.clearProperty("nfs.thread.trace.enabled");
			TraceableUtil.setConstraintOneSessionForThreadLifecycle(false);
			TraceableUtil.setThreadResourceSession(null);
		}
	}
}
