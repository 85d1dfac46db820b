/*
 * Holds the name and cover image of one album card, with read-only accessors.
 */
package com.solraren.tibetandroid.frame.pojo;

/**
 * An album card of an impression topic.
 */
public class ImpressionItemInfo {

	private String name;
	private String cover_image;

	public String getName() {
		return name;
	}

	public String getCover_image() {
		return cover_image;
	}
}
