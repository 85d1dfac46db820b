// Stand-in for the Weibo web API (https://api.weibo.com, out of reach here): a loopback HTTP
// server that answers users/show.json for the users signed in through WeiboAuth. The app's own
// https URL reaches it through a URL handler for https set on the JVM, which sends api.weibo.com
// to the server and every other https URL on to the JDK's own handler.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.WeiboClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WeiboApi {

	private static final String HOST = "api.weibo.com";
	/** The loopback server's port, read by the https handler on each request. */
	private static final String PORT = "stub.weibo.apiPort";

	/** Signed-in tokens and their uids. */
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	private static HttpServer server;

	private WeiboApi() {
	}

	/** Starts the server (and the https handler) once, and accepts the token for the uid. */
	static synchronized void signIn(String token, String uid) {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/2/users/show.json", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					showUser(exchange);
				}
			});
			server.start();
			System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
			routeHttps();
		}
		TOKENS.put(token, uid);
	}

	/**
	 * GET users/show.json?uid=&access_token=: the profile of the signed-in user, with location
	 * (-Dstub.weibo.location, empty when unset) and avatar_large (-Dstub.weibo.avatar, a URL; absent
	 * when unset).
	 */
	private static void showUser(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		String tokenUid = query.get("access_token") == null ? null : TOKENS.get(query.get("access_token"));
		try {
			JSONObject body = new JSONObject();
			int status;
			if (tokenUid == null) {
				status = 401;
				body.put("error", "invalid_access_token").put("error_code", 21332);
			} else if (!tokenUid.equals(query.get("uid"))) {
				status = 400;
				body.put("error", "User does not exists!").put("error_code", 20003);
			} else {
				status = 200;
				// Only these fields are sent here; the Weibo users/show answer also has the
				// numeric id, profile_image_url, description and the follower and status counts.
				body.put("idstr", tokenUid)
						.put("screen_name", WeiboClient.name())
						.put("name", WeiboClient.name())
						.put("gender", WeiboClient.gender())
						.put("location", System.getProperty("stub.weibo.location", ""))
						.putOpt("avatar_large", System.getProperty("stub.weibo.avatar"));
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Sets the JVM's https handler: api.weibo.com goes to the loopback server (plain http), all
	 * else to the JDK's handler. The JVM takes a handler factory only once; when one is already
	 * set (by this stand-in loaded earlier, which reads the same port setting) it stays.
	 */
	private static void routeHttps() {
		final URL jdkHttps;
		try {
			jdkHttps = new URL("https://" + HOST + "/");
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		final URLStreamHandler handler = new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				String port = System.getProperty(PORT);
				if (HOST.equals(url.getHost()) && port != null) {
					return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection(Proxy.NO_PROXY);
				}
				// A URL made with jdkHttps as its context keeps the JDK's handler.
				return new URL(jdkHttps, url.toExternalForm()).openConnection();
			}
		};
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "https".equals(protocol) ? handler : null;
				}
			});
		} catch (Error alreadySet) {
			// The JVM has a factory already; see above.
		}
	}
}
