/*
 * One segment of a diary day, filled from the server and also stored in DRIVE_DIARY_SEGMENTS. Only
 * the fields that carry DatabaseField (local_id, place, date, day and isRead) are stored. The
 * content fields exist only in memory. getImageSizes() turns the two nullable sizes into a fresh
 * array or null.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A segment of a diary day: type "1" header image, "2" title, "3" text, any other an inline image.
 * A stored row marks the segment's place on that date as read; date, day and isRead are set
 * locally, not sent by the server.
 */
@DatabaseTable(tableName = "DRIVE_DIARY_SEGMENTS")
public class DriveDiarySegments implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this on insert. It is separate from any server value and is absent from
	 * objects made from server data alone.
	 */
	@DatabaseField(generatedId = true)
	private Integer local_id;
	/**
	 * The fields without DatabaseField are never stored, so a row read back from the table has
	 * type, image, sizes, title and text all null.
	 */
	private String type;
	private String image;
	/** 图片宽高(像素), null if unknown */
	private Integer image_width;
	private Integer image_height;
	private String title;
	private String text;
	/** 地点, empty for segments that stay out of the catalog */
	@DatabaseField
	private String place;
	@DatabaseField
	private String date;
	/** 第几天, from 1 */
	@DatabaseField
	private String day;
	/** "1" once read */
	@DatabaseField
	private String isRead;

	public DriveDiarySegments() {
	}

	/**
	 * This builds an object with only a date.
	 */
	public DriveDiarySegments(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	/**
	 * A new {width, height} array on each call (callers scale it in place), or null when the size
	 * is unknown.
	 */
	public int[] getImageSizes() {
		if (image_width == null || image_height == null) {
			return null;
		}
		// Both sizes are known to be non-null here, so unboxing them cannot fail.
		return new int[] { image_width, image_height };
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getPlace() {
		return place;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
