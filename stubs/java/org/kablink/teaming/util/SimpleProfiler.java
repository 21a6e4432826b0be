// Stand-in for the host application's SimpleProfiler (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Times named sections per thread; each stop logs the elapsed time at debug level.
 */
public class SimpleProfiler {
	private static final Log logger = LogFactory.getLog(SimpleProfiler.class);

	private static final ThreadLocal<Map<String, Long>> startTimes = ThreadLocal.withInitial(HashMap::new);

	public static void start(String name) {
		startTimes.get().put(name, System.nanoTime());
	}

	public static void stop(String name) {
		Long start = startTimes.get().remove(name);
		if (start == null) {
			logger.warn("SimpleProfiler.stop(" + name + ") without a matching start");
			return;
		}
		if (logger.isDebugEnabled())
			logger.debug(name + " took " + ((System.nanoTime() - start) / 1000000.0) + " ms");
	}
}
