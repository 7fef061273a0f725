/*
 * Static helpers that convert between Bitmaps and bytes, rotate a bitmap, decode a local file and
 * show an image through Universal Image Loader's singleton.
 */
package com.library.android.widget.photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 字节数组转Bitmap
	 */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		// Returns null when the bytes are not a decodable image; a null array throws
		// NullPointerException on bytes.length.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 旋转图片,返回旋转后的新图
	 * 
	 * @param degrees 顺时针角度
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The final flag turns on bilinear filtering for the transformed pixels; a 90-degree turn
		// makes a 400x300 bitmap into a 300x400 one.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Bitmap转JPEG字节数组
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG output, and any transparency is lost because JPEG has
		// no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 通过Universal Image Loader显示网络图片(需先ImageLoaderConfiger.config)
	 */
	public static void universalDisplayImageLoader(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/**
	 * 读取本地图片,读取失败时为null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
