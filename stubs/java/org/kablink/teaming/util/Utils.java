// Stand-in for the host application's Utils (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;

public class Utils {
	/**
	 * A key unique to the zone of the calling thread: its zone id.
	 */
	public static String getZoneKey() {
		RequestContext rc = RequestContextHolder.getRequestContext();
		if (rc == null || rc.getZoneId() == null)
			throw new IllegalStateException("No zone in the request context of this thread");
		return rc.getZoneId().toString();
	}
}
