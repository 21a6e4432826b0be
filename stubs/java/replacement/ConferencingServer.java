// Replaces the conferencing server (can't be had): the /api calls NovellConferencingModuleImpl makes, accounts from host.properties, tokens and meetings in memory.
package replacement;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers form posts "request=<URL-encoded json>"; the token comes in the request header ending in "-Auth-Token"
 * (or in the body's authToken). Replies {result, reason} or {result, response}.
 */
public class ConferencingServer {

	private String host;
	private int port;
	/** account -> {password, role} */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** token -> account */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** account -> the start_meeting request of its running meeting */
	private final Map<String, JSONObject> meetings = new HashMap<String, JSONObject>();
	/** account -> the create_schedule requests received */
	private final Map<String, List<JSONObject>> schedules = new HashMap<String, List<JSONObject>>();
	private HttpServer server;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** "account:password:role,..." */
	public void setAccounts(String list) {
		for (String a : list.split(",")) {
			String[] f = a.trim().split(":", 3);
			accounts.put(f[0], new String[] { f[1], f[2] });
		}
	}

	public synchronized List<JSONObject> getSchedules(String account) {
		List<JSONObject> list = schedules.get(account);
		return (list != null) ? list : new ArrayList<JSONObject>();
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), Charset.defaultCharset());
		JSONObject req = new JSONObject();
		for (String field : body.split("&"))
			if (field.startsWith("request="))
				req = JSONObject.fromObject(URLDecoder.decode(field.substring(8), "UTF-8"));
		String token = req.optString("authToken", null);
		for (String name : ex.getRequestHeaders().keySet())
			if (name.toLowerCase().endsWith("-auth-token"))
				token = ex.getRequestHeaders().getFirst(name);
		JSONObject resp = answer(ex.getRequestURI().getPath(), req, token);
		byte[] out = resp.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JSONObject answer(String path, JSONObject req, String token) {
		JSONObject resp = new JSONObject();
		if (path.equals("/api/auth/login")) {
			String[] acc = accounts.get(req.optString("account"));
			if (acc == null || !acc[0].equals(req.optString("password")))
				return fail("auth.failed");
			String newToken = UUID.randomUUID().toString();
			tokens.put(newToken, req.getString("account"));
			JSONObject params = new JSONObject();
			params.put("role", acc[1]);
			resp.put("authToken", newToken);
			resp.put("authParams", params);
			return ok(resp);
		}
		String account = (token != null) ? tokens.get(token) : null;
		if (account == null)
			return fail("auth.failed");
		if (path.equals("/api/auth/logout"))
			tokens.remove(token);
		else if (path.equals("/api/prtl/create_schedule")) {
			if (!schedules.containsKey(account))
				schedules.put(account, new ArrayList<JSONObject>());
			schedules.get(account).add(req);
		} else if (path.equals("/api/conf/start_meeting"))
			meetings.put(account, req);
		else if (path.equals("/api/conf/check_meeting"))
			resp.put("meetingExists", String.valueOf(meetings.containsKey(account)));
		else if (path.equals("/api/conf/end_meeting")) {
			if (meetings.remove(account) == null)
				return fail("NoActiveMeeting");
		} else if (!path.equals("/api/auth/verify"))
			return fail("UnknownMethod");
		return ok(resp);
	}

	private static JSONObject ok(JSONObject response) {
		JSONObject o = new JSONObject();
		o.put("result", "true");
		o.put("response", response);
		return o;
	}

	private static JSONObject fail(String reason) {
		JSONObject o = new JSONObject();
		o.put("result", "false");
		o.put("reason", reason);
		return o;
	}
}
