/*
 * Holds the full detail of one landmark: plain string fields, favorite state, and lists of rule
 * and advice entries, recommended landmarks, covers, album photos and panoramas. Four helpers turn
 * the cover, recommendation, panorama and photo lists into JSON strings with Gson, returning null
 * when a list is null or empty. Two checks report whether the rules and advices lists hold any
 * entries. Each list getter hands back the stored list itself.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 地标详细信息
 */
public class LandscapeDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 地标id */
    private String id;
    /** 名称 */
    private String name;
    /** 英文名 */
    private String en_name;
    /** 级别 */
    private String level;
    /** 访问量 */
    private String view_count;
    /** 类型 */
    private String type;
    /** 时长 */
    private String time;
    /** 是否允许拍照 */
    private String allow_photo;
    /** 拍照须知 */
    private String photo_content;
    /** 收费情况 */
    private String cost;
    /** 静态图片地址 */
    private String cover_image;
    /** 分享地址 */
    private String share_link;
    /** 收藏id */
    private String favorite_id;
    /** 判断是否收藏 */
    private boolean is_favorite;

    /** 注意点 */
    private List<LandscapeRules> rules;
    /** 安全建议 */
    private List<LandscapeRules> advices;

    /** 推荐地标 */
    private List<Landscape> recommends;

    /** 封面图片 */
    private List<LandscapeCover> covers;
    /** 相册图片 */
    private List<LandscapePhoto> photos;
    /** 全景图片 */
    private List<LandscapePano> panos;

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

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAllow_photo() {
        return allow_photo;
    }

    public void setAllow_photo(String allow_photo) {
        this.allow_photo = allow_photo;
    }

    public String getPhoto_content() {
        return photo_content;
    }

    public void setPhoto_content(String photo_content) {
        this.photo_content = photo_content;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    /**
     * @return the rules
     */
    public List<LandscapeRules> getRules() {
        return rules;
    }

    /**
     * @param rules
     *            the rules to set
     */
    public void setRules(List<LandscapeRules> rules) {
        this.rules = rules;
    }

    /**
     * @return the advices
     */
    public List<LandscapeRules> getAdvices() {
        return advices;
    }

    /**
     * @param advices
     *            the advices to set
     */
    public void setAdvices(List<LandscapeRules> advices) {
        this.advices = advices;
    }

    /**
     * @return the recommends
     */
    public List<Landscape> getRecommends() {
        // Returns the stored list, not a copy, so edits by the caller also change what
        // getRecommendsJsonStr serializes.
        return recommends;
    }

    /**
     * @param recommends
     *            the recommends to set
     */
    public void setRecommends(List<Landscape> recommends) {
        this.recommends = recommends;
    }

    /**
     * @return the covers
     */
    public List<LandscapeCover> getCovers() {
        return covers;
    }

    /**
     * @param covers
     *            the covers to set
     */
    public void setCovers(List<LandscapeCover> covers) {
        this.covers = covers;
    }

    /**
     * @return the photos
     */
    public List<LandscapePhoto> getPhotos() {
        return photos;
    }

    /**
     * @param photos
     *            the photos to set
     */
    public void setPhotos(List<LandscapePhoto> photos) {
        this.photos = photos;
    }

    public List<LandscapePano> getPanos() {
        return panos;
    }

    public void setPanos(List<LandscapePano> panos) {
        this.panos = panos;
    }

    /**
     * Builds a fresh Gson on each call and serializes the whole covers list. A null result means
     * the list was null or empty, so callers can't tell those two apart; an empty list returns
     * null rather than the text [].
     */
    public String getCoversJsonStr() {
        String jsonStr = null;
        // The null check must come first: the size call would throw on a null list, and the &&
        // stops before reaching it.
        if (covers != null && covers.size() != 0) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(covers);
        }
        return jsonStr;
    }

    /**
     * Follows the same rule as the covers helper: null for a null or empty list, otherwise a JSON
     * array of every recommended Landscape, built from the fields Gson finds on each.
     */
    public String getRecommendsJsonStr() {
        String jsonStr = null;
        if (recommends != null && recommends.size() != 0) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(recommends);
        }
        return jsonStr;
    }

    /**
     * Serializes the panos list. With one pano whose id is p1 and image is x, the result is a
     * one-element JSON array holding pano_id p1 and image x; with no panos it is null.
     */
    public String getPanosJsonStr() {
        String jsonStr = null;
        if (panos != null && panos.size() != 0) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(panos);
        }
        return jsonStr;
    }

    /**
     * Serializes the photos list the same way; a caller that stores or passes this string must
     * handle the null case for an absent or empty album.
     */
    public String getPhotosJsonStr() {
        String jsonStr = null;
        if (photos != null && photos.size() != 0) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(photos);
        }
        return jsonStr;
    }

    /**
     * True only when rules is non-null and has at least one entry; a null list and an empty list
     * both give false.
     */
    public boolean isRuleExits() {
        boolean isExits = false;
        if (rules != null && rules.size() != 0) {
            isExits = true;
        }
        return isExits;
    }

    /**
     * Applies the same test to advices: false for null or zero entries, true from one entry up.
     */
    public boolean isAdvicesExits() {
        boolean isExits = false;
        if (advices != null && advices.size() != 0) {
            isExits = true;
        }
        return isExits;
    }
}
