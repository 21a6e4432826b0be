/*
 * Builds licence managers over the example webapp and over temporary webapps holding chosen
 * licence files. It checks that each failing setup leaves no valid licence and that validate
 * reports the expected message prefix. It also checks what the manager then answers about
 * features, user counts, compliance and expiry. manager writes the files and runs
 * afterPropertiesSet before validate or loadLicense is called.
 */
package com.novell.teaming.license.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.kablink.teaming.license.LicenseException;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

import example.ExampleHost;

/** Only failing licence files: none is signed, so no licence is ever valid. */
public class LicenseManagerImplTest {

	/**
	 * Feature id listed as an option in every licence built here; expectRefusal checks that it
	 * stays unauthorized.
	 */
	private static final String REGULATED = "example.RegulatedFeature";

	@Test
	public void exampleLicenceFolderGivesNoValidLicence() {
		LicenseManagerImpl manager = ExampleHost.start().getBean("licenseManager", LicenseManagerImpl.class);
		assertFalse(manager.validLicense());
		assertTrue(manager.getLicenses().isEmpty());
		expectRefusal(manager, "license.exception.bad.signature");
		// This feature is authorized even with no valid licence, unlike REGULATED.
		assertTrue(manager.isAuthorizedByLicense("com.novell.teaming.module.folder.MirroredFolder"));
		// Recording one user still leaves the manager out of compliance, with zero registered and
		// external users.
		manager.recordUserCount(1, 0, 1);
		assertFalse(manager.inCompliance());
		assertEquals(0, manager.getRegisteredUsers());
		assertEquals(0, manager.getExternalUsers());
		// With no licence, the expiry date is already in the past.
		assertTrue(manager.getExpirationDate().before(Calendar.getInstance()));
	}

	@Test
	public void eachFailingFileLeavesNoValidLicence() throws Exception {
		// Each case pairs a file body with the prefix validate must report. The first has no
		// signature element, the second an unparseable effective date and the third an empty uid.
		// The fourth is plain text, and the fifth is a well-formed trial whose signature fails.
		String[][] cases = {
				{ licence("1/1/2020", "12/31/2030", "u2", ""), "license.exception.file.format" },
				{ licence("first of May", "12/31/2030", "u3", "<NovellSignature sig='x'/>"), "license.exception.bad.date: effective date" },
				{ licence("1/1/2020", "12/31/2030", "", "<NovellSignature sig='x'/>"), "license.exception.bad.date: uid" },
				{ "not a licence", "license.exception.file.format" },
				{ licence("trial", "30", "u4", "<NovellSignature sig='x'/>"), "license.exception.bad.signature" } };
		for (String[] c : cases) {
			LicenseManagerImpl manager = manager(c[0]);
			assertFalse(c[1], manager.validLicense());
			expectRefusal(manager, c[1]);
		}
	}

	@Test
	public void missingFolderOrTrialBesideAnotherFileLoadsNothing() throws Exception {
		// With no files, no licence folder is created, so loadLicense fails with the no.file
		// prefix.
		LicenseManagerImpl noFolder = manager();
		try {
			noFolder.loadLicense();
			fail();
		} catch (LicenseException e) {
			assertTrue(e.getMessage().startsWith("license.exception.no.file"));
		}
		String trial = licence("trial", "30", "t", "<NovellSignature sig='x'/>");
		// Two identical trial files are written as license0.xml and license1.xml in one folder.
		LicenseManagerImpl twoTrials = manager(trial, trial);
		for (LicenseManagerImpl manager : new LicenseManagerImpl[] { noFolder, twoTrials }) {
			// validate returns without throwing in both setups, yet no licence is valid and the
			// list stays empty.
			manager.validate();
			assertFalse(manager.validLicense());
			assertTrue(manager.getLicenses().isEmpty());
		}
	}

	/**
	 * The signature argument is inserted verbatim before the closing tag, so a case can omit the
	 * element.
	 */
	private static String licence(String effective, String expiration, String uid, String signature) {
		return "<NovellVibeLicense><KeyInfo uid='" + uid + "' epoch='1'/><Dates effective='" + effective + "' expiration='" + expiration
				+ "'/><Users registered='10' external='5'/><Options licensedUnits='10'><Option id='" + REGULATED + "'/></Options>"
				+ signature + "</NovellVibeLicense>";
	}

	/** A licence manager over a new webapp directory whose licence folder holds these files (none: no folder). */
	private static LicenseManagerImpl manager(String... files) throws Exception {
		// A new temporary directory per call keeps managers from seeing each other's files.
		File webapp = Files.createTempDirectory("webapp").toFile();
		if (files.length > 0) {
			File folder = new File(webapp, "WEB-INF/license");
			folder.mkdirs();
			for (int i = 0; i < files.length; i++)
				Files.write(new File(folder, "license" + i + ".xml").toPath(), files[i].getBytes("UTF-8"));
		}
		LicenseManagerImpl manager = new LicenseManagerImpl();
		// The servlet context is rooted at that directory, so WEB-INF/license resolves inside it.
		manager.setServletContext(new MockServletContext(webapp.toURI().toString(), new FileSystemResourceLoader()));
		manager.afterPropertiesSet();
		return manager;
	}

	/**
	 * validate must throw with a message starting with the given prefix, and the regulated feature
	 * must then stay unauthorized.
	 */
	private static void expectRefusal(LicenseManagerImpl manager, String message) {
		try {
			manager.validate();
			fail(message);
		} catch (LicenseException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
		assertFalse(manager.isAuthorizedByLicense(REGULATED));
	}
}
