// Stand-in for the host application's MultipartFileSupport (not in this repository): only the members this project uses.
package org.kablink.teaming.portletadapter;

import java.util.Map;

/** A portlet request that carries uploaded files. */
public interface MultipartFileSupport {

	/** Form field name to org.springframework.web.multipart.MultipartFile. */
	public Map getFileMap();
}
