/*
 * Reads the app's package name, version name and version code through the static context of
 * WidgetApplication, so these calls work only after WidgetApplication.onCreate has set that
 * instance. Both version getters share getPackageInfo and fall back to "" or 0 when the lookup
 * fails.
 */
package com.library.android.widget.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.library.android.widget.basic.applicattion.WidgetApplication;
import com.library.android.widget.upgrade.log.WidgetLoger;

/**
 * 应用包信息
 */
public class WidgetPackageUtils {

	private static final String TAG = "WidgetPackageUtils";

	public static String getPackageName() {
		return WidgetApplication.getWidgetApplication().getPackageName();
	}

	public static String getVersionName() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? "" : packageInfo.versionName;
	}

	public static int getVersionCode() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		Context context = WidgetApplication.getWidgetApplication();
		try {
			// Flags of 0 fetch only the basic package info, which already holds versionName and
			// versionCode; NameNotFoundException is logged and turned into null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			WidgetLoger.e(TAG, e);
			return null;
		}
	}
}
