// Stand-in for the host application's LicenseChecker (not in this repository): only the members this project uses.
package org.kablink.teaming.module.license;

import org.kablink.teaming.license.LicenseManager;
import org.kablink.teaming.util.SpringContextUtil;

public class LicenseChecker {

	/** Asks the "licenseManager" bean. */
	public static boolean isAuthorizedByLicense(String featureName) {
		LicenseManager licenseManager = (LicenseManager) SpringContextUtil.getBean("licenseManager");
		return licenseManager.isAuthorizedByLicense(featureName);
	}
}
