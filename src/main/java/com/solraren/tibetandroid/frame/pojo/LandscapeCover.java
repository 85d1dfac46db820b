/*
 * Carries one cover story of a spot (image, title, link) between screens.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * A cover story of a spot, handed to the spot page as JSON (LandscapeDetail.getCoversJsonStr);
 * the page opens link_url with its title.
 */
public class LandscapeCover implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The fields have no accessors in this class.
	 */
	private String image;
	private String title;
	private String link_url;
}
