/*
 * Pairs a panorama id with its image string for a landmark; LandscapeDetail keeps a list of these
 * and serializes it to JSON with Gson.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

/**
 * 全景图片
 */
public class LandscapePano implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pano_id;
    /** 图片 */
    private String image;

    public String getPano_id() {
        return pano_id;
    }

    public void setPano_id(String pano_id) {
        this.pano_id = pano_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
