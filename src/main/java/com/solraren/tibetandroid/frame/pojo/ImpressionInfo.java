/*
 * One topic of the impression home, with its id, its name and its albums in server order.
 */
package com.solraren.tibetandroid.frame.pojo;

/**
 * One topic of the impression home with its albums; albums[i] is element i of the topic's album
 * list.
 */
public class ImpressionInfo {

	private int topic_id;
	private String topic_name;
	private ImpressionItemInfo[] albums;

	public int getTopic_id() {
		return topic_id;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public ImpressionItemInfo[] getAlbums() {
		return albums;
	}
}
