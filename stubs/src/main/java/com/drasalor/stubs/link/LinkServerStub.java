// Stand-in for the Lago Link server (another program of the product, not to be had), used by AuthTokenTool and CMHttpSecurityHelper.checkUserWithLink; see README "Stand-ins".
package com.drasalor.stubs.link;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Lago Link server (another program of the product) on loopback, serving what
 * AuthTokenTool and CMHttpSecurityHelper.checkUserWithLink call, with Basic authentication
 * against its own user table:
 * <ul>
 * <li>GET link/v2/authtoken/get: issues a new token for the user, {"token":"..."}</li>
 * <li>GET link/v2/authtoken/verify/{token}: 200 when the token was issued to that user, else 401</li>
 * <li>GET link/v1/access/validate: 200 for valid credentials, 401 for wrong ones, 550 when the
 * password breaks the server's password policy (shorter than its minimum length), 551 when the
 * user's password has expired</li>
 * </ul>
 * Start: {@code LinkServerStub link = LinkServerStub.start(0); link.addUser("ann", "secret12");}
 * then use {@code link.getUrl()}; or {@code main} with a port and user:password pairs.
 */
public class LinkServerStub implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Set<String> expired = ConcurrentHashMap.newKeySet();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private volatile int minPasswordLength = 8;

	private LinkServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/link/v2/authtoken/get", ex -> handle(ex, "get"));
		server.createContext("/link/v2/authtoken/verify/", ex -> handle(ex, "verify"));
		server.createContext("/link/v1/access/validate", ex -> handle(ex, "validate"));
		server.start();
	}

	/** Starts the stand-in on the given loopback port, 0 for a free one. */
	public static LinkServerStub start(int port) throws IOException {
		return new LinkServerStub(port);
	}

	public void addUser(String user, String password) {
		passwords.put(user, password);
	}

	public void expirePassword(String user) {
		expired.add(user);
	}

	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	/** Base URL, e.g. http://127.0.0.1:4711 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** The user of valid Basic credentials, or null. */
	private String authenticate(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		String[] cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		return cred.length == 2 && cred[1].equals(passwords.get(cred[0])) ? cred[0] : null;
	}

	private void handle(HttpExchange ex, String what) throws IOException {
		try (ex) {
			String user = authenticate(ex);
			if (user == null) {
				reply(ex, 401, "Unauthorized");
				return;
			}
			switch (what) {
			case "get":
				String token = UUID.randomUUID().toString();
				tokens.put(token, user);
				ex.getResponseHeaders().set("Content-Type", "application/json");
				reply(ex, 200, "{\"token\":\"" + token + "\"}");
				break;
			case "verify":
				String path = ex.getRequestURI().getPath();
				reply(ex, user.equals(tokens.get(path.substring(path.lastIndexOf('/') + 1))) ? 200 : 401, "");
				break;
			default:
				if (passwords.get(user).length() < minPasswordLength)
					reply(ex, 550, "Password policy");
				else if (expired.contains(user))
					reply(ex, 551, "Password expired");
				else
					reply(ex, 200, "OK");
			}
		}
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
	}

	/** Runs the stand-in: {@code LinkServerStub <port> [user:password ...]} until stopped. */
	public static void main(String[] args) throws IOException {
		LinkServerStub link = start(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] cred = args[i].split(":", 2);
			link.addUser(cred[0], cred[1]);
		}
		System.out.println("Link server stand-in at " + link.getUrl());
	}
}
