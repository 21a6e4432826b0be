/*
 * Checks the job that applies deferred update logs. While the second index node is noaccess, a
 * scheduled run leaves its pending record unapplied. Once the node is set to writeonly, the record
 * reaches it and the node reports no pending records. write and count come from another test
 * class.
 */
package com.novell.teaming.jobs;

import static com.novell.teaming.search.ha.HALuceneSessionFactoryTest.count;
import static com.novell.teaming.search.ha.HALuceneSessionFactoryTest.write;
import static org.junit.Assert.*;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.search.LuceneSessionFactory;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class DefaultApplyDeferredUpdateLogsTest {

	@Test
	public void scheduledJobAppliesPendingLogsOnNodesNotInNoaccess() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		AdminModule admin = ctx.getBean("adminModule", AdminModule.class);
		LuceneSessionFactory node2 = ctx.getBean("luceneSessionFactoryNode2", LuceneSessionFactory.class);
		Scheduler scheduler = ctx.getBean("scheduler", Scheduler.class);
		DefaultApplyDeferredUpdateLogs job = ctx.getBean("applyDeferredUpdateLogs", DefaultApplyDeferredUpdateLogs.class);
		Long zoneId = RequestContextHolder.getRequestContext().getZoneId();
		// The trigger is named by the zone id within the job's group, which lets the test watch
		// its fire time and check its removal.
		TriggerKey key = new TriggerKey(zoneId.toString(), ApplyDeferredUpdateLogs.APPLY_DEFERRED_UPDATE_LOGS_GROUP);

		String nodeId = admin.retrieveIndexNodes().get(1).getId();
		// With the deferred log enabled on node two while noaccess, the write below is held for
		// it, as the following check of the flag shows.
		admin.updateIndexNode(nodeId, "noaccess", Boolean.TRUE, null);
		String id = "s6_" + System.nanoTime();
		write(ctx.getBean("luceneSessionFactory", LuceneSessionFactory.class), null, id);
		assertFalse(admin.retrieveIndexNodes().get(1).getNoDeferredUpdateLogRecords());

		job.schedule(zoneId, 1);
		try {
			// Waits for the first firing of the trigger.
			for (int i = 0; i < 100 && scheduler.getTrigger(key).getPreviousFireTime() == null; i++)
				Thread.sleep(100);
			// The extra wait gives the first run time to finish before checking that it skipped
			// the node.
			Thread.sleep(1500);
			assertEquals(0, count(node2, id));
			assertFalse(admin.retrieveIndexNodes().get(1).getNoDeferredUpdateLogRecords());

			admin.updateIndexNode(nodeId, "writeonly", null, null);
			// Both conditions are polled because the record and the flag may not change at the
			// same moment.
			for (int i = 0; i < 100 && (count(node2, id) == 0 || !admin.retrieveIndexNodes().get(1).getNoDeferredUpdateLogRecords()); i++)
				Thread.sleep(100);
			assertEquals(1, count(node2, id));
			assertTrue(admin.retrieveIndexNodes().get(1).getNoDeferredUpdateLogRecords());
		} finally {
			// Removing the job in finally stops the trigger firing after the test, and the check
			// below confirms it is gone.
			job.remove(zoneId);
		}
		assertFalse(scheduler.checkExists(key));
	}
}
