/*
 * Checks the license snapshot for a newly added zone. Four users with different identity sources
 * and states are saved in that zone. The thread context is then switched to the zone's super user.
 * The snapshot's zone id and user counts are compared with what those users imply.
 */
package com.novell.teaming.module.license.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.IdentityInfo;
import org.kablink.teaming.domain.LicenseStats;
import org.kablink.teaming.domain.User;
import org.springframework.context.ApplicationContext;

import com.novell.teaming.module.zone.impl.PlusZoneModule;

import example.ExampleHost;

public class PlusLicenseModuleTest {

	@Test
	public void snapshotCountsTheZonesUsers() {
		ApplicationContext ctx = ExampleHost.start();
		Long zoneId = ctx.getBean("zoneModule", PlusZoneModule.class)
				.addZone("lic" + Long.toString(System.currentTimeMillis(), 36), "lic" + System.nanoTime() + ".test", null);
		CoreDao coreDao = ctx.getBean("coreDao", CoreDao.class);
		// The saved users are local and enabled, local and disabled, from LDAP and enabled, and
		// local but deleted; the expected counts below are 2 local, 1 synced and 2 active.
		user(coreDao, zoneId, false, false, false);
		user(coreDao, zoneId, false, true, false);
		user(coreDao, zoneId, true, false, false);
		user(coreDao, zoneId, false, false, true);
		RequestContextUtil.setThreadContext(ctx.getBean("profileDao", ProfileDao.class).getReservedUser(User.SUPER_USER_INTERNALID, zoneId)).resolve();
		try {
			LicenseStats stats = ctx.getBean("licenseModule", PlusLicenseModule.class).createSnapshot();
			assertEquals(zoneId, stats.getZoneId());
			assertEquals(2, stats.getLocalUserCount());
			assertEquals(1, stats.getSyncdUserCount());
			assertEquals(0, stats.getExternalUserCount());
			assertEquals(2, stats.getActiveUserCount());
			assertFalse(stats.isGuestAccessEnabled());
		} finally {
			// Starting the host again restores the request context it sets up, so later code does
			// not run as this zone's super user.
			ExampleHost.start();
		}
	}

	private static void user(CoreDao coreDao, Long zoneId, boolean fromLdap, boolean disabled, boolean deleted) {
		User user = new User();
		user.setName("u" + System.nanoTime());
		user.setZoneId(zoneId);
		user.setIdentityInfo(new IdentityInfo(fromLdap));
		user.setDisabled(disabled);
		user.setDeleted(deleted);
		coreDao.save(user);
	}
}
