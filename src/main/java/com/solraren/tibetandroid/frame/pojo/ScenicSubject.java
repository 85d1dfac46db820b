/*
 * Groups the spots listed under one named subject.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.util.List;

/**
 * A subject of the scenic section with its spots.
 */
public class ScenicSubject {

	private String subject_name;
	/**
	 * May be null or empty when the subject has no spots.
	 */
	private List<Landscape> landscapes;

	public String getSubject_name() {
		return subject_name;
	}

	public List<Landscape> getLandscapes() {
		return landscapes;
	}
}
