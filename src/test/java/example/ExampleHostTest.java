/*
 * Checks what the example host sets up on start: a standalone zone module and a request context
 * bound to the "kablink" zone, whose id equals the id of that zone's top workspace and whose user
 * is a superuser. It also checks that a reserved user, a reserved group and a reserved binder can
 * each be found in that zone by their fixed internal ids.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.User;
import org.springframework.context.ApplicationContext;

import com.novell.teaming.module.zone.impl.StandaloneZoneModule;

public class ExampleHostTest {

	@Test
	public void startsWithTheDefaultZoneAndRunsAsItsAdmin() {
		ApplicationContext ctx = ExampleHost.start();
		assertTrue(ctx.getBean("zoneModule") instanceof StandaloneZoneModule);
		Long zoneId = RequestContextHolder.getRequestContext().getZoneId();
		assertEquals("kablink", RequestContextHolder.getRequestContext().getZoneName());
		assertEquals(zoneId, ctx.getBean("coreDao", CoreDao.class).findTopWorkspace("kablink").getId());
		ProfileDao profileDao = ctx.getBean("profileDao", ProfileDao.class);
		assertTrue(RequestContextHolder.getRequestContext().getUser().isSuper());
		// The reserved user is looked up by its fixed internal id and must belong to the same
		// zone.
		User agent = profileDao.getReservedUser("402883b90d0de1f3010d0df5582b001e", zoneId);
		assertEquals(zoneId, agent.getZoneId());
		assertTrue(profileDao.getReservedGroupId("402883b90d0de1f3010d0df5582b0006", zoneId) != null);
		// No assertion follows; the test passes only if the reserved binder loads without
		// throwing.
		ctx.getBean("coreDao", CoreDao.class).loadReservedBinder("402883b90d0de1f3010d0df5582b0005", zoneId);
	}
}
