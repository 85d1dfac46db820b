// Stand-in for the app's API server (the real one can't be had): an HTTP server in this JVM on
// 127.0.0.1 that the JVM's proxy setting puts in front of ServerInfo.SERVER_URL. It answers the
// app's endpoints from its own small data set under stubs/server/data and keeps its state in memory.
package com.solraren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** Overrides the latest app version of data/versions.json for a run. */
	public static final String LATEST_VERSION = "stub.latestVersion";

	/**
	 * Read on each request: "offline" drops the connection (the app sees no network), a number
	 * such as "500" answers every request with that status.
	 */
	public static final String FAIL = "stub.fail";

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private static StubServer running;

	private final HttpServer http;
	private final File dataDir = new File("stubs/server/data");
	private final StubApi api;

	private StubServer() throws IOException {
		api = new StubApi(dataDir);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once and points the JVM's HTTP proxy at it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port()));
		}
		return running;
	}

	/** Stops the server; requests then fail as with no network. A later start() begins afresh. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String fail = System.getProperty(FAIL);
		if ("offline".equals(fail)) {
			exchange.close();
			return;
		}
		String path = exchange.getRequestURI().getPath().substring(1);
		try {
			if (fail != null) {
				send(exchange, Integer.parseInt(fail), "application/json; charset=utf-8",
						"{\"detail\":\"Server failure (stub.fail).\"}".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("media/")) {
				media(exchange, path.substring("media/".length()));
			} else if (path.startsWith("tibet/v1/")) {
				Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
				Map<String, byte[]> files = new HashMap<>();
				if ("POST".equals(exchange.getRequestMethod())) {
					readBody(exchange, params, files);
				}
				String body = api.answer(exchange.getRequestMethod(), path.substring("tibet/v1/".length()), params, files)
						.toString();
				send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else {
				throw StubApi.Failure.notFound();
			}
		} catch (StubApi.Failure e) {
			send(exchange, e.status, "application/json; charset=utf-8", e.body.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 500, "application/json; charset=utf-8",
					("{\"detail\":\"" + e.toString().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded file, or a placeholder image from data/media. */
	private void media(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = api.uploads.get(name);
		File file = new File(dataDir, "media/" + name);
		if (bytes == null && name.matches("[\\w.-]+") && file.isFile()) {
			bytes = Files.readAllBytes(file.toPath());
		}
		if (bytes == null) {
			throw StubApi.Failure.notFound();
		}
		boolean png = bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
		send(exchange, 200, png ? "image/png" : "image/jpeg", bytes);
	}

	/** Reads a form body into params, or a multipart body into params and files. */
	private static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
			throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || at < 0) {
			params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
			return;
		}
		// ISO-8859-1 keeps one char per byte, so file bytes survive the string handling.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = text.split(Pattern.quote("--" + type.substring(at + "boundary=".length())));
		for (String part : parts) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			Matcher name = PART_NAME.matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name.group(1),
						new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
