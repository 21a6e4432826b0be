// Stand-in for the host application's ScheduleInfo (not in this repository): only the members this project uses.
package org.kablink.teaming.jobs;

/**
 * When a zone's job runs: whether it is on, and how many seconds apart.
 */
public class ScheduleInfo {
	private Long zoneId;
	private boolean enabled;
	private int intervalSeconds;

	public ScheduleInfo(Long zoneId) {
		this.zoneId = zoneId;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	public void setIntervalSeconds(int intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}
}
