/*
 * Configures the process-wide Universal Image Loader singleton: it builds default display options
 * that cache in memory and on disk and show the default mipmap while loading or when the URI is
 * empty, then a loader configuration with an unlimited disk cache in the app's own cache
 * directory, and passes it to ImageLoader.getInstance().init. Call config before any code displays
 * images through ImageLoader.
 */
package com.library.android.widget.photo.imageloader;

import android.content.Context;

import com.library.android.SafeWebViewBridge.R;
import com.library.android.widget.basic.applicattion.WidgetApplication;
import com.library.android.widget.basic.config.ConfigProperties;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderConfiger {
	
	/**
	 * Public and not final, so assigning it before config runs changes the placeholder in the
	 * options that config builds.
	 */
	public static int IMAGE_LOADER_CONFIGER_DEFAULT = R.mipmap.default_image;

	public static void config(Context context){
		//缓存路径
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, ConfigProperties.PICS_DIR+WidgetApplication.NAMESPACE);
		
		// Create global configuration and initialize ImageLoader with this configuration
		DisplayImageOptions options = new DisplayImageOptions.Builder() 
		        .cacheInMemory(true)//是否允许在内存中缓存
		        .showImageOnLoading(IMAGE_LOADER_CONFIGER_DEFAULT) //设置默认加载图片状态
		        .showImageForEmptyUri(IMAGE_LOADER_CONFIGER_DEFAULT)//图片路径没有时 默认图片
		        .cacheOnDisk(true)// 图片缓存到sdcard上
		        .build(); 
		// Disk files are named by the MD5 of the URI, the newest requests load first (LIFO), and
		// worker threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.diskCache(new UnlimitedDiscCache(cacheDir))
		.defaultDisplayImageOptions(options) 
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	
}
