package com.solraren.tibetandroid.module.user;

import com.google.gson.Gson;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.HLUser;
import com.solraren.tibetandroid.frame.util.ServerInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Users of a test's own, made on the stand-in server and signed in as the app keeps them. */
public final class ServerUsers {

	private ServerUsers() {
	}

	/** Registers a new (provider, uid) through open_signup and signs the app in as that user. */
	public static HLUser signUp(String provider, String uid, String name) throws IOException {
		// Only the name is URL-encoded, since tests pass Chinese names; provider and uid go in as
		// they are and must already be safe in a form. sex=2 shows as 男 on the profile.
		return post("open_signup", "provider=" + provider + "&uid=" + uid + "&access_token=t&expires_at=2030-01-01+00:00:00&sex=2&name="
				+ URLEncoder.encode(name, StandardCharsets.UTF_8));
	}

	/** Signs the app in as the server's known (provider, uid), through open_signin. */
	public static HLUser signIn(String provider, String uid) throws IOException {
		return post("open_signin", "provider=" + provider + "&uid=" + uid);
	}

	private static HLUser post(String endpoint, String form) throws IOException {
		// SERVER_URL is joined to the path with no separator in between.
		HttpURLConnection http = (HttpURLConnection) new URL(ServerInfo.SERVER_URL + "tibet/v1/users/" + endpoint).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a refused sign-up fails the calling test
		// instead of signing in.
		HLUser user = new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), HLUser.class);
		// The app's online user is replaced before returning, so screens opened next see this
		// account.
		HLApplication.setOnlineUserInfo(user);
		return user;
	}
}
