/*
 * Application base that, in onCreate, publishes itself as a static Context, records the package
 * name as NAMESPACE, loads configuration, installs itself as the default uncaught-exception
 * handler, sets up image loading and wires activity lifecycle callbacks into
 * BasicActivityStackManager. The static getters return null until onCreate has run. Subclasses
 * supply init, initServerUrlFromAppPlatform and trusteeship.
 */
package com.library.android.widget.basic.applicattion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.photo.imageloader.ImageLoaderConfiger;
import com.zennotec.android.upgrade.app.UpgradeApplicationInterface;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;

/**
 * 基础Application: 保存全局实例,加载配置,接管未捕获异常,初始化图片加载,管理Activity栈
 */
public abstract class WidgetApplication extends Application implements Thread.UncaughtExceptionHandler {

	/** 命名空间(应用包名),用于缓存目录 */
	public static String NAMESPACE;

	private static WidgetApplication widgetApplication;

	/** 原默认未捕获异常处理 */
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		widgetApplication = this;
		NAMESPACE = getPackageName();
		// 加载assets/config.properties
		ZennotecPropertiesUtils.init(this);
		// 接管未捕获异常,处理后交给原默认处理
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is replaced only after the previous one has been saved; read after
		// this call, it would be this instance, and uncaughtException would call itself.
		Thread.setDefaultUncaughtExceptionHandler(this);
		// 图片加载配置
		ImageLoaderConfiger.config(this);
		// Activity栈: 每个Activity创建时入栈,销毁时出栈
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Only creation and destruction are tracked, so the stack holds every created but
				// not yet destroyed activity, in creation order.
				BasicActivityStackManager.addActivity(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				BasicActivityStackManager.removeActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Both getters return the same instance, which onCreate sets; before that they return null.
	 */
	public static Context getWidgetApplication() {
		return widgetApplication;
	}

	public static Context getBasicApplication() {
		return widgetApplication;
	}

	public abstract void init(UpgradeApplicationInterface upgradeApplicationInterface);

	protected abstract void initServerUrlFromAppPlatform();

	public abstract void trusteeship();

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// When no earlier handler existed, nothing more happens here after the exception arrives.
		if (defaultUncaughtExceptionHandler != null) {
			defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
		}
	}
}
