/*
 * Holds the text of one rule of a spot, readable through getContent.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * One rule or safety advice of a spot.
 */
public class LandscapeRules implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}
}
