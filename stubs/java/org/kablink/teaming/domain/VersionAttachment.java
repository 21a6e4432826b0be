// Stand-in for the host application's VersionAttachment (one stored version of a file; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("version")
public class VersionAttachment extends FileAttachment {

	private int versionNumber;
	/** The repository's own name for this version. */
	private String versionName;

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionName() {
		return versionName;
	}
}
