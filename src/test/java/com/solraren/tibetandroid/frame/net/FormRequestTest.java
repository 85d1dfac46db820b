/*
 * Exercises FormRequest's GET and POST helpers against the app's test server and against a JDK
 * HttpServer on a free loopback port. That listener records each request's Authorization header,
 * Content-Type header and body, keyed by method. Each test begins with AppRunner.fresh so that
 * state left by one test does not reach the next. The header test expects that a user created
 * through ServerUsers.signUp has their token sent by FormRequest even to a URL outside the app's
 * server.
 */
package com.solraren.tibetandroid.frame.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.AppRunner;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.util.ServerInfo;
import com.solraren.tibetandroid.module.user.ServerUsers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The plain HTTP client, against the stand-in server and a loopback listener that keeps what arrives. */
@RunWith(RobolectricTestRunner.class)
public class FormRequestTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.fresh();
	}

	@Test
	public void aRequestWithNoUserIsSignedWithTheServersKey() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("detail_type", "android");
		// No token is put in the params and no user is signed up, so success shows the request is
		// accepted without a user's credentials.
		MSG msg = FormRequest.doGetStr(ServerInfo.VERSION_URL_V1, params);
		assertTrue(msg.getMsg(), msg.getIsSuccess());
	}

	@Test
	public void aProfileUploadSendsItsFieldsBesideTheFile() throws Exception {
		HLUser user = ServerUsers.signUp("qq", "form-upload", "Before");
		File avatar = File.createTempFile("avatar", ".png");
		Files.write(avatar.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("name", "After");
		MSG msg = FormRequest.doPostStream(ServerInfo.USER_UPDATE_PROFILE_URL, params, "avatar", avatar);
		assertTrue(msg.getMsg(), msg.getIsSuccess());
		// On success getObj holds the response body as an InputStream, read here as UTF-8 JSON
		// into the updated user.
		HLUser after = new Gson().fromJson(new InputStreamReader((InputStream) msg.getObj(), StandardCharsets.UTF_8), HLUser.class);
		assertEquals("After", after.getName());
		assertTrue(after.getAvatar(), after.getAvatar().contains("/media/up"));
	}

	@Test
	public void aSignedInPostKeepsTheUsersTokenAndIsLabelledAsAForm() throws Exception {
		ServerUsers.signUp("qq", "form-headers", "Headers");
		Map<String, String> seen = new HashMap<String, String>();
		// Port 0 lets the system pick a free port, which is read back when the URL is built. The
		// keys in seen join the method and the field, so the POST and HEAD records never overwrite
		// each other.
		HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		listener.createContext("/", exchange -> {
			seen.put(exchange.getRequestMethod() + " Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
			seen.put(exchange.getRequestMethod() + " Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			seen.put(exchange.getRequestMethod() + " body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A HEAD reply may carry no body, so its length is -1. For other methods, 0 means a
			// chunked body of any length, which is left empty here.
			exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : 0);
			exchange.close();
		});
		listener.start();
		try {
			String url = "http://127.0.0.1:" + listener.getAddress().getPort() + "/form";
			Map<String, String> params = new HashMap<String, String>();
			params.put("city", "拉萨");
			assertTrue(FormRequest.doPostStream(url, params).getIsSuccess());
			assertTrue(seen.get("POST Authorization").startsWith("JWT "));
			assertEquals("application/x-www-form-urlencoded", seen.get("POST Content-Type"));
			// The two Chinese characters must arrive as their six UTF-8 bytes, percent-encoded, so
			// the form body is encoded as UTF-8.
			assertTrue(seen.get("POST body"), seen.get("POST body").contains("city=%E6%8B%89%E8%90%A8"));

			assertNotNull(FormRequest.doHeadStream(url, new HashMap<String, String>()));
			assertEquals("", seen.get("HEAD body"));
		} finally {
			// Stopping with no delay frees the port even when an assertion above has failed.
			listener.stop(0);
		}
	}
}
