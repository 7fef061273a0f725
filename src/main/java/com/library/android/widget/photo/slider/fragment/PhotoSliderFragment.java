/*
 * Shows a list of PhotoSliderModel items in a ViewPager built in onCreateView, with
 * PhotoSliderPagerAdapter supplying the pages and receiving the tap listener. On each page change,
 * and once for page 0 when the view is created, showTitle passes that item's title to the
 * listener. The activity, the list and the listener arrive only through the constructor and are
 * kept in fields.
 */
package com.library.android.widget.photo.slider.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.photo.slider.PhotoSliderTapListener;
import com.library.android.widget.photo.slider.adapter.PhotoSliderPagerAdapter;
import com.library.android.widget.photo.slider.model.PhotoSliderModel;

import java.util.List;

/**
 * 图片浏览: ViewPager逐张显示图片,翻页时回调当前图片标题
 */
public class PhotoSliderFragment extends Fragment {

	private BasicActivity activity;
	private List<PhotoSliderModel> photoSliderModels;
	private PhotoSliderTapListener photoSliderTapListener;

	/**
	 * showTitle reads the list without a null check, so photoSliderModels must be non-null when
	 * the view is created.
	 */
	public PhotoSliderFragment(BasicActivity activity, List<PhotoSliderModel> photoSliderModels,
			PhotoSliderTapListener photoSliderTapListener) {
		this.activity = activity;
		this.photoSliderModels = photoSliderModels;
		this.photoSliderTapListener = photoSliderTapListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager viewPager = new ViewPager(activity);
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(new PhotoSliderPagerAdapter(activity, photoSliderModels, photoSliderTapListener));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// onPageSelected fires only when the page changes, so the first page's title is reported
		// here by hand.
		showTitle(0);
		return viewPager;
	}

	/**
	 * 有标题时回调当前图片标题
	 */
	private void showTitle(int position) {
		// Guards against an empty list, where showTitle(0) does nothing; items with a null or
		// empty title produce no callback.
		if (position < photoSliderModels.size()) {
			String title = photoSliderModels.get(position).getTitle();
			if (!TextUtils.isEmpty(title)) {
				photoSliderTapListener.onPhotoViewTitle(title);
			}
		}
	}
}
