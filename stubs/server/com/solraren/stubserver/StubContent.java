// Stand-in for the app's API server: its content (impressions, routes and panoramas, diaries,
// scenic spots), read from the JSON under stubs/server/data and given out in the app's shapes.
package com.solraren.stubserver;

import static com.solraren.stubserver.StubApi.media;
import static com.solraren.stubserver.StubApi.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solraren.tibetandroid.frame.util.ServerInfo;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class StubContent {

	/** Cube faces in the order front, back, left, right, up, down, as f<set>1..f<set>6. */
	private static final int FACES = 6;

	private final JsonObject landscapes;
	private final JsonObject impressions;
	private final JsonObject panoramas;
	private final JsonArray routes;
	private final JsonArray diaries;

	StubContent(JsonObject landscapes, JsonObject impressions, JsonObject panoramas, JsonArray routes,
			JsonArray diaries) {
		this.landscapes = landscapes;
		this.impressions = impressions;
		this.panoramas = panoramas;
		this.routes = routes;
		this.diaries = diaries;
		for (Map.Entry<String, JsonElement> album : impressions.getAsJsonObject("albums").entrySet()) {
			JsonArray items = album.getValue().getAsJsonObject().getAsJsonArray("materials");
			for (int i = 0; i < items.size(); i++) {
				items.get(i).getAsJsonObject().addProperty("display_number", String.valueOf(i + 1));
			}
		}
	}

	// ---- impressions

	/** The topics, each with the name and cover of its albums. */
	JsonArray topics() {
		JsonArray list = new JsonArray();
		for (JsonElement topic : impressions.getAsJsonArray("topics")) {
			JsonObject json = new JsonObject();
			json.add("topic_id", topic.getAsJsonObject().get("topic_id"));
			json.add("topic_name", topic.getAsJsonObject().get("topic_name"));
			JsonArray albums = new JsonArray();
			for (JsonElement albumId : topic.getAsJsonObject().getAsJsonArray("albums")) {
				JsonObject item = new JsonObject();
				item.add("name", albumData(albumId.getAsInt()).get("album_name"));
				item.addProperty("cover_image", media("a" + albumId.getAsInt()));
				albums.add(item);
			}
			json.add("albums", albums);
			list.add(json);
		}
		return list;
	}

	/** The topic's albums, in the order of its entry in topics(). */
	JsonArray topic(String topicId, Set<String> favorites) {
		for (JsonElement topic : impressions.getAsJsonArray("topics")) {
			if (str(topic, "topic_id").equals(topicId)) {
				JsonArray list = new JsonArray();
				for (JsonElement albumId : topic.getAsJsonObject().getAsJsonArray("albums")) {
					list.add(album(albumId.getAsInt(), favorites));
				}
				return list;
			}
		}
		throw StubApi.Failure.notFound();
	}

	JsonObject album(int albumId, Set<String> favorites) {
		JsonObject data = albumData(albumId);
		JsonObject json = new JsonObject();
		json.addProperty("album_id", albumId);
		json.add("album_name", data.get("album_name"));
		json.add("description", data.get("description"));
		json.addProperty("top_image", media("a" + albumId));
		JsonArray materials = new JsonArray();
		for (JsonElement item : data.getAsJsonArray("materials")) {
			materials.add(material(item.getAsJsonObject(), favorites));
		}
		json.add("materials", materials);
		return json;
	}

	private JsonObject albumData(int albumId) {
		JsonObject album = impressions.getAsJsonObject("albums").getAsJsonObject(String.valueOf(albumId));
		if (album == null) {
			throw StubApi.Failure.notFound();
		}
		return album;
	}

	/** The material of favourite id m<id>, or null if there is none. */
	JsonObject material(String favoriteId, Set<String> favorites) {
		for (Map.Entry<String, JsonElement> album : impressions.getAsJsonObject("albums").entrySet()) {
			for (JsonElement item : album.getValue().getAsJsonObject().getAsJsonArray("materials")) {
				if (favoriteId.equals("m" + str(item, "id"))) {
					return material(item.getAsJsonObject(), favorites);
				}
			}
		}
		return null;
	}

	private JsonObject material(JsonObject item, Set<String> favorites) {
		JsonObject json = item.deepCopy();
		int id = item.get("id").getAsInt();
		int associated = item.has("associated_album_id") ? item.get("associated_album_id").getAsInt() : 0;
		json.addProperty("small_image", media("m" + id));
		json.addProperty("big_image", media("m" + id));
		json.addProperty("share_link", ServerInfo.SERVER_URL + "html/v1/materials/" + id);
		json.addProperty("favorite_id", "m" + id);
		json.addProperty("associated_album_id", associated);
		json.addProperty("associated_album_count",
				associated == 0 ? 0 : albumData(associated).getAsJsonArray("materials").size());
		json.addProperty("is_favorite", favorites.contains("m" + id));
		return json;
	}

	// ---- routes and panoramas

	/** The routes, each locked if its data locks it and unlocked does not let it through. */
	JsonArray routes(Predicate<String> unlocked) {
		JsonArray list = new JsonArray();
		for (JsonElement route : routes) {
			String id = str(route, "id");
			JsonObject json = route.getAsJsonObject().deepCopy();
			boolean locked = json.remove("locked").getAsBoolean() && !unlocked.test(id);
			json.addProperty("is_locked", String.valueOf(locked));
			json.addProperty("image", media("rt" + id));
			json.addProperty("thumb", media("rt" + id + "t"));
			json.addProperty("share_link", ServerInfo.SERVER_URL + "html/v1/travel_routes/" + id);
			list.add(json);
		}
		return list;
	}

	boolean hasRoute(String routeId) {
		return route(routeId) != null;
	}

	private JsonObject route(String routeId) {
		for (JsonElement route : routes) {
			if (str(route, "id").equals(routeId)) {
				return route.getAsJsonObject();
			}
		}
		return null;
	}

	/** Every panorama of the route's sections, in section order. */
	JsonArray routePanoramas(String routeId) {
		JsonObject route = route(routeId);
		if (route == null) {
			throw StubApi.Failure.notFound();
		}
		JsonArray list = new JsonArray();
		for (JsonElement section : route.getAsJsonArray("sections")) {
			for (JsonElement panoId : section.getAsJsonObject().getAsJsonArray("pano_ids")) {
				list.add(panorama(panoId.getAsString()));
			}
		}
		return list;
	}

	/** A panorama: six cube face images, its camera and hotspots to other panoramas. */
	JsonObject panorama(String panoId) {
		JsonObject data = panoramas.getAsJsonObject(panoId);
		if (data == null) {
			throw StubApi.Failure.notFound();
		}
		JsonObject json = new JsonObject();
		json.addProperty("pano_id", panoId);
		json.add("name", data.get("name"));
		json.add("description", data.get("description"));
		json.addProperty("thumb_url", media("p" + panoId));
		JsonObject camera = new JsonObject();
		camera.add("ath", data.get("ath"));
		camera.add("atv", data.get("atv"));
		json.add("camera", camera);
		JsonArray hotspots = new JsonArray();
		for (JsonElement spot : data.getAsJsonArray("hotspots")) {
			JsonObject hotspot = new JsonObject();
			hotspot.add("to_pano_id", spot.getAsJsonObject().get("to"));
			hotspot.add("ath", spot.getAsJsonObject().get("ath"));
			hotspot.add("atv", spot.getAsJsonObject().get("atv"));
			hotspot.addProperty("image", media("hotspot"));
			hotspots.add(hotspot);
		}
		json.add("hotspots", hotspots);
		JsonArray images = new JsonArray();
		for (int i = 1; i <= FACES; i++) {
			images.add(media("f" + str(data, "faces") + i));
		}
		json.add("images", images);
		json.addProperty("share_link", ServerInfo.SERVER_URL + "html/v1/panoramas/" + panoId);
		return json;
	}

	// ---- diaries

	/** The diaries, each with its number of days. */
	JsonArray diaries() {
		JsonArray list = new JsonArray();
		for (JsonElement diary : diaries) {
			JsonObject json = diary.getAsJsonObject().deepCopy();
			json.addProperty("days_count", String.valueOf(json.remove("days").getAsJsonArray().size()));
			json.addProperty("image", media("d" + str(diary, "id")));
			list.add(json);
		}
		return list;
	}

	/** The diary's days; each image segment with its image URL and size. */
	JsonObject diary(String diaryId) {
		for (JsonElement diary : diaries) {
			if (str(diary, "id").equals(diaryId)) {
				JsonArray days = diary.getAsJsonObject().getAsJsonArray("days").deepCopy();
				for (JsonElement day : days) {
					for (JsonElement segment : day.getAsJsonObject().getAsJsonArray("segments")) {
						JsonObject json = segment.getAsJsonObject();
						if (json.has("image")) {
							json.addProperty("image", media(str(json, "image")));
							json.add("image_width", json.remove("w"));
							json.add("image_height", json.remove("h"));
						}
					}
				}
				JsonObject json = new JsonObject();
				json.add("days", days);
				return json;
			}
		}
		throw StubApi.Failure.notFound();
	}

	// ---- scenic spots

	/** The subjects, each with its spots. */
	JsonArray subjects() {
		JsonArray list = new JsonArray();
		for (JsonElement subject : landscapes.getAsJsonArray("subjects")) {
			JsonObject json = new JsonObject();
			json.add("subject_name", subject.getAsJsonObject().get("subject_name"));
			JsonArray items = new JsonArray();
			for (JsonElement id : subject.getAsJsonObject().getAsJsonArray("landscapes")) {
				items.add(landscape(id.getAsString()));
			}
			json.add("landscapes", items);
			list.add(json);
		}
		return list;
	}

	/** Spots whose name, English name, type or subject contains the keyword, ignoring case. */
	JsonArray search(String keyword) {
		String key = keyword.toLowerCase(Locale.ROOT);
		JsonArray list = new JsonArray();
		for (JsonElement subject : landscapes.getAsJsonArray("subjects")) {
			boolean subjectHit = str(subject, "subject_name").contains(key);
			for (JsonElement id : subject.getAsJsonObject().getAsJsonArray("landscapes")) {
				JsonObject spot = spot(id.getAsString());
				String text = (str(spot, "name") + "\n" + str(spot, "en_name") + "\n" + str(spot, "type"))
						.toLowerCase(Locale.ROOT);
				if (subjectHit || text.contains(key)) {
					list.add(landscape(id.getAsString()));
				}
			}
		}
		return list;
	}

	boolean hasLandscape(String id) {
		return spot(id) != null;
	}

	private JsonObject spot(String id) {
		return landscapes.getAsJsonObject("spots").getAsJsonObject(id);
	}

	/** A spot as a list entry. */
	JsonObject landscape(String id) {
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.add("name", spot(id).get("name"));
		json.addProperty("cover_image", media("l" + id));
		json.addProperty("favorite_id", "l" + id);
		return json;
	}

	/** A spot's page; each call counts a view. */
	JsonObject landscapeDetail(String id, Set<String> favorites) {
		JsonObject spot = spot(id);
		if (spot == null) {
			throw StubApi.Failure.notFound();
		}
		spot.addProperty("view_count", String.valueOf(Integer.parseInt(str(spot, "view_count")) + 1));
		JsonObject json = landscape(id);
		for (String key : new String[] { "en_name", "level", "view_count", "type", "time", "allow_photo",
				"photo_content", "cost" }) {
			json.add(key, spot.get(key));
		}
		json.addProperty("share_link", ServerInfo.SERVER_URL + "html/v1/landscapes/" + id);
		json.addProperty("is_favorite", favorites.contains("l" + id));
		for (String key : new String[] { "rules", "advices" }) {
			JsonArray list = new JsonArray();
			for (JsonElement text : spot.getAsJsonArray(key)) {
				JsonObject rule = new JsonObject();
				rule.add("content", text);
				list.add(rule);
			}
			json.add(key, list);
		}
		JsonArray recommends = new JsonArray();
		for (JsonElement other : spot.getAsJsonArray("recommends")) {
			JsonObject recommend = landscape(other.getAsString());
			recommend.add("to_landscape_id", other);
			recommends.add(recommend);
		}
		json.add("recommends", recommends);
		JsonArray covers = new JsonArray();
		for (JsonElement title : spot.getAsJsonArray("covers")) {
			JsonObject cover = new JsonObject();
			cover.addProperty("image", media("l" + id));
			cover.add("title", title);
			cover.addProperty("link_url", ServerInfo.SERVER_URL + "html/v1/landscapes/" + id);
			covers.add(cover);
		}
		json.add("covers", covers);
		JsonArray photos = new JsonArray();
		JsonArray texts = spot.getAsJsonArray("photos");
		for (int i = 0; i < texts.size(); i++) {
			JsonObject photo = new JsonObject();
			photo.addProperty("image", media("l" + id + "p" + (i + 1)));
			photo.add("description", texts.get(i));
			photos.add(photo);
		}
		json.add("photos", photos);
		JsonArray panos = new JsonArray();
		for (JsonElement panoId : spot.getAsJsonArray("panos")) {
			JsonObject pano = new JsonObject();
			pano.add("pano_id", panoId);
			pano.addProperty("image", media("p" + panoId.getAsString()));
			panos.add(pano);
		}
		json.add("panos", panos);
		return json;
	}
}
