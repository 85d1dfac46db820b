/*
 * Stores one search history entry as an ORMLite row in table HISTROY: a generated key, the search
 * text, and the creation time kept as a formatted string.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.solraren.library.frame.util.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "HISTROY")
public class SearchHistroy implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * ORMLite fills this key on insert; the Integer type lets objects built by either constructor
	 * hold null until then.
	 */
	@DatabaseField(generatedId = true)
	private Integer search_id;
	@DatabaseField
	private String content;
	@DatabaseField
	private String create_date_time;

	/**
	 * ORMLite creates objects for rows read from the table through this no-argument constructor,
	 * then sets their fields.
	 */
	public SearchHistroy() {
	}

	/**
	 * Stamps create_date_time with now, to the millisecond, so the history sorts newest first.
	 */
	public SearchHistroy(String content) {
		this.content = content;
		this.create_date_time = DateUtil.toPattern(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	public Integer getSearch_id() {
		return search_id;
	}

	public void setSearch_id(Integer search_id) {
		this.search_id = search_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_date_time() {
		return create_date_time;
	}

	public void setCreate_date_time(String create_date_time) {
		this.create_date_time = create_date_time;
	}

}
