// Stand-in for the host application's IdentityInfo (where a principal comes from; not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.Embeddable;

@Embeddable
public class IdentityInfo {

	private boolean fromLdap;

	public IdentityInfo() {
	}

	public IdentityInfo(boolean fromLdap) {
		this.fromLdap = fromLdap;
	}

	public boolean isFromLdap() {
		return fromLdap;
	}
}
