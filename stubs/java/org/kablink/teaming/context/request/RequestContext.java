// Stand-in for the host application's RequestContext (not in this repository): only the members this project uses.
package org.kablink.teaming.context.request;

import org.kablink.teaming.domain.User;

/**
 * Who the calling thread works for: zone and user.
 */
public class RequestContext {
	private String zoneName;
	private Long zoneId;
	private String userName;
	private Long userId;
	private User user;

	public RequestContext(String zoneName, String userName) {
		this.zoneName = zoneName;
		this.userName = userName;
	}

	/**
	 * Fills in the user's id, name and zone id from the user object, when there is one.
	 */
	public RequestContext resolve() {
		if (user != null) {
			userId = user.getId();
			userName = user.getName();
			if (user.getZoneId() != null)
				zoneId = user.getZoneId();
		}
		return this;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getUserName() {
		return userName;
	}

	public Long getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
