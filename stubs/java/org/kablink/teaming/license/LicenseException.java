// Stand-in for the host application's LicenseException (not in this repository): only the members this project uses.
package org.kablink.teaming.license;

/**
 * Checked: a licence that is missing, unreadable or not valid. The message is the error key,
 * followed by what it is about.
 */
public class LicenseException extends Exception {

	public LicenseException(String errorKey) {
		super(errorKey);
	}

	public LicenseException(String errorKey, String arg) {
		super(errorKey + ": " + arg);
	}
}
