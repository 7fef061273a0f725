/*
 * Builds an optional navigation bar in code for FragmentActivity subclasses and forwards its back
 * and settings taps to the abstract customBackClick and customSettingsClick. initNavigationBar
 * creates the inner WidgetActionBarView and adds its root over the content already set, so it must
 * follow setContentView. setWidgetActionBar and getWidgetActionBarView then work on that same
 * instance, which stays null until initNavigationBar runs.
 */
package com.library.android.widget.basic.activity;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.library.android.SafeWebViewBridge.R;

/**
 * 基础Activity: 可选的自定义导航栏(返回、标题、设置); 入栈/出栈由WidgetApplication管理
 */
public abstract class BasicActivity extends FragmentActivity {

	/** 日志TAG,为子类的类名 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * Null until initNavigationBar runs; setWidgetActionBar dereferences it without a check, so
	 * calling it earlier throws NullPointerException.
	 */
	private WidgetActionBarView widgetActionBarView;

	/**
	 * 导航栏返回按钮点击
	 */
	public abstract void customBackClick();

	/**
	 * 导航栏设置按钮点击
	 */
	public abstract void customSettingsClick();

	/**
	 * 初始化自定义导航栏,覆盖在内容顶部;需在setContentView之后调用
	 */
	protected void initNavigationBar() {
		widgetActionBarView = new WidgetActionBarView();
		// addContentView adds the bar as an extra child of the content frame, at full width and
		// wrap-content height, so the bar lies over the top of the layout instead of pushing it
		// down.
		addContentView(widgetActionBarView.getView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置导航栏
	 * 
	 * @param leftVisibility 返回按钮可见性
	 * @param rightVisibility 设置按钮可见性
	 * @param title 标题
	 */
	public void setWidgetActionBar(int leftVisibility, int rightVisibility, String title) {
		// Takes the View visibility constants (VISIBLE, INVISIBLE, GONE) and passes them straight
		// through to each button.
		widgetActionBarView.backView.setVisibility(leftVisibility);
		widgetActionBarView.settingsView.setVisibility(rightVisibility);
		widgetActionBarView.titleView.setText(title);
	}

	public WidgetActionBarView getWidgetActionBarView() {
		return widgetActionBarView;
	}

	/**
	 * 自定义导航栏,根布局id为customRootFL
	 */
	public class WidgetActionBarView {

		private FrameLayout rootView;
		private TextView backView;
		private TextView titleView;
		private TextView settingsView;

		/**
		 * Sizes are converted from dp to pixels with the current display density; at density 2.0,
		 * for example, 48dp gives a height of 96 px and 12dp gives a padding of 24 px.
		 */
		WidgetActionBarView() {
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

			rootView = new FrameLayout(BasicActivity.this);
			rootView.setId(R.id.customRootFL);
			rootView.setMinimumHeight(height);

			backView = createTextView("返回", padding);
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customBackClick();
				}
			});
			// Each button is as tall as the bar and pinned to its own edge, and its tap is routed
			// to the activity's abstract handler.
			rootView.addView(backView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height,
					Gravity.LEFT | Gravity.CENTER_VERTICAL));

			titleView = createTextView("", padding);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height,
					Gravity.CENTER);
			// Side margins of height + padding keep the centered title clear of both buttons; at
			// density 2.0 that is 96 + 24 = 120 px on each side, and a longer title is cut with an
			// ellipsis at the end.
			titleParams.leftMargin = height + padding;
			titleParams.rightMargin = height + padding;
			rootView.addView(titleView, titleParams);

			settingsView = createTextView("设置", padding);
			settingsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customSettingsClick();
				}
			});
			rootView.addView(settingsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height,
					Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}

		/**
		 * Shared styling for all three labels: white, 16sp, centered text with horizontal padding
		 * only.
		 */
		private TextView createTextView(String text, int padding) {
			TextView textView = new TextView(BasicActivity.this);
			textView.setText(text);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(padding, 0, padding, 0);
			return textView;
		}

		public View getView() {
			return rootView;
		}
	}
}
