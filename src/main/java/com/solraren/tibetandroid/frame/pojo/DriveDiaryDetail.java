/*
 * Holds the days of one diary.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.util.List;

/**
 * A travel diary day by day.
 */
public class DriveDiaryDetail {

	private List<DriveDiaryDay> days;

	public List<DriveDiaryDay> getDays() {
		return days;
	}
}
