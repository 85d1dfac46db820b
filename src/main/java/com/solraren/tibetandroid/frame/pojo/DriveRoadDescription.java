/*
 * One page of a route section's guide; both values are fixed when it is constructed.
 */
package com.solraren.tibetandroid.frame.pojo;

/**
 * One page of a route section's guide: a title and its text.
 */
public class DriveRoadDescription {

	private String title;
	private String content;

	public DriveRoadDescription(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
