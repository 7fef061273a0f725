/*
 * Shows a wait dialog with no title and a fixed message over the given activity, and returns it so
 * the caller can dismiss it.
 */
package com.library.android.widget.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 对话框工具
 */
public class WidgetDialogUtils {

	/**
	 * 显示等待框
	 */
	public static ProgressDialog showProgress(Activity activity) {
		return ProgressDialog.show(activity, null, "请稍候...");
	}
}
