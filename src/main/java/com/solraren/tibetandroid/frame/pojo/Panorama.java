/*
 * Holds one panorama: id, name, description, an image_md5 string, thumbnail and preview addresses,
 * camera settings, hotspot entries, a list of image strings and a share link. It is a plain
 * serializable value object; nothing here checks or derives any field.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;
import java.util.List;

public class Panorama implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pano_id;
	private String name;
	private String description;
	private String image_md5;
	private String thumb_url;
	private String preview_url;
	/**
	 * The camera and hotspot types are their own classes. Both must be Serializable too, or Java
	 * serialization of a Panorama fails whenever they are set.
	 */
	private PanoramaCamera camera;
	private List<PanoramaHotspots> hotspots;
	private List<String> images;
	private String share_link;

	public String getPano_id() {
		return pano_id;
	}

	public void setPano_id(String pano_id) {
		this.pano_id = pano_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage_md5() {
		return image_md5;
	}

	public void setImage_md5(String image_md5) {
		this.image_md5 = image_md5;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	public PanoramaCamera getCamera() {
		return camera;
	}

	public void setCamera(PanoramaCamera camera) {
		this.camera = camera;
	}

	public List<PanoramaHotspots> getHotspots() {
		return hotspots;
	}

	public void setHotspots(List<PanoramaHotspots> hotspots) {
		this.hotspots = hotspots;
	}

	/**
	 * Returns the stored list itself, so edits by the caller change this panorama.
	 */
	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

}
