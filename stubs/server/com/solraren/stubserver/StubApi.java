// Stand-in for the app's API server: the endpoints of tibet/v1, answered from the data set under
// stubs/server/data and the users, favourites, unlocks and uploads this server keeps in memory.
package com.solraren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solraren.tibetandroid.frame.util.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class StubApi {

	private final File dataDir;
	private final Gson gson = new Gson();
	private final StubContent content;
	/** Each user: the app's user fields plus "qq"/"sina" (the bound uids) and "token". */
	private final JsonArray users;
	/** favorite_ids per token, oldest first. */
	private final Map<String, Set<String>> favorites = new HashMap<>();
	/** "route|d|device_id" or "route|t|token" of each unlock by a share. */
	private final Set<String> unlocks = new HashSet<>();
	/** Uploaded files by media name. */
	final Map<String, byte[]> uploads = new HashMap<>();

	StubApi(File dataDir) throws IOException {
		this.dataDir = dataDir;
		content = new StubContent(read("landscapes.json").getAsJsonObject(), read("impressions.json").getAsJsonObject(),
				read("panoramas.json").getAsJsonObject(), read("routes.json").getAsJsonArray(),
				read("diaries.json").getAsJsonArray());
		users = read("users.json").getAsJsonArray();
		for (JsonElement user : users) {
			user.getAsJsonObject().addProperty("avatar", media(str(user, "avatar")));
			user.getAsJsonObject().addProperty("background_image", media(str(user, "background_image")));
			user.getAsJsonObject().addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		}
	}

	/**
	 * Answers one API call: path is the part after tibet/v1/, files the uploaded parts by field
	 * name. Lists come back as {"data": [...]}, objects whole.
	 */
	JsonElement answer(String method, String path, Map<String, String> p, Map<String, byte[]> files)
			throws IOException {
		String[] seg = path.split("/");
		if (seg.length > 2) {
			throw Failure.notFound();
		}
		String id = seg.length > 1 ? seg[1] : null;
		String route = method + " " + seg[0] + (id == null ? ""
				: "/" + (Set.of("open_signin", "open_signup", "bind", "unbind", "update_profile", "cancel", "search")
						.contains(id) ? id : "{id}"));
		switch (route) {
		case "GET versions":
			return versions(p);
		case "POST users/open_signin":
			return signIn(p);
		case "POST users/open_signup":
			return signUp(p, files);
		case "POST users/bind":
			return bind(p);
		case "POST users/unbind":
			return unbind(p);
		case "POST users/update_profile":
			return updateProfile(p, files);
		case "GET albums":
			return data(content.topics());
		case "GET topics/{id}":
			return data(content.topic(id, favorites(user(p, false))));
		case "GET albums/{id}":
			return content.album(toInt(id), favorites(user(p, false)));
		case "POST favorites":
			return favorite(p, true);
		case "POST favorites/cancel":
			return favorite(p, false);
		case "GET favorites":
			return favoriteList(p);
		case "GET travel_routes":
			return data(routes(p));
		case "POST user_shares":
			return share(p);
		case "GET travel_routes/{id}":
			return data(content.routePanoramas(id));
		case "GET diaries":
			return data(content.diaries());
		case "GET diaries/{id}":
			return content.diary(id);
		case "GET landscapes":
			return data(content.subjects());
		case "POST landscapes/search":
			return data(content.search(need(p, "keyword")));
		case "GET landscapes/{id}":
			return content.landscapeDetail(id, favorites(user(p, false)));
		case "GET panoramas/{id}":
			JsonArray list = new JsonArray();
			list.add(content.panorama(id));
			return data(list);
		default:
			throw Failure.notFound();
		}
	}

	// ---- versions

	/** The latest version of detail_type, and whether `number` is older. */
	private JsonElement versions(Map<String, String> p) throws IOException {
		JsonObject latest = read("versions.json").getAsJsonObject().getAsJsonObject(need(p, "detail_type"));
		if (latest == null) {
			throw Failure.bad("detail_type", "Unknown detail_type.");
		}
		String number = System.getProperty(StubServer.LATEST_VERSION, latest.get("number").getAsString());
		latest.addProperty("detail_type", p.get("detail_type"));
		latest.addProperty("number", number);
		latest.addProperty("need_update", compareVersions(number, p.get("number")) > 0);
		return latest;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- users

	/** A known (provider, uid) gets the user; an unknown one {"is_exist": false}. */
	private JsonElement signIn(Map<String, String> p) {
		JsonObject user = byUid(provider(p), need(p, "uid"));
		if (user == null) {
			JsonObject none = new JsonObject();
			none.addProperty("is_exist", false);
			return none;
		}
		return userJson(user);
	}

	/** Registers a new user bound to (provider, uid), with an optional avatar upload. */
	private JsonElement signUp(Map<String, String> p, Map<String, byte[]> files) {
		String provider = provider(p), uid = need(p, "uid"), name = need(p, "name");
		if (byUid(provider, uid) != null) {
			throw Failure.bad("uid", "This account is already registered.");
		}
		JsonObject user = new JsonObject();
		user.addProperty(provider, uid);
		user.addProperty(provider + "_name", p.getOrDefault("nick_name", name));
		user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		user.addProperty("sex", 0);
		setProfile(user, p, files);
		users.add(user);
		return userJson(user);
	}

	/** Binds (provider, uid) to the token's user. */
	private JsonElement bind(Map<String, String> p) {
		JsonObject user = user(p, true);
		String provider = provider(p), uid = need(p, "uid");
		JsonObject owner = byUid(provider, uid);
		if (owner != null && owner != user) {
			throw Failure.bad("uid", "This account is bound to another user.");
		}
		user.addProperty(provider, uid);
		user.addProperty(provider + "_name", p.getOrDefault("nick_name", str(user, "name")));
		return userJson(user);
	}

	/** Unbinds a provider, unless it is the user's last bound account. */
	private JsonElement unbind(Map<String, String> p) {
		JsonObject user = user(p, true);
		String provider = provider(p);
		if (!user.has(provider.equals("qq") ? "sina" : "qq")) {
			throw Failure.bad("provider", "The last bound account can't be unbound.");
		}
		user.remove(provider);
		user.remove(provider + "_name");
		return userJson(user);
	}

	private JsonElement updateProfile(Map<String, String> p, Map<String, byte[]> files) {
		JsonObject user = user(p, true);
		setProfile(user, p, files);
		return userJson(user);
	}

	/** Sets the profile fields present in p, and stores avatar/background_image uploads. */
	private void setProfile(JsonObject user, Map<String, String> p, Map<String, byte[]> files) {
		for (String key : new String[] { "name", "birthday", "city_name" }) {
			// A sign-up sends birthday and city_name even when none was given: blank ones stay unset.
			if (p.containsKey(key) && (key.equals("name") || !p.get(key).trim().isEmpty())) {
				user.addProperty(key, need(p, key));
			}
		}
		if (p.containsKey("sex")) {
			try {
				user.addProperty("sex", Integer.parseInt(p.get("sex")));
			} catch (NumberFormatException e) {
				throw Failure.bad("sex", "A valid integer is required.");
			}
		}
		for (String key : new String[] { "avatar", "background_image" }) {
			if (files.containsKey(key)) {
				String name = "up" + (uploads.size() + 1);
				uploads.put(name, files.get(key));
				user.addProperty(key, media(name));
			}
		}
	}

	private static String provider(Map<String, String> p) {
		String provider = need(p, "provider");
		if (!provider.equals("qq") && !provider.equals("sina")) {
			throw Failure.bad("provider", "\"" + provider + "\" is not a valid choice.");
		}
		return provider;
	}

	private JsonObject byUid(String provider, String uid) {
		for (JsonElement user : users) {
			if (uid.equals(str(user, provider))) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	/** The token's user; null without a token unless required. */
	private JsonObject user(Map<String, String> p, boolean required) {
		String token = p.get("token");
		if (token == null || token.isEmpty()) {
			if (required) {
				throw Failure.bad("token", "This field is required.");
			}
			return null;
		}
		for (JsonElement user : users) {
			if (token.equals(str(user, "token"))) {
				return user.getAsJsonObject();
			}
		}
		throw Failure.bad("token", "Invalid token.");
	}

	/** The user as the app reads it: no uids, is_exist true. */
	private static JsonObject userJson(JsonObject user) {
		JsonObject json = user.deepCopy();
		json.remove("qq");
		json.remove("sina");
		json.addProperty("is_exist", true);
		return json;
	}

	// ---- favourites

	/** The favourite ids of the user, oldest first; none without a user. */
	private Set<String> favorites(JsonObject user) {
		return user == null ? Set.of() : favorites.computeIfAbsent(str(user, "token"), k -> new LinkedHashSet<>());
	}

	/** Adds or cancels a favourite of the token's user; answers the state now. */
	private JsonElement favorite(Map<String, String> p, boolean add) {
		Set<String> set = favorites(user(p, true));
		String favoriteId = need(p, "favorite_id");
		if (content.material(favoriteId, set) == null
				&& !(favoriteId.startsWith("l") && content.hasLandscape(favoriteId.substring(1)))) {
			throw Failure.bad("favorite_id", "Unknown favorite_id.");
		}
		if (add) {
			set.add(favoriteId);
		} else {
			set.remove(favoriteId);
		}
		JsonObject json = new JsonObject();
		json.addProperty("favorite_id", favoriteId);
		json.addProperty("is_favorite", add);
		return json;
	}

	/** The user's favourite materials and landscapes, newest first; `type` keeps one kind. */
	private JsonElement favoriteList(Map<String, String> p) {
		Set<String> set = favorites(user(p, true));
		String type = p.get("type");
		List<String> ids = new ArrayList<>(set);
		Collections.reverse(ids);
		JsonArray material = new JsonArray(), landscape = new JsonArray();
		for (String favoriteId : ids) {
			if (favoriteId.startsWith("m") && (type == null || type.equals("material"))) {
				material.add(content.material(favoriteId, set));
			} else if (favoriteId.startsWith("l") && (type == null || type.equals("landscape"))) {
				landscape.add(content.landscape(favoriteId.substring(1)));
			}
		}
		JsonObject json = new JsonObject();
		json.add("material", material);
		json.add("landscape", landscape);
		return json;
	}

	// ---- route locks

	/** The routes as this device and user see them. */
	private JsonArray routes(Map<String, String> p) {
		JsonObject user = user(p, false);
		return content.routes(id -> unlocks.contains(id + "|d|" + p.get("device_id"))
				|| user != null && unlocks.contains(id + "|t|" + str(user, "token")));
	}

	/** Records a share of route_id: unlocks it for the device and the user. */
	private JsonElement share(Map<String, String> p) {
		JsonObject user = user(p, false);
		String routeId = need(p, "route_id");
		if (!content.hasRoute(routeId)) {
			throw Failure.bad("route_id", "Unknown route.");
		}
		if (user != null) {
			unlocks.add(routeId + "|t|" + str(user, "token"));
		}
		if (user == null || p.containsKey("device_id")) {
			unlocks.add(routeId + "|d|" + need(p, "device_id"));
		}
		return data(routes(p));
	}

	// ---- helpers

	/** URL of a media file served by this server. */
	static String media(String name) {
		return ServerInfo.SERVER_URL + "media/" + name + (name.startsWith("up") ? "" : ".png");
	}

	private static JsonObject data(JsonArray list) {
		JsonObject json = new JsonObject();
		json.add("data", list);
		return json;
	}

	private static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null || value.trim().isEmpty()) {
			throw Failure.bad(key, value == null ? "This field is required." : "This field may not be blank.");
		}
		return value;
	}

	static String str(JsonElement object, String key) {
		JsonElement value = object.getAsJsonObject().get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private JsonElement read(String name) throws IOException {
		return gson.fromJson(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8),
				JsonElement.class);
	}

	/** An error answer: the status and a body such as {"field": ["message"]}. */
	static final class Failure extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final int status;
		final JsonObject body;

		Failure(int status, JsonObject body) {
			super(body.toString());
			this.status = status;
			this.body = body;
		}

		static Failure bad(String field, String message) {
			JsonObject body = new JsonObject();
			JsonArray list = new JsonArray();
			list.add(message);
			body.add(field, list);
			return new Failure(400, body);
		}

		static Failure notFound() {
			JsonObject body = new JsonObject();
			body.addProperty("detail", "Not found.");
			return new Failure(404, body);
		}
	}
}
