/*
 * Reports whether external storage is mounted for reading and writing by comparing its state with
 * MEDIA_MOUNTED.
 */
package com.zennotec.android.commons.io;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 是否有SD卡(外部存储已挂载)
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
