/*
 * Full-screen photo viewer: it reads a list of PhotoSliderModel from the launching intent, adds a
 * PhotoSliderFragment for that list, and serves as the fragment's tap listener. The custom title
 * bar is shown on resume and on every photo tap, then hidden 4 seconds later. Each new schedule
 * drops the pending hide, so the bar stays up for 4 seconds after the latest tap. onPhotoViewTitle
 * replaces the bar title.
 */
package com.library.android.widget.photo.slider.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.library.android.SafeWebViewBridge.R;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.photo.slider.PhotoSliderTapListener;
import com.library.android.widget.photo.slider.fragment.PhotoSliderFragment;
import com.library.android.widget.photo.slider.model.PhotoSliderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 图片浏览
 */
public class PhotoSliderActivity extends BasicActivity implements PhotoSliderTapListener{
	
	/**
	 * Callers must store an ArrayList of PhotoSliderModel under this key; the cast in onCreate
	 * fails for any other Serializable type, and a missing extra leaves the list null.
	 */
	public static final String PHOTO_SLIDER_EXTRA_KEY = "photo_slider_extra_key";
	private List<PhotoSliderModel> photoSliderModels;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_slider);
		customTitleBar();
		photoSliderModels = (ArrayList<PhotoSliderModel>)getIntent().getSerializableExtra(PHOTO_SLIDER_EXTRA_KEY);
		PhotoSliderFragment photoSliderFragment= new PhotoSliderFragment(PhotoSliderActivity.this,photoSliderModels,this);
		// commitAllowingStateLoss lets the add proceed even after the activity state was saved, at
		// the cost that the add may be lost on restore.
		getSupportFragmentManager().beginTransaction()
								   .add(R.id.photoSliderFL, photoSliderFragment)
								   .commitAllowingStateLoss();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the bar, then schedules it to hide. A hide scheduled by an earlier call is dropped.
		showCustonTitleBar();
		hideCustonTitleBar();
	}
	
	@Override
	public void customSettingsClick() {
		
	}
	@Override
	public void customBackClick() {
		super.onBackPressed();
	}

	/*-------------------------自定义导航start-----------------*/
	private void customTitleBar(){
		super.initNavigationBar();
		setWidgetActionBar(View.GONE, View.VISIBLE, "图片浏览");
		getWidgetActionBarView().getView().findViewById(R.id.customRootFL).setBackgroundColor(getResources().getColor(R.color.black_opacity_90));
	}
	
	protected void showCustonTitleBar(){
		getWidgetActionBarView().getView().setVisibility(View.VISIBLE);
	}
	
	private Handler hideHandler;

	/**
	 * A new Handler is made on each call. Clearing the previous one with a null token removes its
	 * pending hide message, so an earlier tap cannot hide the bar early.
	 */
	protected void hideCustonTitleBar(){
		if (hideHandler != null) {
			hideHandler.removeCallbacksAndMessages(null);
		}
		hideHandler = new Handler(getMainLooper()){
			@Override 
			public void handleMessage(Message msg) {
				getWidgetActionBarView().getView().setVisibility(View.GONE);
			}
		};
		hideHandler.sendMessageDelayed(Message.obtain(), 4000);
	}
	
	/*-------------------------自定义导航end-----------------*/

	@Override
	public void onPhotoViewTap(View view, float x, float y) {
		showCustonTitleBar();
		hideCustonTitleBar();
	}
	@Override
	public void onPhotoViewTitle(String title) {
		setWidgetActionBar(View.GONE, View.VISIBLE,title);
	}
	
}
