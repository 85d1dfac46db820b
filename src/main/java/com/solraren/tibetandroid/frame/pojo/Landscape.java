/*
 * Holds one scenic spot's list data: id, name and cover image, plus favourite and recommend ids
 * that only some lists fill.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * A scenic spot as listed (subjects, search, favourites, recommends).
 */
public class Landscape implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The fields have no setters, so values are filled in by reflection-based deserialization.
	 */
	private String id;
	private String name;
	private String cover_image;
	/** 收藏id */
	private String favorite_id;
	/** 推荐的地标id, only in recommends */
	private String to_landscape_id;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover_image() {
		return cover_image;
	}

	public String getFavorite_id() {
		return favorite_id;
	}

	public String getTo_landscape_id() {
		return to_landscape_id;
	}
}
