// Stand-in for the LagoConfigServer (config server of the product, not to be had), used by com.drasalor.common.config.ConfigClient; see README "Stand-ins".
package com.drasalor.stubs.configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the LagoConfigServer, the config server that com.drasalor.common.config.ConfigClient
 * talks to (another program of the product, not to be had). Serves the files of one folder on the
 * loopback address and answers the commands ConfigClient sends as form body or query:
 * <ul>
 * <li>{@code cmd=get&file=NAME}: the file NAME of the folder (HTTP basic auth required)</li>
 * <li>{@code cmd=wslist&config=NAME}: from {@code wslist-NAME.xml} (characters other than letters, digits,
 * '.' and '-' in NAME turned into '_') the {@code wslist} elements of the authenticated user, under a
 * {@code wslists} root (HTTP basic auth required)</li>
 * <li>{@code cmd=ping}: empty answer</li>
 * <li>{@code cmd=ssourl}, {@code cmd=lagourl}, {@code cmd=lagomessagebusurl}: the value of that key in
 * {@code server.properties}</li>
 * </ul>
 * Users and passwords are checked against {@code users.properties} (user=password) of the folder;
 * without that file every authenticated command is refused.
 * <p>
 * Start: {@code java -cp stubs/target/classes com.drasalor.stubs.configserver.ConfigServerStandIn FOLDER [PORT]}
 */
public class ConfigServerStandIn implements AutoCloseable {

	private final File folder;
	private final HttpServer server;

	public ConfigServerStandIn(File folder, int port) throws IOException {
		this.folder = folder;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: ConfigServerStandIn FOLDER [PORT]");
			System.exit(1);
		}
		ConfigServerStandIn standIn = new ConfigServerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		standIn.start();
		System.out.println("Config server stand-in on " + standIn.getUrl() + " serving " + args[0]);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The servlet URL, as ConfigClient builds it from host and port. */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/LagoConfigServer/LagoConfigServer";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			try (InputStream in = exchange.getRequestBody()) {
				parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
			}
			String cmd = params.getOrDefault("cmd", "");
			switch (cmd) {
			case "ping":
				send(exchange, 200, new byte[0]);
				break;
			case "ssourl":
			case "lagourl":
			case "lagomessagebusurl":
				String url = load("server.properties").getProperty(cmd);
				if (url == null) {
					send(exchange, 404, ("not configured: " + cmd).getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, url.getBytes(StandardCharsets.UTF_8));
				}
				break;
			case "get":
			case "wslist":
				String user = authenticate(exchange);
				if (user == null) {
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"LagoConfigServer\"");
					send(exchange, 401, "unauthorized".getBytes(StandardCharsets.UTF_8));
				} else if ("get".equals(cmd)) {
					File file = file(params.get("file"));
					if (file == null) {
						send(exchange, 404, ("not found: " + params.get("file")).getBytes(StandardCharsets.UTF_8));
					} else {
						send(exchange, 200, Files.readAllBytes(file.toPath()));
					}
				} else {
					File file = file("wslist-" + String.valueOf(params.get("config")).replaceAll("[^A-Za-z0-9.-]", "_") + ".xml");
					if (file == null) {
						send(exchange, 404, ("no web services for " + params.get("config")).getBytes(StandardCharsets.UTF_8));
					} else {
						send(exchange, 200, wslistOf(file, user));
					}
				}
				break;
			default:
				send(exchange, 400, ("unknown command: " + cmd).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The user name of valid basic credentials, or null. */
	private String authenticate(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String token = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = token.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String user = token.substring(0, colon);
		String password = load("users.properties").getProperty(user);
		return password != null && password.equals(token.substring(colon + 1)) ? user : null;
	}

	/** A regular file directly in the folder, or null. */
	private File file(String name) {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return null;
		}
		File file = new File(folder, name);
		return file.isFile() ? file : null;
	}

	private Properties load(String name) throws IOException {
		Properties props = new Properties();
		File file = file(name);
		if (file != null) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		return props;
	}

	/** The wslist elements of the user from the given wslists file, under a new wslists root. */
	private static byte[] wslistOf(File file, String user) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document source = factory.newDocumentBuilder().parse(file);
		Document answer = factory.newDocumentBuilder().newDocument();
		Element root = answer.createElement("wslists");
		answer.appendChild(root);
		NodeList lists = source.getElementsByTagName("wslist");
		for (int i = 0; i < lists.getLength(); i++) {
			Element list = (Element) lists.item(i);
			if (user.equals(list.getAttribute("user"))) {
				Node copy = answer.importNode(list, true);
				root.appendChild(copy);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		var transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "wslist-1_0.dtd");
		transformer.transform(new DOMSource(answer), new StreamResult(out));
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
