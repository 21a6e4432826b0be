// Stand-in for the host application's AbstractLuceneSession (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import org.apache.commons.logging.Log;
import org.apache.lucene.search.Query;

/**
 * Timing traces shared by the session implementations.
 */
public abstract class AbstractLuceneSession {

	protected void endRead(Log logger, long begin, String methodName, Query query, int length) {
		if (logger.isTraceEnabled()) {
			double ms = (System.nanoTime() - begin) / 1000000.0;
			logger.trace(ms + " ms, " + methodName + ", result=" + length + ", query=[" + query + "]");
		}
	}

	protected void endWrite(Log logger, long begin, String methodName) {
		if (logger.isTraceEnabled()) {
			double ms = (System.nanoTime() - begin) / 1000000.0;
			logger.trace(ms + " ms, " + methodName);
		}
	}
}
