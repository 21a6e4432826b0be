/*
 * Fans each write operation out to one write session per HA node; these sessions are opened
 * together in the constructor and closed together. initialize() must run first: it creates a
 * static executor when the mode is parallel, or when it is auto and there are at least two
 * processors, and destroy() shuts that executor down. Without the executor, or when
 * IndexSynchronizationManager forces sequential work, nodes are written one after another. Either
 * way, every node is tried, and the individual failures are joined into one LuceneException.
 */
package com.novell.teaming.search.ha;

import com.novell.teaming.search.WriteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.Term;
import org.kablink.teaming.lucene.LuceneException;
import org.kablink.teaming.search.AbstractLuceneSession;
import org.kablink.teaming.search.IndexSynchronizationManager;
import org.kablink.teaming.search.LuceneWriteSession;
import org.kablink.teaming.util.Constants;
import org.kablink.teaming.util.SPropsUtil;

public class HALuceneWriteSession extends AbstractLuceneSession implements
		LuceneWriteSession {
	private static Log logger = LogFactory.getLog(HALuceneWriteSession.class);

	private static final String EXECUTION_MODE_SEQUENTIAL = "sequential";
	private static final String EXECUTION_MODE_PARALLEL = "parallel";
	private static final String EXECUTION_MODE_AUTO = "auto";

	/**
	 * Default wait, in seconds, for running tasks when destroy() shuts the executor down.
	 */
	private static final int EXECUTOR_TERMINATION_TIMEOUT = 20;
	/**
	 * Shared by all instances; null means writes to several nodes run sequentially.
	 */
	private static ExecutorService executorService;
	private static int executorTerminationTimeout;

	private List<LuceneWriteSession> sessions;

	private int requestType;

	public static void initialize() {
		boolean sequential;
		// Any value other than sequential or parallel, such as a misspelling, falls through to
		// auto.
		String executionMode = SPropsUtil.getString(
				"lucene.ha.write.execution.mode", EXECUTION_MODE_AUTO);
		if (executionMode.equalsIgnoreCase(EXECUTION_MODE_SEQUENTIAL)) {
			logger.info("Execution mode is sequential");
			sequential = true;
		} else if (executionMode.equalsIgnoreCase(EXECUTION_MODE_PARALLEL)) {
			logger.info("Execution mode is parallel");
			sequential = false;
		} else {
			// Auto mode: 1 processor gives sequential, while 2 or more give parallel.
			int processorCount = Runtime.getRuntime().availableProcessors();
			if (processorCount >= 2) {
				logger.info("Number of available processors is "
						+ processorCount + ": Execution mode set to parallel");
				sequential = false;
			} else {
				logger.info("Number of available processors is "
						+ processorCount
						+ ": Execution mode set to sequential");
				sequential = true;
			}
		}

		if (!sequential) {
			// A cached pool creates threads on demand, so a write to n nodes can run n tasks at
			// once.
			executorService = Executors.newCachedThreadPool();
		}

		executorTerminationTimeout = SPropsUtil
				.getInt("lucene.ha.executor.termination.timeout",
						EXECUTOR_TERMINATION_TIMEOUT);
	} // end initialize()

	public static void destroy() {
		if (executorService != null) {
			executorService.shutdown();
			try {
				// shutdown() lets running tasks finish; this waits at most the timeout and then
				// returns without cancelling them.
				executorService.awaitTermination(executorTerminationTimeout,
						TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
			}
		}
	} // end destroy()

	public HALuceneWriteSession(List<HALuceneNode> nodes,
			int requestType) throws LuceneException {
		long begin = System.nanoTime();
		if (logger.isDebugEnabled()) {
			logger.debug("Opening session with request type " + requestType
					+ " on nodes " + toNames(nodes));
		}
		this.requestType = requestType;
		this.sessions = new ArrayList<LuceneWriteSession>();
		// Sessions are opened in node order. If one fails with a RuntimeException, the ones
		// already opened are closed, ignoring close errors, and the original exception is
		// rethrown, so no half-opened session leaks.
		for (HALuceneNode node : nodes) {
			try {
				this.sessions.add(node.openWriteSession(requestType));
			} catch (RuntimeException e) {
				// Close the sessions that have been successfully opened so
				// far
				for (LuceneWriteSession ses : this.sessions) {
					try {
						ses.close();
					} catch (RuntimeException t) {
						// Ignore
					}
				} // end for()
				// Rethrow the original exception
				throw e;
			}
		} // end for()
		if (logger.isTraceEnabled()) {
			// Nanoseconds divided by one million give milliseconds; 2,500,000 ns logs as 2.5 ms.
			logger.trace(((System.nanoTime() - begin) / 1000000.0)
					+ " ms, constructor");
		}
	} // end HALuceneWriteSession()

	/**
	 * Produces a comma-separated list, for example "a,b,c", used only in the debug message.
	 */
	private String toNames(List<HALuceneNode> nodes) {
		StringBuilder sb = new StringBuilder();
		for (HALuceneNode node : nodes) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(node.getName());
		}

		return sb.toString();
	} // end toNames()

	@Override
	public void addDocuments(ArrayList docs) throws LuceneException {
		long begin = System.nanoTime();
		execute(WriteUtil.Operation.addDocuments, new Object[] { docs }, this.sessions);
		endWrite(logger, begin, "addDocuments");
	} // end addDocuments()

	@Override
	public void clearIndex() throws LuceneException {
		long begin = System.nanoTime();
		execute(WriteUtil.Operation.clearIndex, null, this.sessions);
		endWrite(logger, begin, "clearIndex");
	} // end clearIndex()

	@Override
	public void deleteDocuments(Term term) throws LuceneException {
		long begin = System.nanoTime();
		execute(WriteUtil.Operation.deleteDocuments, new Object[] { term }, this.sessions);
		endWrite(logger, begin, "deleteDocuments");
	} // end deleteDocuments()

	@Override
	public void addDeleteDocuments(ArrayList docsToAddOrDelete)
			throws LuceneException {
		long begin = System.nanoTime();
		execute(WriteUtil.Operation.addDeleteDocuments,
				new Object[] { docsToAddOrDelete }, this.sessions);
		endWrite(logger, begin, "addDeleteDocuments");
	} // end addDeleteDocuments()

	@Override
	public void optimize() throws LuceneException {
		long begin = System.nanoTime();
		execute(WriteUtil.Operation.optimize, null, this.sessions);
		endWrite(logger, begin, "optimize");
	} // end optimize()

	@Override
	public void close() throws LuceneException {
		long begin = System.nanoTime();
		// Every session is closed even when an earlier one fails, because RuntimeExceptions are
		// swallowed.
		for (LuceneWriteSession ses : this.sessions) {
			try {
				ses.close();
			} catch (RuntimeException e) {
				// Ignore it
			}
		} // end for()
		if (logger.isTraceEnabled()) {
			logger.trace(((System.nanoTime() - begin) / 1000000.0)
					+ " ms, close");
		}
	} // end close()

	protected void execute(final WriteUtil.Operation operation, final Object[] args,
			final List<LuceneWriteSession> sessions)
			throws LuceneException {
		// With one session the operation runs directly, so its exception propagates unwrapped.
		if (sessions.size() == 1) {
			WriteUtil.executeOnSession(sessions.get(0), operation, args);
		} else if (executorService == null
				|| IndexSynchronizationManager.isForceSequential()) {
			// Sequential path: each session is tried in turn. With three sessions and two
			// failures, the LuceneException message holds two lines, one per failure.
			StringBuilder errorMessage = new StringBuilder();
			int errorCount = 0;
			for (final LuceneWriteSession ses : sessions) {
				try {
					WriteUtil.executeOnSession(ses, operation, args);
				} catch (RuntimeException e) {
					errorCount++;
					if (errorMessage.length() > 0) {
						errorMessage.append(Constants.NEWLINE);
					}
					errorMessage.append(e.toString());
				}
			} // end for()
			if (errorCount > 0) {
				throw new LuceneException(errorMessage.toString());
			}
		} else {
			if (executorService != null) {
				List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
				for (final LuceneWriteSession ses : sessions) {
					// Each task captures its own session plus the shared operation and args, which
					// the tasks use concurrently.
					Callable<Void> callable = new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							WriteUtil.executeOnSession(ses, operation, args);
							return null;
						}
					};
					tasks.add(callable);
				}
				List<Future<Void>> futures = null;
				try {
					// invokeAll blocks until every task has finished, so the get() calls below
					// return at once.
					futures = executorService.invokeAll(tasks);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new LuceneException(e);
				}
				if (futures != null) {
					StringBuilder errorMessage = new StringBuilder();
					int errorCount = 0;
					for (Future<Void> future : futures) {
						try {
							future.get();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							throw new LuceneException(e);
						} catch (ExecutionException e) {
							errorCount++;
							// The cause is the node's own exception; the wrapper text is used only
							// if there is no cause.
							Throwable cause = e.getCause();
							if (errorMessage.length() > 0) {
								errorMessage.append(Constants.NEWLINE);
							}
							if (cause != null) {
								errorMessage.append(cause.toString());
							} else {
								errorMessage.append(e.toString());
							}
						}
					} // end for()
					if (errorCount > 0) {
						throw new LuceneException(errorMessage.toString());
					}
				}
			}
		} // end else
	} // end execute()

	public static void main(String[] args) {
		byte[] b = { 0x1, 0x2, 0x3, 0x4, 0x5, -3, -2, -1 };
		for (int i = 0; i < b.length; i++) {
			System.out.println("With 0xff   : " + Integer.toHexString(0x00FF & b[i]));
			System.out.println("With 0x00FF : " + Integer.toHexString((b[i] & 0x00FF)));
			System.out.println("With Liferay: " + Integer.toHexString(0x0100 + (b[i] & 0x00FF)));
			System.out.print("With Encrypt: " + Integer.toHexString((0x00F0 & b[i]) >> 4));
			System.out.println(Integer.toHexString(0x000F & b[i]));
			System.out.println();
		} // end for()
	} // end main()
}
