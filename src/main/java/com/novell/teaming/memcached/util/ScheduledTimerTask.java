/*
 * Extends Spring's timer task with an enabled flag and a period given in seconds. A disabled task
 * is neutralized when Spring calls afterPropertiesSet.
 */
package com.novell.teaming.memcached.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class ScheduledTimerTask extends org.springframework.scheduling.timer.ScheduledTimerTask implements InitializingBean {
	
	private Log logger = LogFactory.getLog(getClass());
	
	private boolean enabled = true;
	
	public ScheduledTimerTask() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setPeriodInSeconds(long periodInSeconds) {
		// Converts seconds to milliseconds, so 30 becomes 30000.
		super.setPeriod(periodInSeconds * 1000);
	}

	public void afterPropertiesSet() throws Exception {
		if (enabled) {
			logger.debug("Enabled");
		}
		else {
			// With a period of -1 the task is not repeated, and the no-op runnable makes any run
			// do nothing.
			super.setPeriod(-1); // disable
			super.setRunnable(new Runnable() { public void run() {} });
			logger.debug("Disabled");
		}
	}
}
