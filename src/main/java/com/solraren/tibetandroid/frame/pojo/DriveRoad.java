/*
 * A self-drive route from the server, stored in DRIVE_ROAD under the server's own id. Every field
 * except sections is stored, and progress, a text percentage, starts at "0" until a download
 * reports. It is Serializable so it can be passed whole between screens.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A self-drive route. Stored in DRIVE_ROAD once its download starts; sections are not stored (they
 * come from the route cache file). progress is local only, a percentage as text, "0" until a
 * download reports.
 */
@DatabaseTable(tableName = "DRIVE_ROAD")
public class DriveRoad implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server id is the primary key, so storing a route with the same id again targets the same
	 * row instead of adding one.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String start_place;
	@DatabaseField
	private String end_place;
	@DatabaseField
	private String route_length;
	@DatabaseField
	private String image;
	@DatabaseField
	private String thumb;
	@DatabaseField
	private String share_link;
	/** "true" or "false" */
	@DatabaseField
	private String is_locked;
	/**
	 * This initialiser gives new objects "0". A value read from the database or the server
	 * replaces it.
	 */
	@DatabaseField
	private String progress = "0";
	/**
	 * Without DatabaseField this list is not stored, so a route read from the table has null
	 * sections.
	 */
	private List<DriveRoadSection> sections;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStart_place() {
		return start_place;
	}

	public String getEnd_place() {
		return end_place;
	}

	public String getRoute_length() {
		return route_length;
	}

	public String getImage() {
		return image;
	}

	public String getThumb() {
		return thumb;
	}

	public String getShare_link() {
		return share_link;
	}

	public String getIs_locked() {
		return is_locked;
	}

	public void setIs_locked(String is_locked) {
		this.is_locked = is_locked;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public List<DriveRoadSection> getSections() {
		return sections;
	}
}
