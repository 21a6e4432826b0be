// Stand-in for the host application's LdapConnectionConfig (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SS_LdapConnectionConfig")
public class LdapConnectionConfig {

	@Id
	@GeneratedValue
	private Long id;
	private Long zoneId;
	private String url;

	public Long getId() {
		return id;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
