/*
 * Tests that the archive store copies a file from the "files" resource driver into a per-version
 * directory under its root path. The layout is folder id, entry id, repository name, version
 * number and then the file name. A plain version is copied byte for byte. An encrypted version is
 * written only under the name with ".encrypted" added, as 32 bytes that do not contain the plain
 * text. When the password property is empty, the write throws and creates no directory for that
 * version.
 */
package com.novell.teaming.repository.archive.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.*;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class ArchiveStoreImplTest {

	@Test
	public void versionStoredUnderTheRootWithEncryptedSuffixWhenTheAttachmentIsAndRefusedWithNoPassword() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		Folder folder = new Folder();
		folder.setResourceDriverName("files");
		// nanoTime makes the resource path unique, so files left by earlier runs do not affect
		// this one.
		folder.setResourcePath("f8-" + System.nanoTime());
		ctx.getBean("coreDao", CoreDao.class).save(folder);
		FolderEntry entry = new FolderEntry();
		ctx.getBean("coreDao", CoreDao.class).save(entry);
		// The source file is written through a driver session first, because the store copies the
		// version's content from there.
		ctx.getBean("resourceDriverManager", ResourceDriverManager.class).getSession("files", folder.getResourcePath() + "/a.txt")
				.writeFile(new ByteArrayInputStream("version one".getBytes()));
		ArchiveStoreImpl store = ctx.getBean("archiveStore", ArchiveStoreImpl.class);
		// For example, folder id 5 and entry id 9 give "5/9/fiRepositorySessionFactoryAdapter/",
		// and version 1 is then expected at ".../1/a.txt".
		String dir = folder.getId() + "/" + entry.getId() + "/fiRepositorySessionFactoryAdapter/";
		for (int v = 1; v <= 2; v++) {
			VersionAttachment vAtt = new VersionAttachment();
			vAtt.setFileItem(new FileItem("a.txt"));
			vAtt.setRepositoryName("fiRepositorySessionFactoryAdapter");
			vAtt.setVersionNumber(v);
			// Only version 2 is encrypted, so one loop covers both the plain path and the
			// encrypted path.
			vAtt.setEncrypted(v == 2);
			assertEquals(dir + v + "/a.txt", store.write(folder, entry, vAtt));
		}
		assertEquals("version one", new String(Files.readAllBytes(Paths.get(store.getRootPath(), dir + "1/a.txt"))));
		assertFalse(Files.exists(Paths.get(store.getRootPath(), dir + "2/a.txt")));
		byte[] encrypted = Files.readAllBytes(Paths.get(store.getRootPath(), dir + "2/a.txt.encrypted"));
		// The 11-byte text comes back as 32 stored bytes.
		assertEquals(32, encrypted.length);
		assertFalse(new String(encrypted, "ISO-8859-1").contains("version one"));

		// With no password set, an encrypted version is refused, not encrypted with a known key.
		VersionAttachment vAtt = new VersionAttachment();
		vAtt.setFileItem(new FileItem("a.txt"));
		vAtt.setRepositoryName("fiRepositorySessionFactoryAdapter");
		vAtt.setVersionNumber(3);
		vAtt.setEncrypted(true);
		System.setProperty("archivestore.encryption.password", "");
		try {
			store.write(folder, entry, vAtt);
			fail();
		} catch (UncheckedIOException refused) {
		} finally {
			System.clearProperty("archivestore.encryption.password");
		}
		// The refused write leaves no directory at all for version 3, not even an empty one.
		assertFalse(Files.exists(Paths.get(store.getRootPath(), dir + "3")));
	}
}
