/*
 * Thin static wrappers around android.util.Log; v logs under the fixed TAG, and the other methods
 * take their tag from the caller.
 */
package com.library.android.widget.upgrade.log;

import android.util.Log;

/**
 * 日志
 */
public class WidgetLoger {

	public static final String TAG = "WidgetLoger";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, Throwable throwable) {
		// The throwable's toString becomes the message and its stack trace is appended;
		// String.valueOf turns a null throwable into "null".
		Log.e(tag, String.valueOf(throwable), throwable);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
