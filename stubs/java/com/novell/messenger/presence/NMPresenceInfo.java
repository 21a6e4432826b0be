// Replacement for the messaging server's presence client (served by no registry): the presence of one user.
package com.novell.messenger.presence;

public class NMPresenceInfo {

	private int status = -1;
	private String statusText;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
}
