// Stand-in for the host application's BinderState (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Per-binder state, kept under the binder id; here the state of its full synchronization. */
@Entity
@Table(name = "SS_BinderState")
public class BinderState {

	public enum FullSyncStatus {
		ready,
		taken
	}

	@Embeddable
	public static class FullSyncStats {
		@Enumerated(EnumType.STRING)
		private FullSyncStatus status;
		/** The address of the host that set the status. */
		private String statusIpv4Address;
		@Temporal(TemporalType.TIMESTAMP)
		private Date statusDate;

		public FullSyncStatus getStatus() {
			return status;
		}

		public void setStatus(FullSyncStatus status, String ipv4Address) {
			this.status = status;
			this.statusIpv4Address = ipv4Address;
			this.statusDate = new Date();
		}

		public String getStatusIpv4Address() {
			return statusIpv4Address;
		}
	}

	@Id
	private Long binderId;
	private Long zoneId;
	@Embedded
	private FullSyncStats fullSyncStats;

	public BinderState() {
	}

	public BinderState(Long binderId, Long zoneId) {
		this.binderId = binderId;
		this.zoneId = zoneId;
	}

	public Long getBinderId() {
		return binderId;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public FullSyncStats getFullSyncStats() {
		if (fullSyncStats == null)
			fullSyncStats = new FullSyncStats();
		return fullSyncStats;
	}
}
