/*
 * Describes one link from a panorama to another: the target pano id, the icon image and its
 * position angles.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * A hotspot in a panorama leading to another panorama (to_pano_id), placed at ath/atv (degrees,
 * numeric text) and drawn with image.
 */
public class PanoramaHotspots implements Serializable {

	private static final long serialVersionUID = 1L;

	private String to_pano_id;
	private String image;
	/**
	 * The angles are kept as text and must be parsed before use.
	 */
	private String ath;
	private String atv;

	/**
	 * The id of the panorama this hotspot leads to.
	 */
	public String getTo_pano_id() {
		return to_pano_id;
	}

	public String getImage() {
		return image;
	}

	public String getAth() {
		return ath;
	}

	public String getAtv() {
		return atv;
	}
}
