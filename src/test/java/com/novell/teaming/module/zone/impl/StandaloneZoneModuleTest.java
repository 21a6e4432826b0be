/*
 * Exercises the zone module's add, list, lookup, modify and delete operations, and the checks that
 * refuse bad requests. Names and virtual hosts are passed with odd spacing and case to show they
 * are matched after trimming and lowercasing. Deleting a zone must remove its top workspace,
 * binders, principals, index nodes and pending journal records. The default zone "kablink" must
 * refuse deletion and must get its ZoneInfo back on validation. Access checks are tested by
 * running as the file sync agent.
 */
package com.novell.teaming.module.zone.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.kablink.teaming.IllegalCharacterInNameException;
import org.kablink.teaming.ZoneNameExistsException;
import org.kablink.teaming.ZoneVirtualHostExistsException;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.domain.ZoneInfo;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.module.zone.ZoneException;
import org.kablink.teaming.security.AccessControlException;
import org.springframework.context.ApplicationContext;

import com.novell.teaming.search.WriteUtil;
import com.novell.teaming.search.indexnode.IndexNodeManager;
import com.novell.teaming.search.journal.JournalManager;

import example.ExampleHost;

public class StandaloneZoneModuleTest {

	/**
	 * The start time in base 36, appended to every zone name and host so that repeated runs do not
	 * collide with zones already stored.
	 */
	private static final String U = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void addsListsFindsModifiesAndDeletesZones() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		PlusZoneModule zones = ctx.getBean("zoneModule", PlusZoneModule.class);
		CoreDao coreDao = ctx.getBean("coreDao", CoreDao.class);
		String a = "za" + U, b = "zb" + U;
		// The name is passed padded and upper-cased, and the host padded and in mixed case; the
		// asserts below find both in trimmed lower-case form.
		Long idA = zones.addZone("  " + a.toUpperCase() + " ", " HostA" + U + ".Example ", null);
		Long idB = zones.addZone(b, "hostb" + U + ".example", null);

		List<String> names = new ArrayList<String>();
		for (ZoneInfo zi : zones.getZoneInfos())
			names.add(zi.getZoneName());
		assertTrue(names.contains("kablink") && names.contains(a) && names.contains(b));
		assertEquals(a, zones.getZoneInfo(idA).getZoneName());
		assertTrue(zones.zoneExists(a));
		assertEquals(idA, zones.getZoneIdByVirtualHost("hosta" + U + ".example"));
		assertEquals(b, zones.getZoneNameByVirtualHost("hostb" + U + ".example"));
		// A host that no zone claims resolves to the default zone.
		assertEquals("kablink", zones.getZoneNameByVirtualHost("nohost" + U));
		zones.modifyZone(b, "HostC" + U + ".example", null);
		assertEquals("hostc" + U + ".example", zones.getVirtualHost(b));
		assertEquals("localhost", zones.getVirtualHost("kablink"));

		// Zone b's index nodes and a journal record, made as its admin.
		User adminB = ctx.getBean("profileDao", ProfileDao.class).getReservedUser(User.SUPER_USER_INTERNALID, idB);
		RequestContextUtil.setThreadContext(adminB).resolve();
		List<IndexNode> nodes = ctx.getBean("adminModule", AdminModule.class).retrieveIndexNodes();
		JournalManager journal = ctx.getBean("searchJournalManager", JournalManager.class);
		journal.add(nodes.get(0).getNodeName(), nodes.get(0).getIndexName(), WriteUtil.Operation.optimize);
		// Starting the host again switches the thread back from zone b's admin to the context
		// start sets up, before the deletion.
		ExampleHost.start();

