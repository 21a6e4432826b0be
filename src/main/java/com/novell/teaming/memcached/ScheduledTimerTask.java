/*
 * Spring timer task that takes its period in seconds and can be switched off by configuration.
 */
package com.novell.teaming.memcached;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class ScheduledTimerTask extends org.springframework.scheduling.timer.ScheduledTimerTask implements InitializingBean {
	private Log logger = LogFactory.getLog(getClass());
	
	private boolean enabled = true;
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Converts to the milliseconds the base class expects, so 30 becomes 30000.
	 */
	public void setPeriodInSeconds(long periodInSeconds) {
		super.setPeriod(periodInSeconds*1000L);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs once, after the properties are set, so enabled must already hold its final value; a
		// later setEnabled has no effect. When disabled, the period is set to -1 and the job's
		// work is replaced by an empty runnable.
		if(enabled)
			logger.debug("Enabled");
		else {
			// disabled jobs never run.
			super.setPeriod(-1L); 
			super.setRunnable(new Runnable() { public void run() {} });
			logger.debug("Disabled");
		}
	}
}
