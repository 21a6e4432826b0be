// Stand-in for the host application's LicenseStats (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.Date;

/** A snapshot of one zone's user counts. */
public class LicenseStats {

	private final Long zoneId;
	private final Date snapshotDate;
	private final long localUserCount;
	private final long syncdUserCount;
	private final long externalUserCount;
	private final boolean guestAccessEnabled;
	private final long activeUserCount;
	private final long extraCount;

	public LicenseStats(Long zoneId, Date snapshotDate, long localUserCount, long syncdUserCount,
			long externalUserCount, boolean guestAccessEnabled, long activeUserCount, long extraCount) {
		this.zoneId = zoneId;
		this.snapshotDate = snapshotDate;
		this.localUserCount = localUserCount;
		this.syncdUserCount = syncdUserCount;
		this.externalUserCount = externalUserCount;
		this.guestAccessEnabled = guestAccessEnabled;
		this.activeUserCount = activeUserCount;
		this.extraCount = extraCount;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public long getLocalUserCount() {
		return localUserCount;
	}

	public long getSyncdUserCount() {
		return syncdUserCount;
	}

	public long getExternalUserCount() {
		return externalUserCount;
	}

	public boolean isGuestAccessEnabled() {
		return guestAccessEnabled;
	}

	public long getActiveUserCount() {
		return activeUserCount;
	}

	@Override
	public String toString() {
		return "LicenseStats[zoneId=" + zoneId + ", date=" + snapshotDate + ", local=" + localUserCount
				+ ", syncd=" + syncdUserCount + ", external=" + externalUserCount
				+ ", guest=" + guestAccessEnabled + ", active=" + activeUserCount + "]";
	}
}
