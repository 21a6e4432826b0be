/*
 * Tests the relevance engine on real folder entries stored through the example host. Each entry
 * gets one text attachment, and registering the attachment with the engine inside a transaction
 * gives it a relevance UUID. Lookups by UUID return the attachment itself and the set of
 * attachments the engine relates to it. Removing an attachment clears its UUID and drops it from
 * both lookups. An engine created while the enabling system property is "false" returns null and
 * assigns no UUID. The context, the modules and the small module holder are set up once for the
 * whole class.
 */
package com.novell.teaming.relevance.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.Attachment;
import org.kablink.teaming.domain.Definition;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.FolderEntry;
import org.kablink.teaming.module.binder.BinderModule;
import org.kablink.teaming.module.file.FileModule;
import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.module.shared.EmptyInputData;
import org.kablink.teaming.relevance.Relevance;
import org.kablink.teaming.util.AllModulesInjected;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.transaction.support.TransactionTemplate;

import example.ExampleHost;

public class RelevanceEngineTest {

	/**
	 * Set once in start() and shared by both tests, so each test uses its own folder name to keep
	 * its entries apart.
	 */
	private static ApplicationContext ctx;
	private static FolderModule folderModule;
	private static Relevance relevance;
	private static AllModulesInjected bs;

	@BeforeClass
	public static void start() {
		ctx = ExampleHost.start();
		folderModule = ctx.getBean("folderModule", FolderModule.class);
		relevance = ctx.getBean("relevanceEngine", Relevance.class);
		// Holder passed to the engine's lookups; only its binder and folder module getters are
		// defined here, and the folder one returns the shared bean.
		bs = new AllModulesInjected() {
			public BinderModule getBinderModule() {
				return ctx.getBean("binderModule", BinderModule.class);
			}

			public FolderModule getFolderModule() {
				return folderModule;
			}
		};
	}

	@Test
	public void relatedAttachmentsFoundByTheirUUIDs() throws Exception {
		Folder folder = newFolder("relevance-related");
		FolderEntry a = addEntry(folder, "forecast.txt", "Quarterly budget forecast");
		FolderEntry b = addEntry(folder, "review.txt", "Budget review minutes");
		FolderEntry c = addEntry(folder, "picnic.txt", "Holiday picnic photos");
		String uuidA = addAttachment(folder, a), uuidB = addAttachment(folder, b), uuidC = addAttachment(folder, c);
		// The UUID returned by addAttachment is the same one that is stored on the attachment and
		// read back after reloading the entry.
		assertEquals(uuidA, attachment(a).getRelevanceUUID());

		assertEquals(attachment(b), relevance.getAttachment(bs, uuidB));
		// The set for a holds a itself and b, the other budget file; the picnic file c has nothing
		// related, so its lookup gives an empty set rather than null.
		assertEquals(new HashSet<Attachment>(Arrays.asList(attachment(a), attachment(b))), relevance.getRelevantAttachments(bs, uuidA));
		assertEquals(Collections.emptySet(), relevance.getRelevantAttachments(bs, uuidC));

		transaction().execute(status -> {
			relevance.removeAttachment(attachment(a));
			return null;
		});
		assertNull(attachment(a).getRelevanceUUID());
		assertNull(relevance.getAttachment(bs, uuidA));
		// With a gone, b has no related attachment left and its lookup gives an empty set.
		assertEquals(Collections.emptySet(), relevance.getRelevantAttachments(bs, uuidB));
	}

	@Test
	public void switchedOffGivesNoUUID() throws Exception {
		Folder folder = newFolder("relevance-off");
		FolderEntry e = addEntry(folder, "off.txt", "Budget when switched off");
		// The property is set before the engine is constructed and cleared in finally, so the
		// host's own engine and the other test see it unset.
		System.setProperty("ssf.brownstone.enabled", "false");
		try {
			RelevanceEngine off = new RelevanceEngine();
			off.setCoreDao(ctx.getBean("coreDao", CoreDao.class));
			off.setFileModule(ctx.getBean("fileModule", FileModule.class));
			off.setTransactionTemplate(transaction());
			// When switched off, both calls return null rather than a UUID or an empty set.
			assertNull(off.addAttachment(folder, e, attachment(e)));
			assertNull(off.getRelevantAttachments(bs, UUID.randomUUID().toString()));
		} finally {
			System.clearProperty("ssf.brownstone.enabled");
		}
		// The entry was created before the switch-off, yet its attachment still has no UUID
		// afterwards.
		assertNull(attachment(e).getRelevanceUUID());
	}

	/**
	 * Saves a fresh definition and a folder in the current request's zone, with that definition as
	 * the folder's only entry definition; addEntry relies on this through get(0).
	 */
	private static Folder newFolder(String name) {
		CoreDao coreDao = ctx.getBean("coreDao", CoreDao.class);
		Definition def = new Definition();
		def.setName(name + "-entry");
		coreDao.save(def);
		Folder folder = new Folder();
		folder.setName(name);
		folder.setZoneId(RequestContextHolder.getRequestContext().getZoneId());
		folder.getEntryDefinitions().add(def);
		coreDao.save(folder);
		return folder;
	}

	private static FolderEntry addEntry(Folder folder, String fileName, String text) throws Exception {
		// The same part name is used as the map key, so each entry ends up with exactly one
		// attachment, which attachment() depends on.
		MockMultipartFile file = new MockMultipartFile("ss_attachFile1", fileName, "text/plain", text.getBytes("UTF-8"));
		return folderModule.addEntry(folder.getId(), folder.getEntryDefinitions().get(0).getId(), new EmptyInputData(),
				Collections.singletonMap("ss_attachFile1", file), null);
	}

	/** As the host does while it writes the file: inside a transaction, on the entry it loaded. */
	private static String addAttachment(Folder folder, FolderEntry entry) {
		return transaction().execute(status -> {
			FolderEntry loaded = folderModule.getEntry(folder.getId(), entry.getId());
			return relevance.addAttachment(folder, loaded, attachment(loaded));
		});
	}

	/** The entry's only attachment, as stored now. */
	private static Attachment attachment(FolderEntry entry) {
		// Reloads the entry on each call so that values written by an earlier transaction are
		// seen; next() throws if the entry has no attachment.
		return folderModule.getEntry(entry.getParentFolder().getId(), entry.getId()).getAttachments().iterator().next();
	}

	private static TransactionTemplate transaction() {
		return ctx.getBean("transactionTemplate", TransactionTemplate.class);
	}
}
