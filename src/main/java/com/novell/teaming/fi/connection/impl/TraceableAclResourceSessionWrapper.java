/*
 * Decorates an ACL resource session so that each call is logged with its arguments and is then
 * forwarded unchanged to the wrapped session. Calls that reach the resource also log their result
 * and the time they took. Each public method except toString first runs checkThread, which, when
 * the thread-trace property is on, reports use from a thread other than the one that built the
 * wrapper. The constructor can also register the wrapper as the current thread's session through
 * TraceableUtil when that thread has turned on the one-session constraint. Log lines identify the
 * session through toString, which defers to the wrapped session.
 */
package com.novell.teaming.fi.connection.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.ResourceDriver;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.fi.connection.acl.AclItem;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;
import org.kablink.teaming.fi.connection.acl.ResourceChange;
import org.kablink.teaming.fi.connection.acl.ResourceItem;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.TraceableInputStreamWrapper;
import org.kablink.util.StringUtil;

public class TraceableAclResourceSessionWrapper extends AbstractAclResourceSession
		implements AclResourceSession {

	private static final Log logger = LogFactory.getLog(TraceableAclResourceSessionWrapper.class);
	/**
	 * The wrapped session. Every method forwards to it, and both toString and the label on
	 * readFile's stream come from it.
	 */
	private AclResourceSession original;
	/**
	 * Read once in the constructor from the nfs.thread.trace.enabled property, defaulting to
	 * false. When it is false, checkThread does nothing and owningThread stays null.
	 */
	private boolean traceThread;
	/**
	 * The thread that built this wrapper, recorded only when tracing is on. It is volatile so that
	 * a check run on another thread reads the recorded value.
	 */
	private volatile Thread owningThread;

	/**
	 * The driver passed here goes only to the superclass. getResourceDriver and
	 * getAclResourceDriver still answer from the wrapped session.
	 */
	public TraceableAclResourceSessionWrapper(AbstractAclResourceDriver driver,
			AclResourceSession original) {
		super(driver);
		this.original = original;

		traceThread = SPropsUtil.getBoolean("nfs.thread.trace.enabled", false);
		if (traceThread) {
			// The creating thread becomes the owner. If the wrapper is built on one thread and
			// used from another, every call from the second thread logs an error.
			owningThread = Thread.currentThread();
			logger.debug("Tracing thread on session [" + this + "] owned by " + owningThread);
		}

		// The constraint is a per-thread flag that reads false unless this thread set it, so a
		// thread that never set it skips registration.
		if (TraceableUtil.getConstraintOneSessionForThreadLifecycle()) {
			ResourceSession ses = TraceableUtil.getThreadResourceSession();
			if (ses == null) {
				// The wrapper is published to the thread before construction finishes. A later
				// session built on the same thread is only logged with a stack trace: the earlier
				// session stays registered, and the new one is still built and usable.
				TraceableUtil.setThreadResourceSession(this);
			} else {
				// This thread already has an associated session.
				logger.error("This thread already has an associated session ["
						+ ses + "]", new Exception("Stack trace"));
			}
		}
	}

	@Override
	public String getPath() {
		// Every forwarding method starts with this ownership check. The check only logs, so the
		// call goes ahead even on a foreign thread.
		checkThread();
		// Concatenating this calls toString, which is the wrapped session's toString. The message
		// is built even when debug logging is off.
		logger.debug("calling getPath() on [" + this + "]");
		String result = original.getPath();
		logger.debug("returning from getPath [" + result + "]");
		return result;
	}

	@Override
	public String getHandle() {
		checkThread();
		logger.debug("calling getHandle() on [" + this + "]");
		String result = original.getHandle();
		logger.debug("returning from getHandle [" + result + "]");
		return result;
	}

	@Override
	public String getName() {
		checkThread();
		logger.debug("calling getName() on [" + this + "]");
		String result = original.getName();
		logger.debug("returning from getName [" + result + "]");
		return result;
	}

	@Override
	public ResourceSession setPath(String resourcePath, String resourceHandle,
			Boolean isDir) throws UncheckedIOException {
		checkThread();
		logger.debug("calling setPath(" + resourcePath + "," + resourceHandle
				+ "," + isDir + ") on [" + this + "]");
		// The wrapped session's return value is dropped and this wrapper is returned instead.
		// Chained calls such as setPath(...).exists() therefore stay traced and thread-checked.
		original.setPath(resourcePath, resourceHandle, isDir);
		return this;
	}

	@Override
	public ResourceSession setPath(String parentResourcePath,
			String parentResourceHandle, String childResourceName,
			String childResourceHandle, Boolean isDir) throws UncheckedIOException {
		checkThread();
		logger.debug("calling setPath(" + parentResourcePath
				+ "," + parentResourceHandle + "," + childResourceName 
				+ "," + childResourceHandle + "," + isDir + ") on [" + this + "]");
		original.setPath(parentResourcePath, parentResourceHandle,
				childResourceName, childResourceHandle, isDir);
		return this;
	}

	@Override
	public void close() {
		checkThread();
		logger.debug("calling close() on [" + this + "]");
		// Close is logged but not timed.
		original.close();
	}

	@Override
	public long lastModified() throws FIException, UncheckedIOException,
			IllegalStateException {
		checkThread();
		logger.debug("caling lastModified() on [" + this + "]");
		// The start time is taken before delegating and handed to end, which logs the elapsed time
		// once the result is known. If the wrapped call throws, end is never reached, and only the
		// calling line appears in the log.
		long startTime = System.nanoTime();
		long result = original.lastModified();
		end(startTime, "returning from lastModified [" + result + "]");
		return result;
	}

	@Override
	public boolean exists() throws FIException, UncheckedIOException,
			IllegalStateException {
		checkThread();
		logger.debug("calling exists() on [" + this + "]");
		long startTime = System.nanoTime();
		boolean result = original.exists();
		end(startTime, "returning from exists [" + result + "]");
		return result;
	}

	@Override
	public boolean isDirectory() throws FIException, UncheckedIOException,
			IllegalStateException {
		checkThread();
		logger.debug("calling isDirectory() on [" + this + "]");
		long startTime = System.nanoTime();
		boolean result = original.isDirectory();
		end(startTime, "returning from isDirectory [" + result + "]");
		return result;
	}

	@Override
	public InputStream readFile() throws FIException, UncheckedIOException,
			IllegalStateException {
		checkThread();
		logger.debug("calling readFile() on [" + this + "]");
		long startTime = System.nanoTime();
		// The stream is wrapped in TraceableInputStreamWrapper and labelled with the wrapped
		// session's path. That path is read from original directly, so the lookup is neither
		// checked nor logged. The timing covers opening the stream, not reading it.
		InputStream result = new TraceableInputStreamWrapper(original.readFile(), original.getPath());
		end(startTime, "returning from readFile [InputStream]");
		return result;
	}

	@Override
	public void writeFile(InputStream in, long size, Long lastModTime)
			throws FIException, UncheckedIOException, IllegalStateException {
		checkThread();
		// Only size and lastModTime are logged; the stream itself appears as a placeholder.
		logger.debug("calling writeFile(InputStream," + size + "," + lastModTime + ") on [" + this + "]");
		long startTime = System.nanoTime();
		original.writeFile(in, size, lastModTime);
		end(startTime, "returning from writeFile");
	}

	@Override
	public void createDirectory() throws FIException, UncheckedIOException,
			IllegalStateException {
		checkThread();
		logger.debug("calling createDirectory() on [" + this + "]");
		long startTime = System.nanoTime();
		original.createDirectory();
		end(startTime, "returning from createDirectory");
	}

	@Override
	public void delete() throws FIException, UncheckedIOException,
			IllegalStateException {
		checkThread();
		logger.debug("calling delete() on [" + this + "]");
		long startTime = System.nanoTime();
		original.delete();
		end(startTime, "returning from delete");
	}

	@Override
	public String[] listNames() throws FIException, IllegalStateException {
		checkThread();
		logger.debug("calling listNames() on [" + this + "]");
		long startTime = System.nanoTime();
		String[] result = original.listNames();
		end(startTime, "returning from listNames " + StringUtil.toString(result));
		return result;
	}

	@Override
	public ResourceDriver getResourceDriver() {
		checkThread();
		// Driver lookups log at trace level behind an isTraceEnabled guard, so the message is
		// built only when trace is on. They are also not timed.
		if (logger.isTraceEnabled())logger.trace("calling getResourceDriver() on [" + this + "]");
		// Returns the wrapped session's driver, not the driver given to this wrapper's
		// constructor.
		return original.getResourceDriver();
	}

	@Override
	public long getContentLength() throws FIException, IllegalStateException {
		checkThread();
		logger.debug("calling getContentLength() on [" + this + "]");
		long startTime = System.nanoTime();
		long result = original.getContentLength();
		end(startTime, "returning from getContentLength [" + result + "]");
		return result;
	}

	@Override
	public void move(String targetDirectoryResourcePath,
			String targetDirectoryResourceHandle, String targetName)
			throws FIException, IllegalStateException {
		checkThread();
		logger.debug("calling move(" + targetDirectoryResourcePath
				+ "," + targetDirectoryResourceHandle + "," + targetName + ") on [" + this + "]");
		long startTime = System.nanoTime();
		original.move(targetDirectoryResourcePath,
				targetDirectoryResourceHandle, targetName);
		end(startTime, "returning from move");
	}

	@Override
	public Set<AclItem> getAcl() {
		checkThread();
		logger.debug("calling getAcl() on [" + this + "]");
		long startTime = System.nanoTime();
		Set<AclItem> result = original.getAcl();
		// The whole ACL set is concatenated into the message, so its toString runs on every call
		// whatever the log level.
		end(startTime, "returning from getAcl [" + result + "]");
		return result;
	}

	@Override
	public AclResourceDriver getAclResourceDriver() {
		checkThread();
		if (logger.isTraceEnabled())logger.trace("calling getAclResourceDriver() on [" + this + "]");
		return original.getAclResourceDriver();
	}

	@Override
	public String getOwnerPrincipalId() {
		checkThread();
		logger.debug("calling getOwnerPrincipalId() on [" + this + "]");
		long startTime = System.nanoTime();
		String result = original.getOwnerPrincipalId();
		end(startTime, "returning from getOwnerPrincipalId [" + result + "]");
		return result;
	}

	@Override
	public String getOwnerPrincipalIdType() {
		checkThread();
		logger.debug("calling getOwnerPrincipalIdType() on [" + this + "]");
		long startTime = System.nanoTime();
		String result = original.getOwnerPrincipalIdType();
		end(startTime, "returning from getOwnerPrincipalIdType [" + result + "]");
		return result;
	}

	@Override
	public boolean isAclInherited() {
		checkThread();
		logger.debug("calling isAclInherited() on [" + this + "]");
		long startTime = System.nanoTime();
		boolean result = original.isAclInherited();
		end(startTime, "returning from isAclInherited [" + result + "]");
		return result;
	}

	@Override
	public List<ResourceItem> getChildren(boolean directoryOnly,
			boolean includeAclInfoForFolder, boolean includeAclInfoForFile,
			boolean includeOwnerInfo) {
		checkThread();
		logger.debug("calling getChildren(" + directoryOnly
				+ "," + includeAclInfoForFolder
				+ "," + includeAclInfoForFile
				+ "," + includeOwnerInfo + ") on [" + this + "]");
		long startTime = System.nanoTime();
		List<ResourceItem> result = original.getChildren(directoryOnly,
				includeAclInfoForFolder, includeAclInfoForFile,
				includeOwnerInfo);
		// The full child list is concatenated into the message, so a large directory produces a
		// long string on every call.
		end(startTime, "returning from getChildren [" + result + "]");
		return result;
	}

	@Override
	public String getPermissionName(
			Map<String, List<String>> groupIds) throws FIException,
			UncheckedIOException {
		checkThread();
		logger.debug("calling getPermissionName(" + groupIds + ") on [" + this + "]");
		long startTime = System.nanoTime();
		String result = original.getPermissionName(groupIds);
		end(startTime, "returning from getPermissionName [" + result + "]");
		return result;
	}

	@Override
	public boolean isVisible(Map<String, List<String>> groupIds)
			throws FIException, UncheckedIOException {
		checkThread();
		logger.debug("calling isVisible(" + groupIds + ") on [" + this + "]");
		long startTime = System.nanoTime();
		boolean result = original.isVisible(groupIds);
		end(startTime, "returning from isVisible ["+ result + "]");
		return result;
	}

	@Override
	public Map<String, Boolean> areVisible(Map<String, Boolean> resourcePaths,
			Map<String, List<String>> groupIds) throws FIException,
			UncheckedIOException {
		checkThread();
		// Unlike the other methods, this message names resourcePaths.keySet() instead of this. A
		// null resourcePaths throws NullPointerException here, before anything is delegated.
		logger.debug("calling areVisible(" + resourcePaths + "," + groupIds + ") on " + resourcePaths.keySet());
		long startTime = System.nanoTime();
		Map<String, Boolean> result = original.areVisible(resourcePaths, groupIds);
		end(startTime, "returning from areVisible [" + result + "]");
		return result;
	}

	@Override
	public ResourceItem getResource(boolean includeAclInfo,
			boolean includeOwnerInfo) throws FIException, UncheckedIOException {
		checkThread();
		logger.debug("calling getResource(" + includeAclInfo
				+ "," + includeOwnerInfo + ") on [" + this + "]");
		long startTime = System.nanoTime();
		ResourceItem result = original.getResource(includeAclInfo, includeOwnerInfo);
		end(startTime, "returning from getResource [" + result + "]");
		return result;
	}

	@Override
	public SortedSet<ResourceChange> getChangesSince(long timestamp, int maxResults)
			throws FIException, UncheckedIOException {
		checkThread();
		logger.debug("calling getChangesSince(" + timestamp + "," + maxResults + ") on [" + this + "]");
		long startTime = System.nanoTime();
		// timestamp and maxResults pass through unchanged; the wrapper does no range check of its
		// own.
		SortedSet<ResourceChange> result = original.getChangesSince(timestamp, maxResults);
		end(startTime, "returning from getChangesSince [" + result + "]");
		return result;
	}

	@Override
	public String toString() {
		// Delegating lets every log line in this class identify the underlying session rather than
		// the wrapper object.
		return original.toString();
	}

	/**
	 * Divides the nanosecond difference by 1,000,000.0 and keeps the fraction. For example, a
	 * start 2,500,000 ns before now logs as {2.5 ms} followed by the message. Subtracting two
	 * nanoTime readings stays correct across counter wrap. The computation is skipped when debug
	 * is off, though callers have already built the message.
	 */
	private void end(long beginInNanoseconds, String message) {
		if (logger.isDebugEnabled()) {
			double diff = (System.nanoTime() - beginInNanoseconds) / 1000000.0;
			logger.debug("{" + diff + " ms} " + message);
		}
	}

	/**
	 * Compares the current thread with the recorded owner by identity. On a mismatch it logs an
	 * error with a freshly created Exception to capture the stack. It never throws, so the
	 * caller's operation continues either way, and with tracing off it returns at once.
	 */
	private void checkThread() {
		if (traceThread) {
			Thread currentThread = Thread.currentThread();
			if (owningThread != currentThread) {
				logger.error("This session ["
						+ this + "] is owned by "
						+ owningThread + " but is being accessed by " + currentThread,
						new Exception("Here's stack trace"));
			}
		}
	}

	/**
	 * Builds a sample ACL set, one file and one directory ResourceItem, and a
	 * principal-to-group-id map, then prints each. This shows the toString forms that appear in
	 * this class's debug messages. It opens no session and uses no driver.
	 */
	public static void main(String[] args) {
		Set<AclItem> set = new HashSet<AclItem>();
		Set<String> principalIds = new HashSet<String>();
		principalIds.add("alice");
		principalIds.add("bob");
		Set<String> principalIds2 = new HashSet<String>();
		principalIds2.add("alice.acme");
		principalIds2.add("bob.acme");
		AclItem a1 = new AclItem("read", "name", principalIds);
		AclItem a2 = new AclItem("write", "fqdn", principalIds2);
		set.add(a1);
		set.add(a2);
		System.out.println(set);

		List<ResourceItem> list = new ArrayList<ResourceItem>();
		list.add(ResourceItem.file("aaa/bbb/junk.txt", System.currentTimeMillis(), 100L));
		list.add(ResourceItem.directory("aaa/bbb", Boolean.TRUE, "admin", "name"));
		System.out.println(list);

		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> groupIds = new ArrayList<String>();
		groupIds.add("37");
		groupIds.add("52");
		map.put("alice", groupIds);
		List<String> groupIds2 = new ArrayList<String>();
		groupIds2.add("37");
		groupIds2.add("89");
		map.put("bob", groupIds2);
		System.out.println(map);

	}
}
