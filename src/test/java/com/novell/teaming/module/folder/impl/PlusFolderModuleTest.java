/*
 * Tests synchronizing a mirrored folder with a directory of the "files" resource driver, and
 * provides helpers that the net folder full-sync test also uses. The main test writes files and a
 * subdirectory, creates a mirrored folder over them and synchronizes twice. After each pass it
 * compares the folder's entries, subfolder and attachment modification times with the directory.
 * It then round-trips a synchronization schedule. The second test covers a folder id that matches
 * no folder and a folder that is not mirrored.
 */
package com.novell.teaming.module.folder.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.jobs.ScheduleInfo;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.module.shared.FolderUtils;
import org.kablink.teaming.util.SZoneConfig;
import org.kablink.teaming.util.StatusTicket;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class PlusFolderModuleTest {

	/**
	 * Writes text through the session as file name in dir, with time as the file's modification
	 * time; the length passed is the string's character count.
	 */
	static void write(ResourceSession s, String dir, String name, String text, long time) {
		s.setPath(dir, name).writeFile(new ByteArrayInputStream(text.getBytes()), text.length(), time);
	}

	/** A mirrored folder over a new directory of the "files" driver, under the default zone's top workspace. */
	static Folder mirroredFolder(ApplicationContext ctx, String dir) throws Exception {
		CoreDao coreDao = ctx.getBean("coreDao", CoreDao.class);
		return FolderUtils.createMirroredFolder(coreDao.findTopWorkspace(SZoneConfig.getDefaultZoneName()), dir, "files", dir, false);
	}

	@Test
	public void mirroredFolderSynchronizedWithItsDirectory() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		FolderModule folderModule = ctx.getBean("folderModule", FolderModule.class);
		FileModule fileModule = ctx.getBean("fileModule", FileModule.class);
		BinderModule binderModule = ctx.getBean("binderModule", BinderModule.class);
		ResourceSession s = ctx.getBean("resourceDriverManager", ResourceDriverManager.class).getSession("files");
		// The nanoTime suffix gives each run its own directory, so files from earlier runs do not
		// show up in the folder.
		String dir = "d1-" + System.nanoTime();
		long t = 1700000000000L;
		for (String name : new String[] { "a.txt", "b.txt", "c.txt", "~$x", "y~" })
			write(s, dir, name, name, t);
		write(s, dir + "/sub", "d.txt", "d", t);
		Folder folder = mirroredFolder(ctx, dir);

		StatusTicket ticket = new StatusTicket();
		assertTrue(folderModule.synchronize(folder.getId(), ticket));
		assertTrue(ticket.isDone());
		Map<String, Long> files = fileModule.getChildrenFileNames(folder);
		assertEquals(new TreeSet<String>(Set.of("a.txt", "b.txt", "c.txt")), new TreeSet<String>(files.keySet()));
		// The subdirectory becomes a mirrored subfolder, reached by the parent's path name plus
		// /sub, whose resource path is the subdirectory.
		Folder sub = (Folder) binderModule.getBinderByPathName(folder.getPathName() + "/sub");
		assertTrue(sub.isMirrored());
		assertEquals(dir + "/sub", sub.getResourcePath());
		assertEquals(Set.of("d.txt"), fileModule.getChildrenFileNames(sub).keySet());
		FolderEntry c = folderModule.getEntry(folder.getId(), files.get("c.txt"));
		// The attachment's modification time is the time given when the file was written, not the
		// time of the sync.
		assertEquals(t, c.getFileAttachment("c.txt").getModification().getDate().getTime());

		write(s, dir, "a.txt", "changed", t + 5000);
		s.setPath(dir, "b.txt").delete();
		write(s, dir, "e.txt", "e", t + 7999);
		// Synchronizing again without a status ticket must handle a changed file, a deleted file
		// and a new file.
		assertTrue(folderModule.synchronize(folder.getId(), null));
		Map<String, Long> after = fileModule.getChildrenFileNames(folder);
		assertEquals(new TreeSet<String>(Set.of("a.txt", "c.txt", "e.txt")), new TreeSet<String>(after.keySet()));
		// The changed file and the unchanged file keep their entry ids, so a change updates an
		// entry rather than replacing it.
		assertEquals(files.get("a.txt"), after.get("a.txt"));
		assertEquals(files.get("c.txt"), after.get("c.txt"));
		assertEquals(t + 5000, folderModule.getEntry(folder.getId(), after.get("a.txt")).getFileAttachment("a.txt").getModification().getDate().getTime());
		// A time of t + 7999 is expected back as t + 7000: since t is a whole number of seconds,
		// the stored time keeps whole seconds only.
		assertEquals(t + 7000, folderModule.getEntry(folder.getId(), after.get("e.txt")).getFileAttachment("e.txt").getModification().getDate().getTime());
		assertEquals(t, folderModule.getEntry(folder.getId(), after.get("c.txt")).getFileAttachment("c.txt").getModification().getDate().getTime());

		ScheduleInfo info = new ScheduleInfo(folder.getZoneId());
		info.setEnabled(true);
		info.setIntervalSeconds(3600);
		folderModule.setSynchronizationSchedule(info, folder.getId());
		ScheduleInfo read = folderModule.getSynchronizationSchedule(folder.getZoneId(), folder.getId());
		assertTrue(read.isEnabled());
		assertEquals(3600, read.getIntervalSeconds());
	}

	@Test
	public void missingFolderFalseAndPlainFolderRefused() {
		ApplicationContext ctx = ExampleHost.start();
		FolderModule folderModule = ctx.getBean("folderModule", FolderModule.class);
		StatusTicket ticket = new StatusTicket();
		// The call returns false for an id that matches no folder, yet it still marks the ticket
		// done.
		assertFalse(folderModule.synchronize(Long.MAX_VALUE, ticket));
		assertTrue(ticket.isDone());
		Folder plain = new Folder();
		plain.setName("plain-" + System.nanoTime());
		plain.setZoneId(RequestContextHolder.getRequestContext().getZoneId());
		ctx.getBean("coreDao", CoreDao.class).save(plain);
		try {
			// A saved folder that was not created as mirrored is refused with
			// IllegalArgumentException.
			folderModule.synchronize(plain.getId(), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
