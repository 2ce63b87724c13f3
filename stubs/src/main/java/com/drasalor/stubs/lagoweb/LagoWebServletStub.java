// Stand-in for the LagoWeb servlet (another program of the product, not to be had), used by LagoWebCommandPusher; see README "Stand-ins".
package com.drasalor.stubs.lagoweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the LagoWeb servlet (another program of the product) on loopback: it takes the
 * commands that LagoWebCommandPusher posts (form or query parameters c1, c2, ...), records them
 * in order, URL-decoded, and answers one line per command ("c1 <command>").
 * Start: {@code LagoWebServletStub web = LagoWebServletStub.start(0);} then push to
 * {@code web.getUrl()} and read {@code web.getReceived()}; or {@code main} with a port.
 */
public class LagoWebServletStub implements AutoCloseable {

	private final HttpServer server;
	private final List<String> received = new ArrayList<>();

	private LagoWebServletStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/lagoweb", this::handle);
		server.start();
	}

	/** Starts the stand-in on the given loopback port, 0 for a free one. */
	public static LagoWebServletStub start(int port) throws IOException {
		return new LagoWebServletStub(port);
	}

	/** URL of the servlet, e.g. http://127.0.0.1:4711/lagoweb/ */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/lagoweb/";
	}

	/** The commands received so far, in order. */
	public synchronized List<String> getReceived() {
		return new ArrayList<>(received);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String params = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (ex.getRequestURI().getRawQuery() != null)
				params = ex.getRequestURI().getRawQuery() + (params.isEmpty() ? "" : "&" + params);
			Map<Integer, String> commands = new TreeMap<>();
			for (String param : params.split("&")) {
				int eq = param.indexOf('=');
				if (eq > 1 && param.charAt(0) == 'c' && param.substring(1, eq).chars().allMatch(Character::isDigit))
					commands.put(Integer.parseInt(param.substring(1, eq)), URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
			}
			StringBuilder answer = new StringBuilder();
			synchronized (this) {
				for (Map.Entry<Integer, String> command : commands.entrySet()) {
					received.add(command.getValue());
					answer.append('c').append(command.getKey()).append(' ').append(command.getValue()).append('\n');
				}
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			if (body.length > 0)
				ex.getResponseBody().write(body);
		}
	}

	/** Runs the stand-in: {@code LagoWebServletStub <port>} until stopped. */
	public static void main(String[] args) throws IOException {
		System.out.println("LagoWeb servlet stand-in at " + start(Integer.parseInt(args[0])).getUrl());
	}
}
