// Stand-in for the host application's LicenseManager (not in this repository): only the members this project uses.
package org.kablink.teaming.license;

public interface LicenseManager {

	/** Whether the loaded licence (or the feature being unregulated) allows the feature. */
	boolean isAuthorizedByLicense(String featureName);
}
