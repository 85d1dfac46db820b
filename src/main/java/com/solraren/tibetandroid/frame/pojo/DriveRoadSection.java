/*
 * Describes a road section as a serializable value object: its id, name, three descriptive texts
 * and the ids of the scenic spots it contains. The ORMLite table annotation names its table
 * DRIVE_ROAD_SECTION.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "DRIVE_ROAD_SECTION")
public class DriveRoadSection implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 涵意 */
	private String matter_description;
	/** 风景 */
	private String section_present;
	/** 特色 */
	private String section_unique;
	/** 包含景点id */
	private List<String> pano_ids;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMatter_description() {
		return matter_description;
	}

	public void setMatter_description(String matter_description) {
		this.matter_description = matter_description;
	}

	public String getSection_present() {
		return section_present;
	}

	public void setSection_present(String section_present) {
		this.section_present = section_present;
	}

	public String getSection_unique() {
		return section_unique;
	}

	public void setSection_unique(String section_unique) {
		this.section_unique = section_unique;
	}

	/**
	 * Returns the stored list itself, which is null when none was set; edits by the caller change
	 * this object.
	 */
	public List<String> getPano_ids() {
		return pano_ids;
	}

	/**
	 * Keeps the given list reference without copying it.
	 */
	public void setPano_ids(List<String> pano_ids) {
		this.pano_ids = pano_ids;
	}

}
