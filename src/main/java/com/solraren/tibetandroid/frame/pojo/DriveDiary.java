/*
 * Holds one travel diary entry for the list; it is Serializable so it can be passed whole between
 * screens.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * A travel diary of the diaries list; its days come from the diary's own detail.
 */
public class DriveDiary implements Serializable {

	/**
	 * A fixed UID keeps earlier serialized forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 天数, text as shown */
	private String days_count;
	private String description;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDays_count() {
		return days_count;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}
