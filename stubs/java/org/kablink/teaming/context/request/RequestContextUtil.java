// Stand-in for the host application's RequestContextUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.context.request;

import org.kablink.teaming.domain.User;

public class RequestContextUtil {
	/**
	 * Sets a new context for the user on the calling thread and returns it, still to be resolved.
	 * The zone name is kept from the thread's current context when that one is in the same zone.
	 */
	public static RequestContext setThreadContext(User user) {
		String zoneName = null;
		RequestContext current = RequestContextHolder.getRequestContext();
		if (current != null && current.getZoneId() != null && current.getZoneId().equals(user.getZoneId()))
			zoneName = current.getZoneName();
		RequestContext rc = new RequestContext(zoneName, user.getName());
		rc.setZoneId(user.getZoneId());
		rc.setUser(user);
		RequestContextHolder.setRequestContext(rc);
		return rc;
	}
}
