/*
 * Checks the admin module in two parts. The first updates the second index node's access mode and
 * deferred log flags, discards its pending journal records and shows that a module given only the
 * node-one session factory returns null for its nodes. The second checks the file sync app
 * settings: null arguments keep earlier values, and a user other than the zone's admin is refused.
 */
package com.novell.teaming.module.admin.impl;

import static com.novell.teaming.search.remote.RemoteLuceneSessionFactoryTest.doc;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.ZoneConfig;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.kablink.teaming.security.AccessControlException;
import org.springframework.context.ApplicationContext;

import com.novell.teaming.search.WriteUtil.Operation;
import com.novell.teaming.search.journal.JournalManager;

import example.ExampleHost;

public class PlusAdminModuleTest {

	@Test
	public void updatesIndexNodesAndDiscardsTheirDeferredUpdateLogs() {
		ApplicationContext ctx = ExampleHost.start();
		AdminModule admin = ctx.getBean("adminModule", AdminModule.class);
		IndexNode n2 = admin.retrieveIndexNodes().get(1);
		// The last two arguments set enableDeferredUpdateLog and noDeferredUpdateLogRecords, as
		// the assertion below reads them back in that order.
		admin.updateIndexNode(n2.getId(), "readwrite", Boolean.TRUE, Boolean.FALSE);
		n2 = admin.retrieveIndexNodes().get(1);
		assertEquals(asList("node2", "readwrite", true, false),
				asList(n2.getNodeName(), n2.getUserModeAccess(), n2.getEnableDeferredUpdateLog(), n2.getNoDeferredUpdateLogRecords()));

		JournalManager journal = ctx.getBean("searchJournalManager", JournalManager.class);
		// Adds a pending record for node2 so the discard has something to drop.
		journal.add("node2", n2.getIndexName(), Operation.addDocuments, new ArrayList(asList(doc("s5", "s5"))));
		admin.discardDeferredUpdateLogRecords(n2);
		// The null last argument does not reset the flag, which reads true after the discard.
		admin.updateIndexNode(n2.getId(), "writeonly", Boolean.FALSE, null);
		n2 = admin.retrieveIndexNodes().get(1);
		assertEquals(asList("writeonly", true), asList(n2.getUserModeAccess(), n2.getNoDeferredUpdateLogRecords()));
		// Nothing may be left to apply, so the callback fails the test if it is ever called.
		journal.apply("node2", n2.getIndexName(), (operation, args) -> fail("discarded " + operation));

		PlusAdminModule withoutHA = new PlusAdminModule();
		withoutHA.setLuceneSessionFactory(ctx.getBean("luceneSessionFactoryNode1", LuceneSessionFactory.class));
		// Without the HA node setup, retrieveIndexNodes gives null rather than an empty list.
		assertNull(withoutHA.retrieveIndexNodes());
	}

	@Test
	public void setsTheFileSynchAppSettingsForTheZoneAdminOnly() {
		ApplicationContext ctx = ExampleHost.start();
		AdminModule admin = ctx.getBean("adminModule", AdminModule.class);
		Long zoneId = RequestContextHolder.getRequestContext().getZoneId();
		CoreDao coreDao = ctx.getBean("coreDao", CoreDao.class);
		admin.setFileSynchAppSettings(Boolean.TRUE, 15, "http://127.0.0.1/fsa");
		// Nulls keep the enabled flag and URL from the first call, while the interval becomes 30.
		admin.setFileSynchAppSettings(null, 30, null);
		ZoneConfig zc = coreDao.loadZoneConfig(zoneId);
		assertEquals(asList(true, 30, "http://127.0.0.1/fsa"), asList(zc.getFsaEnabled(), zc.getFsaSynchInterval(), zc.getFsaAutoUpdateUrl()));

		// Switches the thread's request context to a reserved user fetched by that id, who is not
		// the zone's admin.
		RequestContextUtil.setThreadContext(ctx.getBean("profileDao", ProfileDao.class)
				.getReservedUser("402883b90d0de1f3010d0df5582b001e", zoneId)).resolve();
		try {
			admin.setFileSynchAppSettings(Boolean.FALSE, null, null);
			fail("not the zone's admin");
		} catch (AccessControlException e) {
		} finally {
			ExampleHost.start();
		}
		// The refused call must leave enabled true from the first call.
		assertTrue(coreDao.loadZoneConfig(zoneId).getFsaEnabled());
	}
}
