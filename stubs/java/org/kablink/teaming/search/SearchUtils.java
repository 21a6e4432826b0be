// Stand-in for the host application's SearchUtils (not in this repository): only the members this project uses.
package org.kablink.teaming.search;

import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.util.SPropsUtil;

public class SearchUtils {

	/**
	 * Each zone has its own index: the "lucene.index.name" setting followed by "_" and the zone id
	 * of the calling thread's request context; the bare setting when there is no zone.
	 */
	public static String getIndexName() {
		String baseName = SPropsUtil.getString("lucene.index.name", "index");
		RequestContext rc = RequestContextHolder.getRequestContext();
		if (rc == null || rc.getZoneId() == null)
			return baseName;
		return baseName + "_" + rc.getZoneId();
	}
}
