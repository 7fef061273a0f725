/*
 * PagerAdapter that shows one zoomable PhotoView per photo. The constructor copies each model's
 * URI string into pathList, and that list alone sets the page count. instantiateItem picks a
 * loader by URI scheme, adds the view to the pager and forwards its taps to
 * PhotoSliderTapListener. The view itself is the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.library.android.widget.photo.slider.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.android.SafeWebViewBridge.R;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.photo.slider.PhotoSliderTapListener;
import com.library.android.widget.photo.slider.model.PhotoSliderModel;
import com.library.android.widget.photo.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description 照片浏览适配器
 */
public class PhotoSliderPagerAdapter extends PagerAdapter{

	private BasicActivity activity;
	private List<PhotoSliderModel> photoSliderModels;
	private List<String> pathList;
	private PhotoSliderTapListener photoSliderTapListener;
	
	@SuppressWarnings("unused")
	public PhotoSliderPagerAdapter(BasicActivity activity, List<PhotoSliderModel> photoSliderModels,PhotoSliderTapListener photoSliderTapListener){
		this.activity = activity;
		this.photoSliderModels = photoSliderModels;
		this.photoSliderTapListener = photoSliderTapListener;
		pathList = new ArrayList<String>();
		// Paths keep the model order, so page i shows model i. The model list is not read again
		// later, so later changes to the models do not change the pages.
		for(PhotoSliderModel photoSliderModel:this.photoSliderModels){
			pathList.add(photoSliderModel.getUriStr());
		}
	}
	
    @Override
    public int getCount() {
        return pathList.size();
    }
 
    @Override
    public View instantiateItem(ViewGroup container, int position) {
    	
    	LayoutInflater inflater = activity.getLayoutInflater();
		inflater.inflate(R.layout.container_photo_slider, container, false);
        PhotoView photoView = new PhotoView(container.getContext());
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        
        String path = pathList.get(position);
        Uri uri = Uri.parse(path);
    	// StringUtils.startsWith is null-safe. A plain path such as /sdcard/a.jpg has no scheme,
    	// gives false and takes the file branch, while the schemes http and https both match and
    	// go through the image loader.
    	if (StringUtils.startsWith(uri.getScheme(),"http")){
        	ImageUtils.universalDisplayImageLoader(pathList.get(position), photoView);
    	}else{
    		File file = new File(pathList.get(position));
    		if(!file.exists()){
    			// A missing file gets the default mipmap as its background, and the PhotoView is
    			// left without an image.
    			photoView.setBackgroundResource(R.mipmap.default_image);
    		}else{
    			photoView.setImageBitmap(ImageUtils.getLoacalBitmap(path));
    		}
    	}
    	
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				photoSliderTapListener.onPhotoViewTap(view, x, y);
			}
		});
        return photoView;
    }
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
