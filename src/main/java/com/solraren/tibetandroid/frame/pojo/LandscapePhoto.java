/*
 * Carries one spot photo with its description between screens.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * A photo of a spot, handed to the spot page as JSON (LandscapeDetail.getPhotosJsonStr).
 */
public class LandscapePhoto implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String image;
	private String description;
}
