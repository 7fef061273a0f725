/*
 * Adds a pull-to-refresh header and an optional tap-to-load footer to a ListView. onTouchEvent
 * tracks the finger in raw screen pixels. While the first row is visible, it grows the header by
 * the drag distance divided by OFFSET_RATIO and moves between the normal, ready and refreshing
 * states, which updateHeaderText turns into header text. Releasing in the ready state pins the
 * header at the threshold height and calls onRefresh; the caller must then call stopRefresh to
 * collapse it. The footer stays hidden until setPullLoadEnable(true), and its taps reach
 * onLoadMore only while loading is enabled and a listener is set.
 */
package com.library.android.widget.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表: 列表在顶部时下拉出现头部,下拉超过阈值松开后回调onRefresh,
 * 刷新结束调用stopRefresh收起头部;开启上拉加载时底部显示"加载更多",点击回调onLoadMore
 */
public class PullListView extends ListView {

	/** 下拉距离与头部高度的比例 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * Header states: normal collapses on release, ready starts a refresh on release, and
	 * refreshing ignores drags until stopRefresh.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListViewListener;

	private TextView mHeaderView;
	private TextView mFooterView;
	/** 触发刷新的头部高度 */
	private int mHeaderThreshold;
	/**
	 * Current header height in pixels, kept at zero or above by setHeaderHeight.
	 */
	private int mHeaderHeight = 0;
	private int mState = STATE_NORMAL;
	private String mRefreshTime = "";
	private boolean mEnablePullLoad = false;
	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;

	public PullListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 60dp converted to pixels for this screen density, e.g. 120px at density 2.0; a header
		// taller than this counts as ready.
		mHeaderThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());

		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so the header row takes no space until a drag sets
		// its height.
		headerLayout.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header with no data, so it takes position 0 and adapter rows
		// follow it.
		addHeaderView(headerLayout, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText("加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
		LinearLayout footerLayout = new LinearLayout(context);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footerLayout.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);
		// The footer row is in the list from the start but hidden; setPullLoadEnable shows or
		// hides it.
		mFooterView.setVisibility(View.GONE);

		// Fills in the normal-state text before any drag happens.
		updateHeaderText();
	}

	/**
	 * 是否开启上拉加载(底部"加载更多")
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 设置最近刷新时间
	 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeaderText();
	}

	/**
	 * 刷新结束,收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is in progress, so a call while the user is still dragging
		// does not collapse the header.
		if (mState == STATE_REFRESHING) {
			mState = STATE_NORMAL;
			setHeaderHeight(0);
			updateHeaderText();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN was not seen here, so the first MOVE measures from its own
		// position instead of from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Drags are handled only while not refreshing and with the top row visible; an upward
			// move is still taken while the header is open, so the header can shrink back.
			if (mState != STATE_REFRESHING && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				// 列表在顶部,下拉(或收回)头部
				setHeaderHeight((int) (mHeaderHeight + deltaY / OFFSET_RATIO));
				// Example: a 90px downward move adds 50px (90 / 1.8); with a 120px threshold the
				// state turns ready once the height passes 120.
				mState = mHeaderHeight > mHeaderThreshold ? STATE_READY : STATE_NORMAL;
				updateHeaderText();
				// Keeps the list at the top so the header, not the rows, takes up the drag.
				setSelection(0);
			}
			break;
		default:
			// Any other action, such as UP or CANCEL, ends the gesture and resets the tracked Y.
			mLastY = -1;
			if (mState == STATE_READY) {
				// 超过阈值松开,开始刷新
				mState = STATE_REFRESHING;
				// While refreshing, the header stays at the threshold height until stopRefresh
				// sets it to 0.
				setHeaderHeight(mHeaderThreshold);
				updateHeaderText();
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (mState == STATE_NORMAL) {
				setHeaderHeight(0);
			}
			break;
		}
		// Every event also reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		// Upward drags can make the sum negative; it is clamped to 0.
		if (height < 0) {
			height = 0;
		}
		mHeaderHeight = height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderText() {
		String stateText;
		if (mState == STATE_REFRESHING) {
			stateText = "正在刷新...";
		} else if (mState == STATE_READY) {
			stateText = "松开刷新";
		} else {
			stateText = "下拉刷新";
		}
		// The second line shows the time passed to setRefreshTime, which is empty until then.
		mHeaderView.setText(stateText + "\n最近更新：" + mRefreshTime);
	}

	/**
	 * 刷新/加载回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
