// Stand-in for the host application's PresenceManager (not in this repository): only the members this project uses.
package org.kablink.teaming.presence;

public interface PresenceManager {

	public boolean isEnabled();

	public PresenceInfo getPresenceInfo(String userIDAsking, String userID);

	public String getModuleName();

	public String getIMProtocolString(String userID);
}
