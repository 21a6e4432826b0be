/*
 * Creates two index nodes under a unique index name, then finds, updates and deletes them through
 * the manager bean. The node created with 0 as its third argument reads back as "readwrite", and
 * the one created with 1 reads back as "writeonly", with the deferred update log off and no
 * records.
 */
package com.novell.teaming.search.indexnode.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.NoIndexNodeByTheIdException;

import com.novell.teaming.search.indexnode.IndexNodeManager;

import example.ExampleHost;

public class IndexNodeManagerImplTest {

	@Test
	public void createsFindsUpdatesAndDeletesIndexNodes() {
		IndexNodeManager manager = ExampleHost.start().getBean("indexNodeManager", IndexNodeManager.class);
		String index = "s3_" + System.nanoTime();
		String first = manager.createIndexNode("n1", index, 0).getId();
		String second = manager.createIndexNode("n2", index, 1).getId();
		assertEquals("readwrite", manager.getIndexNode(first).getUserModeAccess());
		assertEquals(second, manager.findIndexNode("n2", index).getId());
		IndexNode n2 = manager.getIndexNode(second);
		assertEquals(asList("writeonly", false, true), asList(n2.getUserModeAccess(), n2.getEnableDeferredUpdateLog(), n2.getNoDeferredUpdateLogRecords()));

		// The arguments are the access mode, whether the deferred update log is enabled, and the
		// no-records flag.
		manager.updateIndexNode(second, "noaccess", Boolean.TRUE, Boolean.FALSE);
		manager.updateIndexNode(second, null, null, null);
		n2 = manager.getIndexNode(second);
		assertEquals(asList("noaccess", true, false), asList(n2.getUserModeAccess(), n2.getEnableDeferredUpdateLog(), n2.getNoDeferredUpdateLogRecords()));

		manager.deleteIndexNode(second);
		// Deleting a node that is already gone does not throw; only getIndexNode does, with
		// NoIndexNodeByTheIdException.
		manager.deleteIndexNode(second);
		try {
			manager.getIndexNode(second);
			fail("deleted");
		} catch (NoIndexNodeByTheIdException e) {
		}
	}
}