		// The zone is deleted by a padded, upper-cased name, which must match the stored
		// lower-case name.
		zones.deleteZone(" " + b.toUpperCase());
		assertFalse(zones.zoneExists(b));
		assertNull(zones.getZoneInfo(idB));
		try {
			coreDao.findTopWorkspace(b);
			fail();
		} catch (NoWorkspaceByTheNameException e) {
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", idB);
		// The counts go by zone id because the zone's name is gone; zero binders and zero
		// principals show that the deletion removed all of them.
		assertEquals(0L, coreDao.loadObjects("select count(b) from org.kablink.teaming.domain.Binder b where b.zoneId=:zoneId", params, 0).get(0));
		assertEquals(0L, coreDao.loadObjects("select count(p) from org.kablink.teaming.domain.Principal p where p.zoneId=:zoneId", params, 0).get(0));
		final int[] applied = { 0 };
		for (IndexNode node : nodes) {
			assertNull(ctx.getBean("indexNodeManager", IndexNodeManager.class).findIndexNode(node.getNodeName(), node.getIndexName()));
			// The journal record added earlier must be gone: applying each node's journal must
			// never call the callback.
			journal.apply(node.getNodeName(), node.getIndexName(), (op, args) -> applied[0]++);
		}
		assertEquals(0, applied[0]);
		assertTrue(zones.zoneExists(a));

		// The default zone gets its ZoneInfo back when it is validated.
		Long defaultId = coreDao.findTopWorkspace("kablink").getId();
		// After the default zone's ZoneInfo is deleted, validating the module again must recreate
		// it.
		coreDao.delete(zones.getZoneInfo(defaultId));
		zones.afterPropertiesSet();
		assertNotNull(zones.getZoneInfo(defaultId));
	}

	@Test
	public void refusesIllegalNamesDuplicatesOtherCallersAndTheDefaultZone() {
		ApplicationContext ctx = ExampleHost.start();
		PlusZoneModule zones = ctx.getBean("zoneModule", PlusZoneModule.class);
		String c = "zc" + U, d = "zd" + U;
		zones.addZone(c, "hostc" + U + ".test", null);
		zones.addZone(d, "hostd" + U + ".test", null);
		// This is the only name here that contains a space, and it is refused as illegal.
		expect(IllegalCharacterInNameException.class, () -> zones.addZone("bad name" + U, "bad" + U + ".test", null));
		// The duplicate checks ignore padding and case, for names on add and for hosts on both add
		// and modify.
		expect(ZoneNameExistsException.class, () -> zones.addZone(" " + c.toUpperCase(), "other" + U + ".test", null));
		expect(ZoneVirtualHostExistsException.class, () -> zones.addZone("ze" + U, "HOSTC" + U + ".test", null));
		expect(ZoneVirtualHostExistsException.class, () -> zones.modifyZone(d, "hostc" + U + ".test", null));
		expect(ZoneException.class, () -> zones.deleteZone(" KABLINK "));
		assertTrue(zones.zoneExists("kablink"));

		User agent = ctx.getBean("profileDao", ProfileDao.class).findUserByName("_fileSyncAgent", "kablink");
		// Runs as the default zone's file sync agent, for which testAccess is false and zone
		// changes are refused.
		RequestContextUtil.setThreadContext(agent).resolve().setZoneName("kablink");
		try {
			assertFalse(zones.testAccess());
			expect(AccessControlException.class, () -> zones.addZone("zf" + U, "hostf" + U + ".test", null));
			expect(AccessControlException.class, () -> zones.deleteZone(c));
		} finally {
			ExampleHost.start();
		}
		assertTrue(zones.testAccess());
		assertTrue(zones.zoneExists(c));
		// The refused add left no zone behind, and the refused delete kept zone c.
		assertFalse(zones.zoneExists("zf" + U));
	}

	private static void expect(Class<? extends Exception> type, Runnable call) {
		try {
			call.run();
			fail("expected " + type.getSimpleName());
		} catch (Exception e) {
			// fail throws an AssertionError, which is not an Exception, so a call that throws
			// nothing still fails the test; an Exception of the wrong type fails the check and
			// shows its text.
			assertTrue(e.toString(), type.isInstance(e));
		}
	}
}
