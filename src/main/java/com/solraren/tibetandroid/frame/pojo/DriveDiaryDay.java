/*
 * Groups one day of a travel diary, a date string and the list of time segments in that day, so
 * they serialize as a unit.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 旅行日记--天, 包含日期、时间段list
 */
public class DriveDiaryDay implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 日期
	 */
	private String date;
	/**
	 * 一天内的时间段list
	 */
	private List<DriveDiarySegments> segments;

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show up
	 * here.
	 */
	public DriveDiaryDay(String date, List<DriveDiarySegments> segments) {
		super();
		this.date = date;
		this.segments = segments;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<DriveDiarySegments> getSegments() {
		return segments;
	}

	public void setSegments(List<DriveDiarySegments> segments) {
		this.segments = segments;
	}
}
