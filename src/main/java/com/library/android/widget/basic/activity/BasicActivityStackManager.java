/*
 * Keeps a process-wide stack of live activities, fed by the lifecycle callbacks that
 * WidgetApplication registers, and finishes activities on request. Every method is static and
 * synchronized on the class, so lookups and the finish helpers see a consistent stack. The finish
 * helpers remove their entries themselves rather than waiting for onActivityDestroyed.
 */
package com.library.android.widget.basic.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理: Activity创建时入栈,销毁时出栈(WidgetApplication登记),栈顶为最近创建且仍存活的Activity
 */
public class BasicActivityStackManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 入栈(已在栈中的移到栈顶)
	 */
	public static synchronized void addActivity(Activity activity) {
		// Removing first keeps each activity in the stack at most once, so an activity that is
		// added again moves to the top.
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	/**
	 * 出栈
	 */
	public static synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 当前Activity: 栈顶未在结束中的Activity,没有时为null
	 */
	public static synchronized Activity getCurrentActivity() {
		// Scans from the top down and skips activities that are already finishing; with a stack of
		// [A, B] where B is finishing, A is returned.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 结束当前Activity
	 */
	public static synchronized void finishCurrentActivity() {
		Activity activity = getCurrentActivity();
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束除keep以外的所有Activity
	 */
	public static synchronized void finishOtherActivity(Activity keep) {
		// Iterates over a copy, because removing from activityStack while looping over it would
		// throw ConcurrentModificationException.
		List<Activity> others = new ArrayList<Activity>(activityStack);
		for (Activity activity : others) {
			if (activity != keep) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public static synchronized void clear() {
		List<Activity> all = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : all) {
			activity.finish();
		}
	}
}
