/*
 * Runs one file through a repository session that the adapter opens on the "files" driver: it is
 * created, sized, updated, read back by version, moved and deleted, and then its folder is
 * deleted. Opening a session on a driver name that does not exist throws FIException.
 */
package com.novell.teaming.repository.fi.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.repository.RepositorySession;

import example.ExampleHost;

public class FIRepositorySessionFactoryAdapterImplTest {

	@Test
	public void filesCreatedReadUpdatedMovedDeletedAndSizedThroughTheDriver() throws Exception {
		FIRepositorySessionFactoryAdapterImpl adapter = ExampleHost.start().getBean("fiRepositorySessionFactoryAdapter", FIRepositorySessionFactoryAdapterImpl.class);
		// dest lies under the binder's unique path, so both folders are new on every run.
		Folder binder = folder("f7-" + System.nanoTime()), dest = folder(binder.getResourcePath() + "/dest");
		RepositorySession s = adapter.openSession("files");
		String version = s.createVersioned(binder, null, "a.txt", new ByteArrayInputStream("hello".getBytes()));
		assertEquals(5, s.getContentLengthUnversioned(binder, null, "a.txt"));
		s.update(binder, null, "a.txt", new ByteArrayInputStream("hello again".getBytes()));
		// Reading with the version string returned by createVersioned gives the updated text
		// "hello again".
		assertEquals("hello again", new String(adapter.getDataSourceVersioned(binder, null, "a.txt", version, false, null, null).getInputStream().readAllBytes()));
		s.move(binder, null, "a.txt", dest, null, "b.txt");
		assertEquals("2 0", s.fileInfo(binder, null, "a.txt") + " " + s.fileInfo(dest, null, "b.txt"));
		s.delete(dest, null, "b.txt");
		assertEquals(2, s.fileInfo(dest, null, "b.txt"));
		// The one-argument delete removes the whole folder, and fileInfo with an empty name checks
		// the folder itself.
		s.delete(binder);
		assertEquals(2, s.fileInfo(binder, null, ""));
		s.close();
		try {
			adapter.openSession("nosuchdriver");
			fail();
		} catch (FIException expected) {
		}
	}

	private static Folder folder(String resourcePath) {
		Folder folder = new Folder();
		folder.setResourceDriverName("files");
		folder.setResourcePath(resourcePath);
		return folder;
	}
}
