// Stand-in for the host application's SZoneConfig (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

public class SZoneConfig {
	public static String getDefaultZoneName() {
		return SPropsUtil.getString("default.zone.name", "kablink");
	}

	public static String getAdminUserName(String zoneName) {
		return SPropsUtil.getString("admin.user.name", "admin");
	}
}
