/*
 * The signed-in user's profile with plain getters and setters, matching the server's field names
 * so JSON maps onto it directly. is_exist and the bound account names are flags given by the
 * server. A null sina_name or qq_name means that account is not bound.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * The signed-in user, as the server's user endpoints return it; kept as JSON in preferences.
 */
public class HLUser implements Serializable {

	/**
	 * A fixed UID keeps a serialized user readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 登录令牌 */
	private String token;
	/** 是否已存在此用户 */
	private boolean is_exist;
	/** 用户名 */
	private String name;
	/** 头像地址 */
	private String avatar;
	/** 背景图地址 */
	private String background_image;
	/** 性别：1女 2男 */
	private int sex;
	/** 生日 yyyy-MM-dd */
	private String birthday;
	/** 所在城市（省 市） */
	private String city_name;
	/** 绑定的新浪微博名，null为未绑定 */
	private String sina_name;
	/** 绑定的QQ名，null为未绑定 */
	private String qq_name;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The getter's odd name follows the field name is_exist.
	 */
	public boolean isIs_exist() {
		return is_exist;
	}

	public void setIs_exist(boolean is_exist) {
		this.is_exist = is_exist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBackground_image() {
		return background_image;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	/**
	 * A user object that was never filled holds 0 here, which is neither of the two listed values.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getSina_name() {
		return sina_name;
	}

	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}

	public String getQq_name() {
		return qq_name;
	}

	public void setQq_name(String qq_name) {
		this.qq_name = qq_name;
	}
}
