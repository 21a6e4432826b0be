/*
 * Holds two per-thread values: a flag that turns on the one-session-per-thread constraint, and the
 * session registered under it. TraceableAclResourceSessionWrapper reads both and sets the session
 * in its constructor. The flag reads false until set, because Boolean.TRUE.equals(null) is false.
 */
package com.novell.teaming.fi.connection.impl;

import org.kablink.teaming.fi.connection.ResourceSession;

public class TraceableUtil {
	private static ThreadLocal<Boolean> constraintOneSessionForThreadLifecycle = new ThreadLocal<Boolean>();
	private static ThreadLocal<ResourceSession> threadSession = new ThreadLocal<ResourceSession>();

	
	public static void setConstraintOneSessionForThreadLifecycle(boolean value) {
		constraintOneSessionForThreadLifecycle.set(value);
	}

	public static boolean getConstraintOneSessionForThreadLifecycle() {
		Boolean value = constraintOneSessionForThreadLifecycle.get();
		return Boolean.TRUE.equals(value);
	}

	public static void setThreadResourceSession(ResourceSession session) {
		threadSession.set(session);
	}

	public static ResourceSession getThreadResourceSession() {
		return threadSession.get();
	}
}
