/*
 * Declares the contract for a per-zone recurring job that applies deferred update logs. It
 * supplies the job group, the description, the interval property name and a default interval of
 * 5*60 = 300 seconds.
 */
package com.novell.teaming.jobs;

public interface ApplyDeferredUpdateLogs {
	
	final static String APPLY_DEFERRED_UPDATE_LOGS_GROUP = "apply-deferred-update-logs";
	
	final static String APPLY_DEFERRED_UPDATE_LOGS_DESCRIPTION = "Apply deferred update logs";
	
	final static String APPLY_DEFERRED_UPDATE_LOGS_INTERVAL_SECONDS_PROPERTY_NAME = "job.apply.deferred.update.logs.interval.seconds";
	
	// check every 5 minutes
	final static int APPLY_DEFERRED_UPDATE_LOGS_INTERVAL_SECONDS_PROPERTY_DEFAULT_VALUE = 5*60;
	
	void schedule(Long zoneId, int intervalSeconds);
	
	void remove(Long zoneId);
}
