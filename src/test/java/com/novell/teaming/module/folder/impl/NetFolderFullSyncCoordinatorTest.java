/*
 * Checks that a net folder full sync marked ready waits while the full-sync thread pool is full,
 * and runs once the pool frees up. A blocker task holds the pool while a BinderState in the ready
 * state is saved and the coordinator is told of new work. After a pause the state must still be
 * ready. Releasing the latch lets the sync run. The test then polls until the mirrored file
 * appears and checks three things: the state became taken, it recorded this host's IPv4 address,
 * and the file sync agent created the entry.
 */
package com.novell.teaming.module.folder.impl;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.BinderState;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.runasync.RunAsyncManager;
import org.kablink.teaming.runasync.RunAsyncManager.TaskType;
import org.kablink.teaming.util.NetworkUtil;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class NetFolderFullSyncCoordinatorTest {

	/**
	 * Reloads the binder state from the store on each call, so each read sees the latest saved
	 * status.
	 */
	private static BinderState.FullSyncStats stats(CoreDao coreDao, Long id) {
		return ((BinderState) coreDao.load(BinderState.class, id)).getFullSyncStats();
	}

	@Test
	public void readyTaskTakenWhenThePoolHasRoomAndRunAsTheFileSyncAgent() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		CoreDao coreDao = ctx.getBean("coreDao", CoreDao.class);
		RunAsyncManager runAsync = ctx.getBean("runAsyncManager", RunAsyncManager.class);
		String dir = "d2-" + System.nanoTime();
		PlusFolderModuleTest.write(ctx.getBean("resourceDriverManager", ResourceDriverManager.class).getSession("files"), dir, "f.txt", "f", 1700000000000L);
		Folder folder = PlusFolderModuleTest.mirroredFolder(ctx, dir);

		// The pool (size 1) is kept busy: the ready task must wait.
		final CountDownLatch release = new CountDownLatch(1);
		runAsync.execute(() -> {
			release.await();
			return null;
		}, TaskType.FULL_SYNC, RequestContextHolder.getRequestContext().getUser());
		// An active count equal to the maximum shows that the blocker fills the whole pool before
		// the ready work is added.
		assertEquals(runAsync.getPoolMaximumSize(TaskType.FULL_SYNC), runAsync.getPoolActiveCount(TaskType.FULL_SYNC));
		BinderState state = new BinderState(folder.getId(), folder.getZoneId());
		state.getFullSyncStats().setStatus(BinderState.FullSyncStatus.ready, null);
		coreDao.save(state);
		ctx.getBean(NetFolderFullSyncCoordinator.class).newWorkAdded();
		// A fixed wait gives the coordinator time to act; the status must still be ready because
		// no pool thread was free.
		Thread.sleep(3500);
		assertEquals(BinderState.FullSyncStatus.ready, stats(coreDao, folder.getId()).getStatus());

		release.countDown();
		FileModule fileModule = ctx.getBean("fileModule", FileModule.class);
		// Polls at most 100 times at 200 ms each, about 20 seconds, until the sync has created an
		// entry for the file.
		for (int i = 0; i < 100 && fileModule.getChildrenFileNames(folder).isEmpty(); i++)
			Thread.sleep(200);
		BinderState.FullSyncStats stats = stats(coreDao, folder.getId());
		assertEquals(BinderState.FullSyncStatus.taken, stats.getStatus());
		assertEquals(NetworkUtil.getLocalHostIPv4Address(), stats.getStatusIpv4Address());
		assertEquals(Set.of("f.txt"), fileModule.getChildrenFileNames(folder).keySet());
		FolderEntry entry = (FolderEntry) coreDao.load(FolderEntry.class, fileModule.getChildrenFileNames(folder).get("f.txt"));
		assertEquals("_fileSyncAgent", entry.getCreation().getPrincipal().getName());
	}
}
