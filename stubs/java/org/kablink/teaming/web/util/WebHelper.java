// Stand-in for the host application's WebHelper (not in this repository): only the members this project uses.
package org.kablink.teaming.web.util;

import javax.portlet.ClientDataRequest;
import javax.portlet.PortletRequest;

public class WebHelper {

	public static boolean isMethodPost(PortletRequest request) {
		return (request instanceof ClientDataRequest) && "POST".equalsIgnoreCase(((ClientDataRequest) request).getMethod());
	}
}
