// Replacement for the messaging server's presence client (served by no registry): only the members the project calls, over a socket to replacement.PresenceServer.
package com.novell.messenger.presence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class NMPresenceManager {

	private static final String MODULE_NAME = "messenger";

	private String serverAddress;
	private int serverPort;
	private String userName;
	private String password;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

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

	/** Connects and signs in the service user; a refused sign-in throws. */
	public synchronized void start() throws Exception {
		socket = new Socket(serverAddress, serverPort);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
		out.println("LOGIN\t" + userName + "\t" + password);
		String reply = in.readLine();
		if (!"OK".equals(reply)) {
			shutdown();
			throw new Exception("Presence sign-in of " + userName + " refused: " + reply);
		}
	}

	public synchronized void shutdown() {
		if (socket == null)
			return;
		out.println("BYE");
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
		socket = null;
	}

	/** The user's published status and text; status -1 when not signed in, unknown or unreachable. */
	public synchronized NMPresenceInfo getPresenceInfo(String userIDAsking, String userID) {
		NMPresenceInfo info = new NMPresenceInfo();
		if (socket == null)
			return info;
		out.println("GET\t" + userID);
		try {
			String[] f = String.valueOf(in.readLine()).split("\t", 3);
			if (f[0].equals("STATUS")) {
				info.setStatus(Integer.parseInt(f[1]));
				info.setStatusText(f[2]);
			}
		} catch (IOException e) {
			shutdown();
		}
		return info;
	}

	public String getModuleName() {
		return MODULE_NAME;
	}

	/** The address an IM client opens to chat with the user. */
	public String getIMProtocolString(String userID) {
		return "im:" + userID + "@" + serverAddress + ":" + serverPort;
	}
}
