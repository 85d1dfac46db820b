/*
 * Parses text into a JSON object with one shared Gson, takes the element under key and converts it
 * to listType. The stream form first reads the text through InputStreamUtil.
 */
package com.solraren.library.frame.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads the list under one top-level key of a JSON object.
 *
 * @param <T> element type of the list
 */
public class JsonUtil<T> {

	private static final Gson gson = new Gson();

	private final String key;

	/**
	 * Full list type, e.g. new TypeToken&lt;List&lt;String>>() {}.getType().
	 */
	private final Type listType;

	public JsonUtil(String key, Type listType) {
		this.key = key;
		this.listType = listType;
	}

	/**
	 * The list under the key in jsonStr; null if it is missing or cannot be parsed.
	 */
	public List<T> readArrayByJsonStr(String jsonStr) {
		try {
			// Any exception from Gson, including text that is not an object, ends as null; null or
			// empty text parses to a null object, which readArray turns into null.
			return readArray(gson.fromJson(jsonStr, JsonObject.class));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Like readArrayByJsonStr, reading UTF-8 JSON from in.
	 */
	public List<T> readArrayJsonByStream(InputStream in) {
		return readArrayByJsonStr(InputStreamUtil.InputStreamTOStringUTF8(in));
	}

	private List<T> readArray(JsonObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		JsonElement element = jsonObject.get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// T is erased at runtime, so listType alone decides what Gson builds.
		return gson.fromJson(element, listType);
	}
}
