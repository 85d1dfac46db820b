package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * 收藏列表信息
 */
public class FavoritesData implements Serializable{

	/**
	 * Both arrays are null until set, so check material and landscape before iterating them.
	 */
	private static final long serialVersionUID = 1L;
	/** 收藏部分素材内容信息 */
	private FavoritesAlbum[] material;
	/** 收藏部分地标内容信息 */
	private Landscape[] landscape;
	
	/**
	 * @return the material
	 */
	public FavoritesAlbum[] getMaterial() {
		return material;
	}
	/**
	 * @param material the material to set
	 */
	public void setMaterial(FavoritesAlbum[] material) {
		this.material = material;
	}
	/**
	 * @return the landscape
	 */
	public Landscape[] getLandscape() {
		return landscape;
	}
	/**
	 * @param landscape the landscape to set
	 */
	public void setLandscape(Landscape[] landscape) {
		this.landscape = landscape;
	}
	
}
