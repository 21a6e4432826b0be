// Replaces the messaging server's presence service (can't be had): signs in the service user and answers each user's published status over a line protocol.
package replacement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lines, fields split by tabs: "LOGIN user password" answers "OK" or "ERR"; after it,
 * "GET user" answers "STATUS status text" or "UNKNOWN"; "BYE" ends the connection.
 */
public class PresenceServer {

	private String host;
	private int port;
	private String serviceUser;
	private String servicePassword;
	/** user -> {status, text} as published */
	private final Map<String, String[]> statuses = new ConcurrentHashMap<String, String[]>();
	private ServerSocket listener;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServiceUser(String serviceUser) {
		this.serviceUser = serviceUser;
	}

	public void setServicePassword(String servicePassword) {
		this.servicePassword = servicePassword;
	}

	/** What a user's messenger client publishes. */
	public void publish(String user, int status, String text) {
		statuses.put(user, new String[] { String.valueOf(status), text });
	}

	public void start() throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket s = listener.accept();
					new Thread(() -> serve(s), "presence-connection").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "presence-server");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		listener.close();
	}

	private void serve(Socket s) {
		try (Socket socket = s;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true)) {
			boolean signedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", 3);
				if (f[0].equals("LOGIN")) {
					signedIn = f.length == 3 && f[1].equals(serviceUser) && f[2].equals(servicePassword);
					out.println(signedIn ? "OK" : "ERR\tsign-in refused");
				} else if (f[0].equals("GET") && signedIn) {
					String[] st = statuses.get(f[1]);
					out.println((st == null) ? "UNKNOWN" : "STATUS\t" + st[0] + "\t" + st[1]);
				} else if (f[0].equals("BYE"))
					return;
				else
					out.println("ERR\tnot signed in");
			}
		} catch (IOException e) {
			// connection dropped
		}
	}
}
