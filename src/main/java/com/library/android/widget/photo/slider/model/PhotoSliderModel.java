/*
 * Serializable holder of one image location and its title for the photo slider; the no-argument
 * constructor leaves both fields null, and PhotoSliderFragment skips null or empty titles.
 */
package com.library.android.widget.photo.slider.model;

import java.io.Serializable;

/**
 * 图片浏览数据: 图片地址(http(s)地址或本地路径)和标题
 */
public class PhotoSliderModel implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uriStr;
	private String title;

	public PhotoSliderModel() {
	}

	public PhotoSliderModel(String uriStr, String title) {
		this.uriStr = uriStr;
		this.title = title;
	}

	public String getUriStr() {
		return uriStr;
	}

	public void setUriStr(String uriStr) {
		this.uriStr = uriStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
