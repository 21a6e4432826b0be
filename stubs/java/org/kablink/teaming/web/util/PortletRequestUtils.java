// Stand-in for the host application's PortletRequestUtils (not in this repository): only the members this project uses, handed on to Spring's.
package org.kablink.teaming.web.util;

import javax.portlet.PortletRequest;

import org.springframework.web.portlet.bind.PortletRequestBindingException;

public class PortletRequestUtils {

	public static long getRequiredLongParameter(PortletRequest request, String name) throws PortletRequestBindingException {
		return org.springframework.web.portlet.bind.PortletRequestUtils.getRequiredLongParameter(request, name);
	}

	public static String getStringParameter(PortletRequest request, String name, String defaultVal) {
		return org.springframework.web.portlet.bind.PortletRequestUtils.getStringParameter(request, name, defaultVal);
	}
}
