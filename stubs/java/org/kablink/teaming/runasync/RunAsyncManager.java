// Stand-in for the host application's RunAsyncManager (not in this repository): only the members this project uses.
package org.kablink.teaming.runasync;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.util.SPropsUtil;
import org.springframework.beans.factory.DisposableBean;

/**
 * One thread pool per task type; a task runs as the user it is given. A pool's size is the
 * "runasync.pool.size.<type>" setting (default 2).
 */
public class RunAsyncManager implements DisposableBean {

	public enum TaskType {
		FULL_SYNC
	}

	private static final Log logger = LogFactory.getLog(RunAsyncManager.class);

	private final Map<TaskType, ThreadPoolExecutor> pools = new EnumMap<TaskType, ThreadPoolExecutor>(TaskType.class);
	private final Map<TaskType, AtomicInteger> active = new EnumMap<TaskType, AtomicInteger>(TaskType.class);

	private synchronized ThreadPoolExecutor getPool(TaskType type) {
		ThreadPoolExecutor pool = pools.get(type);
		if (pool == null) {
			int size = SPropsUtil.getInt("runasync.pool.size." + type.name().toLowerCase(), 2);
			pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			pools.put(type, pool);
			active.put(type, new AtomicInteger());
		}
		return pool;
	}

	/** Number of tasks of that type given to execute and not ended yet. */
	public int getPoolActiveCount(TaskType type) {
		getPool(type);
		return active.get(type).get();
	}

	public int getPoolMaximumSize(TaskType type) {
		return getPool(type).getMaximumPoolSize();
	}

	/** Queues the task; its result or exception is in the returned Future (an exception is also logged). */
	public <T> Future<T> execute(final RunAsyncCallback<T> action, TaskType type, final User user) {
		ThreadPoolExecutor pool = getPool(type);
		final AtomicInteger count = active.get(type);
		count.incrementAndGet();
		return pool.submit(() -> {
			RequestContextUtil.setThreadContext(user).resolve();
			try {
				return action.doAsynchronously();
			} catch (Exception e) {
				logger.error("Asynchronous task failed", e);
				throw e;
			} finally {
				RequestContextHolder.setRequestContext(null);
				count.decrementAndGet();
			}
		});
	}

	public synchronized void destroy() {
		for (ThreadPoolExecutor pool : pools.values())
			pool.shutdown();
	}
}
