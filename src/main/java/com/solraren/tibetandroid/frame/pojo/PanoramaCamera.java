/*
 * Holds a panorama's starting view angles as text, so callers must parse them before use.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * The initial view of a panorama: ath (yaw) and atv (pitch) in degrees, as numeric text.
 */
public class PanoramaCamera implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Either angle may be null or non-numeric if the source data lacks it.
	 */
	private String ath;
	private String atv;

	public String getAth() {
		return ath;
	}

	public String getAtv() {
		return atv;
	}
}
