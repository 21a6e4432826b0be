/*
 * Loads the license XML files from a web-app folder at startup and checks each one's dates,
 * identifiers, user counts and signature, then merges them into one license state kept in fields.
 * afterPropertiesSet fills the always-allowed features and calls loadLicense, which passes every
 * file in the folder to loadSingleLicenseFile. The first file accepted sets the shared values;
 * later files must match its dates and epoch, and they add their user counts to it. validLicense,
 * inCompliance and isAuthorizedByLicense then answer queries from that state, today's GMT date,
 * and the user counts recorded by callers. A trial license replaces the date window with a day
 * count, which is compared with the days since installation read through CoreDao.
 */
package com.novell.teaming.license.impl;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.license.LicenseException;
import org.kablink.teaming.license.LicenseManager;
import org.kablink.teaming.util.EncryptUtil;
import org.kablink.util.Validator;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.context.ServletContextAware;

public class LicenseManagerImpl implements LicenseManager, ServletContextAware,
		InitializingBean {
	protected static final Log logger = LogFactory
			.getLog(LicenseManager.class);

	private static final String LICENSE_FOLDER = "/WEB-INF/license/";
	/**
	 * Static, so every instance shares it; features in it are authorized even when no license is
	 * valid.
	 */
	private static final HashSet<String> unregulatedFeatures = new HashSet<String>();
	private static final String TRIAL_LICENSE_TEXT = "trial";

	private ServletContext servletContext; 

	public void setServletContext(ServletContext servletContext) { 
		this.servletContext = servletContext; 
	} 

	protected ServletContext getServletContext() { 
		return servletContext; 
	} 

	/**
	 * Keyed by license uid; validLicense requires at least one entry.
	 */
	private HashMap<String, Document> licenseDocuments = new HashMap<String, Document>(
			0);

	/**
	 * Holds the failure from the file checked most recently, so that validate can rethrow it
	 * later.
	 */
	private LicenseException validationException;

	// Properties of the last license file
	private boolean signatureMatch = false;
	/**
	 * Stays true until a file passes every check; it decides whether a file's values set the
	 * combined ones or are compared against them.
	 */
	private boolean firstLicense = true;
	private String uid = null;
	private String epoch = null;
	private String effectiveDateText = null;
	private Calendar effectiveDate = null;
	private String expirationDateText = null;
	private Calendar expirationDate = null;
	private long internalUsers = 0;
	/**
	 * A negative limit means unlimited in inCompliance.
	 */
	private long externalUsers = -1;
	private int licensedUnits = 0;
	private boolean usingTrialLicense = false;
	private int trialDays = 0;
	private HashSet<String> licensedFeatures = new HashSet<String>();

	public void afterPropertiesSet() throws Exception {

		// Standard features which are not regulated by the license
		unregulatedFeatures
				.add("com.novell.teaming.module.folder.MirroredFolder");
		unregulatedFeatures.add("com.novell.teaming.module.workflow.Workflow");
		unregulatedFeatures
				.add("com.novell.teaming.module.zone.MultiZone");
		
		// Set to now, so the first trial check reads the installation age from the database.
		refreshDate = Calendar.getInstance();

		try {
			loadLicense();
		} catch (LicenseException e) {
			// This should not cause us to fail startup.

			logger.warn("Error loading license", e);
			// On failure both dates are moved a day back, so today falls after the expiration date
			// and the date getters return non-null values.
			effectiveDate = Calendar.getInstance();
			effectiveDate.add(Calendar.DAY_OF_MONTH, -1);
			expirationDate = Calendar.getInstance();
			expirationDate.add(Calendar.DAY_OF_MONTH, -1);
		}
	}
	
	CoreDao coreDao = null;
	
	public CoreDao getCoreDao() {
		return coreDao;
	}
	
	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	public void loadLicense() throws LicenseException {
		logger.info("Loading license");

		// The servlet API returns null when the folder holds no resources.
		Set<String> licensePaths = getServletContext().getResourcePaths(LICENSE_FOLDER);

		if (licensePaths == null)
			throw new LicenseException("license.exception.no.file",
					LICENSE_FOLDER);

		// A trial license is only honored when it is the only license file
		boolean allowTrialLicense = licensePaths.size() == 1;

		// Only these fields are reset; uid, epoch, the dates and the user counts are overwritten
		// by the first accepted file because firstLicense is true.
		firstLicense = true;
		licenseDocuments = new HashMap<String, Document>(licensePaths.size());
		licensedFeatures = new HashSet<String>();
		usingTrialLicense = false;

		try {
			for (String licenseFile : licensePaths) {
				try {
					Document doc = loadSingleLicenseFile(licenseFile,
							allowTrialLicense);
					if (doc != null) {
						// loadSingleLicenseFile has just set uid to this file's uid, so the map
						// key is that file's uid; a skipped trial file returns null and is not
						// stored.
						licenseDocuments.put(uid, doc);
					}
				} catch (LicenseException e) {
					logger.warn("Exception loading license file " + licenseFile);
					// A problem with one of the license files discards
					// all licenses loaded so far
					licenseDocuments.clear();
					licensedFeatures.clear();
					internalUsers = 0;
					externalUsers = 0;
					throw e;
				}
			}
		} finally {
			// Runs both after success and when a file has thrown, so an unusable result is always
			// logged.
			if (!validLicense()) {
				logger.error("Invalid or missing license - system will continue with limited access.");
			}
		}
	}

	private Document loadSingleLicenseFile(String filename,
			boolean allowTrialLicense) throws LicenseException {

		logger.debug("Loading license file " + filename);
		SAXReader reader = new SAXReader(false);
		Document doc = null;

		// local_ variables store the values of this specific license file.
		// They are compared against the values of the licenses loaded
		// before it; the non-local variables hold the combined result.

		String local_uid = null;
		String local_epoch = null;
		String local_effectiveDateText = null;
		Calendar local_effectiveDate = null;
		String local_expirationDateText = null;
		Calendar local_expirationDate = null;

		long local_internalUsers = 0;
		long local_externalUsers = -1;
		int local_licensedUnits = 0;

		// Cleared per file so validate reflects only the file being processed; a trial file
		// skipped by returning null leaves it null.
		validationException = null;

		InputStream licenseStream = getServletContext().getResourceAsStream(filename);
		try {
			try {
				if (licenseStream == null)
					throw new LicenseException("license.exception.no.file", filename);

				doc = reader.read(licenseStream);

				DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
						Locale.US);
				// Dates are parsed in US short form at GMT midnight, which matches today(), so the
				// equality and range checks compare whole days.
				fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				NumberFormat numbers = NumberFormat.getIntegerInstance();

				local_effectiveDateText = doc.selectSingleNode(
						"/NovellVibeLicense/Dates/@effective").getStringValue(); 
				local_expirationDateText = doc.selectSingleNode(
						"/NovellVibeLicense/Dates/@expiration").getStringValue();

				// For a trial, the expiration attribute is a day count: "30" gives trialDays 30,
				// and the date window runs from yesterday to a century ahead, so only the day
				// count limits use.
				if (TRIAL_LICENSE_TEXT.equals(local_effectiveDateText)) {
					if (!allowTrialLicense)
						return null; // Don't load this license.
					try {
						trialDays = numbers.parse(local_expirationDateText)
								.intValue();
					} catch (ParseException e) {
						throw new LicenseException("license.exception.bad.date",
								"expiration date (number of trial days)");
					}
					effectiveDate = today();
					effectiveDate.add(Calendar.DAY_OF_MONTH, -1);
					expirationDateText = local_expirationDateText;
					expirationDate = today();
					expirationDate.add(Calendar.YEAR, 100);
					effectiveDateText = local_effectiveDateText;

					usingTrialLicense = true;
				} else {
					trialDays = 1000000;
					local_expirationDate = today();
					local_expirationDate.add(Calendar.DAY_OF_MONTH, -1);
					local_expirationDateText = doc.selectSingleNode(
							"/NovellVibeLicense/Dates/@expiration")
							.getStringValue();
					try {
						local_expirationDate.setTime(fmt
								.parse(local_expirationDateText));
					} catch (ParseException e) {
						throw new LicenseException("license.exception.bad.date",
								"expiration date");
					}
					// Calendar.equals also compares calendar settings, but both sides are built by
					// today() with the same time zone and locale, so equal dates compare equal.
					if (firstLicense) {
						expirationDate = local_expirationDate;
						expirationDateText = local_expirationDateText;
					} else if (!expirationDate.equals(local_expirationDate))
						// All licenses must have the same expiration date
						throw new LicenseException("license.exception.conflict",
								"expiration date");

					local_effectiveDate = today();
					local_effectiveDate.add(Calendar.DAY_OF_MONTH, 1);
					try {
						local_effectiveDate.setTime(fmt
								.parse(local_effectiveDateText));
					} catch (ParseException e) {
						throw new LicenseException("license.exception.bad.date",
								"effective date");
					}
					if (firstLicense) {
						effectiveDate = local_effectiveDate;
						effectiveDateText = local_effectiveDateText;
					} else if (!effectiveDate.equals(local_effectiveDate))
						// All licenses must have the same effective date
						throw new LicenseException("license.exception.conflict",
								"effective date");
				}

				local_uid = doc.selectSingleNode("/NovellVibeLicense/KeyInfo/@uid")
						.getStringValue();
				if (Validator.isNull(local_uid))
					throw new LicenseException("license.exception.bad.date", "uid");
				// A uid seen in an earlier file is rejected; the first file cannot clash because
				// the map is still empty.
				if (!firstLicense && licenseDocuments.containsKey(local_uid))
					throw new LicenseException("license.exception.conflict", "uid");
				uid = local_uid;

				local_epoch = doc.selectSingleNode("/NovellVibeLicense/KeyInfo/@epoch")
						.getStringValue();
				if (Validator.isNull(local_epoch))
					throw new LicenseException("license.exception.bad.date",
							"epoch");
				if (firstLicense)
					epoch = local_epoch;
				else if (!epoch.equals(local_epoch))
					throw new LicenseException("license.exception.conflict",
							"epoch");

				try {
					local_licensedUnits = numbers.parse(
							doc.selectSingleNode(
									"/NovellVibeLicense/Options/@licensedUnits")
									.getStringValue()).intValue();
				} catch (ParseException e) {
					throw new LicenseException("license.exception.bad.date",
							"licensedUnits");
				}

				if (firstLicense)
					licensedUnits = local_licensedUnits;
				else if (licensedUnits != local_licensedUnits) {
					// Differences in licensed units are ignored.
				}
				try {
					local_internalUsers = numbers.parse(
							doc.selectSingleNode(
									"/NovellVibeLicense/Users/@registered")
									.getStringValue()).longValue();
				} catch (ParseException e) {
					throw new LicenseException("license.exception.bad.date",
							"registered");
				}

				// Counts add up across files: 100 in the first and 50 in the second give 150; zero
				// or negative values in later files are ignored.
				if (firstLicense)
					internalUsers = local_internalUsers;
				else {
					if (local_internalUsers > 0)
						internalUsers += local_internalUsers;
				}
				try {
					local_externalUsers = numbers.parse(
							doc.selectSingleNode(
									"/NovellVibeLicense/Users/@external")
									.getStringValue()).longValue();
				} catch (ParseException e) {
					throw new LicenseException("license.exception.bad.date",
							"external");
				}

				if (firstLicense)
					externalUsers = local_externalUsers;
				else {
					if (local_externalUsers > 0)
						externalUsers += local_externalUsers;
				}

				// The fields are joined with no separators in a fixed order, so internal 100 and
				// external -1 contribute "100-1"; for a trial file, the expiration text is the day
				// count.
				String raw = "" + local_epoch + local_uid + local_effectiveDateText
						+ local_expirationDateText + local_internalUsers
						+ local_externalUsers + local_licensedUnits;
				signatureMatch = encryptSignature(raw).equals(
						doc.selectSingleNode(
								"/NovellVibeLicense/NovellSignature/@sig")
								.getStringValue());
				// signatureMatch keeps the result of the last file checked, and validLicense reads
				// it.
				if (!signatureMatch)
					throw new LicenseException("license.exception.bad.signature");

				// Features are added only after the signature passes; they accumulate across
				// files, and loadLicense clears them if a later file fails.
				enableFeatures(doc);
				firstLicense = false;

				return doc;
			} catch (DocumentException e) {
				logger.error(e.getLocalizedMessage(), e);
				throw new LicenseException("license.exception.file.format", filename);
			} catch (LicenseException e) {
				throw e; // Just pass it along
			} catch (Exception e) {
				throw new LicenseException("license.exception.file.format", filename);
			}
		} catch (LicenseException e) {
			// Every failure, including those wrapped above, is recorded so that validate can
			// rethrow it.
			validationException = e;
			throw e;
		}
	}

	public void validate() throws LicenseException {
		if (validationException != null)
			throw validationException;
	}

	/**
	 * Appends a fixed seed to the text and hashes both with EncryptUtil.encryptSHA1; the result
	 * must equal the file's sig attribute.
	 */
	public String encryptSignature(String sig) {
		final String digestSeed = "SmokedTurkey";
		return EncryptUtil.encryptSHA1(new String[] { sig, digestSeed });
	}

	private void checkSignature(Document doc) throws LicenseException {
	}

	private void enableFeatures(Document doc) throws LicenseException {
		for (Object o : doc.selectNodes("/NovellVibeLicense/Options/Option/@id")) {
			Attribute featureNameAtt = (Attribute) o;
			this.licensedFeatures.add(featureNameAtt.getValue());
		}
	} 

	private long internalHighWaterMark = 0;
	private long externalHighWaterMark = 0;
	private long activeHighWaterMark = 0;
	int daysSinceInstallation;
	Calendar refreshDate;

	/**
	 * Each call replaces the previous values; inCompliance compares the internal and external
	 * values against the licensed limits.
	 */
	public void recordUserCount(long internal, long external, long active) {
		internalHighWaterMark = internal;
		externalHighWaterMark = external;
		activeHighWaterMark = active;
	}

	/**
	 * With externalUsers -1 any external count passes; with internalUsers 100, a recorded 101
	 * fails.
	 */
	public boolean inCompliance() {
		return validLicense()
				&& (externalUsers < 0 || externalHighWaterMark <= externalUsers)
				&& (internalUsers < 0 || internalHighWaterMark <= internalUsers);
	}

	public boolean validLicense() {
		return validLicense(today());
	}

	/**
	 * when is GMT midnight, as are the parsed dates, so both the effective day and the expiration
	 * day themselves count as valid.
	 */
	public boolean validLicense(Calendar when) {

		return licenseDocuments.size() > 0 && // There is at least one license
				signatureMatch && // The license signature matches
				!when.before(effectiveDate) && // This date is after the
												// effective date
				!when.after(expirationDate) && // This date is before the
												// expiration date
				(!usingTrialLicense || validTrialLicense());
	}

	// The days since installation are re-read from the database at most
	// once a day.
	private boolean validTrialLicense() {
		Calendar now = Calendar.getInstance();
		// After a refresh, refreshDate is one day ahead, so the database is queried at most once
		// per day; between refreshes the cached value is used.
		if (refreshDate.before(now)) {
			refreshDate = now;
			refreshDate.add(Calendar.DAY_OF_MONTH, 1);
			daysSinceInstallation = getCoreDao().daysSinceInstallation();
		}

		// With trialDays 30, the trial is valid through day 30 since installation and fails on day
		// 31.
		return daysSinceInstallation <= trialDays;
	}

	public boolean isAuthorizedByLicense(String featureName) {
		// && binds tighter than ||, so unregulated features skip the license check entirely.
		return unregulatedFeatures.contains(featureName)
				|| validLicense() && this.licensedFeatures.contains(featureName);
	}

	public Calendar getEffectiveDate() {
		return effectiveDate;
	}

	public Calendar getExpirationDate() {
		return expirationDate;
	}

	public Collection<Document> getLicenses() {
		return licenseDocuments.values();
	}

	public long getRegisteredUsers() {
		return internalUsers;
	}
	public long getExternalUsers() {
		return externalUsers;
	}
	private Calendar today() {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"),
				Locale.US);

		// The time must be set explicitly to midnight
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}
}
