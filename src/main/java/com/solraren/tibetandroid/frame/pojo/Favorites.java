package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * Holds a favorite's id, its state and a token together in one serializable object.
 */
public class Favorites implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * favorite_id and token are null until set, and is_favorite starts false.
	 */
	private String favorite_id;
	/** 判断是否收藏 */
	private boolean is_favorite;
	private String token;
	
	/**
	 * @return the favorite_id
	 */
	public String getFavorite_id() {
		return favorite_id;
	}
	/**
	 * @param favorite_id the favorite_id to set
	 */
	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}
	/**
	 * @return the is_favorite
	 */
	public boolean isIs_favorite() {
		return is_favorite;
	}
	/**
	 * @param is_favorite the is_favorite to set
	 */
	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}
	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

}
