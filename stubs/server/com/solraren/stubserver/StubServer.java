// Stand-in for the app's API server (the real one can't be had): an HTTP server in this JVM on
// 127.0.0.1 that the JVM's proxy setting puts in front of ServerInfo.SERVER_URL. It answers the
// app's endpoints from its own small data set under stubs/server/data and keeps its state in memory.
package com.solraren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	/** Overrides the latest app version of data/versions.json for a run. */
	public static final String LATEST_VERSION = "stub.latestVersion";

	private static StubServer running;

	private final HttpServer http;
	private final File dataDir = new File("stubs/server/data");
	private final Gson gson = new Gson();

	private StubServer() throws IOException {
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

	/** Stops the server; requests then fail as with no network. */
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
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		}
		try {
			if (path.equals("/tibet/v1/versions")) {
				send(exchange, 200, versions(params));
			} else {
				send(exchange, 404, "{\"detail\":[\"not found\"]}");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "{\"detail\":[\"" + e + "\"]}");
		}
	}

	/** GET tibet/v1/versions: the latest version of detail_type, and whether `number` is older. */
	private String versions(Map<String, String> params) throws IOException {
		JsonObject latest = readJson("versions.json").getAsJsonObject(params.get("detail_type"));
		if (latest == null) {
			throw new IllegalArgumentException("unknown detail_type");
		}
		String number = System.getProperty(LATEST_VERSION, latest.get("number").getAsString());
		latest.addProperty("detail_type", params.get("detail_type"));
		latest.addProperty("number", number);
		latest.addProperty("need_update", compareVersions(number, params.get("number")) > 0);
		return gson.toJson(latest);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonObject readJson(String name) throws IOException {
		return gson.fromJson(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8), JsonObject.class);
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

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
