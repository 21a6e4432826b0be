// Stand-in for the host application's ZoneInfo (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A zone's name and virtual host, kept under the zone id (the id of its top workspace). */
@Entity
@Table(name = "SS_ZoneInfo")
public class ZoneInfo {

	@Id
	private Long zoneId;
	private String zoneName;
	private String virtualHost;

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public void setVirtualHost(String virtualHost) {
		this.virtualHost = virtualHost;
	}

	@Override
	public String toString() {
		return "ZoneInfo[" + zoneId + ", " + zoneName + ", " + virtualHost + "]";
	}
}
