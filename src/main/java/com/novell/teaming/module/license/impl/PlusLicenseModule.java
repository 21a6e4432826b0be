/*
 * Builds a license usage snapshot for the current request's zone from user counts and the guest
 * access setting supplied by the inherited counting methods.
 */
package com.novell.teaming.module.license.impl;

import java.util.Date;

import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.domain.LicenseStats;
import org.kablink.teaming.module.license.impl.AbstractLicenseModule;

public class PlusLicenseModule extends AbstractLicenseModule {
	
	public LicenseStats createSnapshot() {
		// Every count and check below is scoped to this zone.
		Long zoneId = RequestContextHolder.getRequestContext().getZoneId();
		boolean guest = false;
		long localUsers = countInternalUsers(zoneId);
		long syncdUsers = countSyncdUsers(zoneId);
		long externalUsers = countOtherExtUsers(zoneId);
		long activeUsers = countActiveUsers(zoneId);
		if(isGuestAccessEnabled(zoneId)) guest = true;
		// The snapshot is stamped with the current time, and the final value is always 0L here.
		LicenseStats s = new LicenseStats(zoneId, new Date(), localUsers, 
				syncdUsers, externalUsers, guest, activeUsers, 0L);
		return s;
	}

}
