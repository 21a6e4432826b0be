// Replacement for the messaging server's presence client (served by no registry): only the members the project calls.
package com.novell.messenger.presence;

public class NMPresenceManager {

	private static final String MODULE_NAME = "messenger";

	private String serverAddress;
	private int serverPort;
	private String userName;
	private String password;
	private boolean started;

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void start() throws Exception {
		if (serverAddress == null || serverAddress.length() == 0)
			throw new IllegalStateException("Presence server address not set");
		started = true;
	}

	public void shutdown() {
		started = false;
	}

	public NMPresenceInfo getPresenceInfo(String userIDAsking, String userID) {
		throw new UnsupportedOperationException("not yet: needs the presence server replacement");
	}

	public String getModuleName() {
		return MODULE_NAME;
	}

	public String getIMProtocolString(String userID) {
		throw new UnsupportedOperationException("not yet: needs the presence server replacement");
	}
}
