// Stand-in for the host application's StatusTicket (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

/**
 * Progress of a long operation: the latest status text and whether it is done.
 */
public class StatusTicket {
	private volatile String status;
	private volatile boolean done;

	public void setStatus(String status) {
		this.status = status;
	}

	public void done() {
		done = true;
	}

	public boolean isDone() {
		return done;
	}
}
