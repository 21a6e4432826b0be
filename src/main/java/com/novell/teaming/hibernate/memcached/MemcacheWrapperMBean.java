package com.novell.teaming.hibernate.memcached;

/**
 * Statistics of the calls made through a memcache client, for JMX.
 */
public interface MemcacheWrapperMBean {

	boolean isStatisticsEnabled();

	void setStatisticsEnabled(boolean statisticsEnabled);

	/** Whether each key gets statistics of its own. */
	boolean isDetailsEnabled();

	void setDetailsEnabled(boolean detailsEnabled);

	void clearStatistics();

	String dumpStatistics();
}
