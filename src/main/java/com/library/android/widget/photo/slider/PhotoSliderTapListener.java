package com.library.android.widget.photo.slider;

import android.view.View;

/**
 * 图片浏览回调
 */
public interface PhotoSliderTapListener {

	/**
	 * 点击图片
	 */
	void onPhotoViewTap(View view, float x, float y);

	/**
	 * 当前图片标题
	 */
	void onPhotoViewTitle(String title);
}
