// Stand-in for the host application's PresenceInfo (not in this repository): only the members this project uses.
package org.kablink.teaming.presence;

public interface PresenceInfo {

	/** -1 unknown, otherwise 0 to 4. */
	public int getStatus();

	public String getStatusText();
}
