// Stand-in for the host application's ZoneConfig (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A zone's settings, kept under the zone id. */
@Entity
@Table(name = "SS_ZoneConfig")
public class ZoneConfig {

	@Id
	private Long zoneId;
	/** File sync app settings. */
	private boolean fsaEnabled;
	private int fsaSynchInterval;
	private String fsaAutoUpdateUrl;

	public ZoneConfig() {
	}

	public ZoneConfig(Long zoneId) {
		this.zoneId = zoneId;
	}

	public boolean getFsaEnabled() {
		return fsaEnabled;
	}

	public void setFsaEnabled(boolean fsaEnabled) {
		this.fsaEnabled = fsaEnabled;
	}

	public int getFsaSynchInterval() {
		return fsaSynchInterval;
	}

	public void setFsaSynchInterval(int fsaSynchInterval) {
		this.fsaSynchInterval = fsaSynchInterval;
	}

	public String getFsaAutoUpdateUrl() {
		return fsaAutoUpdateUrl;
	}

	public void setFsaAutoUpdateUrl(String fsaAutoUpdateUrl) {
		this.fsaAutoUpdateUrl = fsaAutoUpdateUrl;
	}
}
