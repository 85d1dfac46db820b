/*
 * Carries the result of an app version check: which app type the entry is for, the version number,
 * where to download it, and whether an update is needed.
 */
package com.solraren.tibetandroid.frame.pojo;

import java.io.Serializable;

public class AppVersion implements Serializable {

	/**
	 * Fixed at 1, so Java serialization accepts stored instances after fields change; added fields
	 * come back at their defaults and removed ones are dropped.
	 */
	private static final long serialVersionUID = 1L;

	/** 要更新的类型 */
	private String detail_type;
	/** 版本号 */
	private String number;
	/** 下载地址 */
	private String download_url;
	/** 是否需要更新 */
	private boolean need_update;


	/**
	 * @return 需要更新的app类别
	 */
	public String getDetail_type() {
		return detail_type;
	}

	public void setDetail_type(String detail_type) {
		this.detail_type = detail_type;
	}

	/**
	 * @return 版本号
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return 下载地址
	 */
	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

    /**
     * @return 是否需要更新
     */
	public boolean isNeed_update() {
        return need_update;
    }

    public void setNeed_update(boolean need_update) {
        this.need_update = need_update;
    }

}
