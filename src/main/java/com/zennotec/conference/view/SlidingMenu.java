/*
 * A horizontal scroll view used as a side menu: its single LinearLayout child holds the content at
 * index 0 and the menu at index 1, and the content's second child is a shadow overlay. Scroll x 0
 * means closed and mMenuWidth means fully open. Dragging fades the shadow in proportion to the
 * scroll, and releasing snaps open or closed. init runs after the views are bound and needs that
 * child structure present.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zennotec.basic.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class SlidingMenu extends HorizontalScrollView implements View.OnClickListener {
	
	float lastX = 0;
	float moveX = 0;

	private View shadow;
	private boolean isOpen=false;
	//菜单的宽度
	private int mMenuWidth = 480;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	public void afterViews() {
		init();
	}

	
	private void init() {
		//获取了子容器
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		ViewGroup content = (ViewGroup) wrapper.getChildAt(0);
		ViewGroup menu = (ViewGroup) wrapper.getChildAt(1);
		shadow = content.getChildAt(1);
		//设置子View的宽度
		menu.getLayoutParams().width = mMenuWidth;
		content.getLayoutParams().width = Utils.getWindowsWidth();
		shadow.getLayoutParams().width = Utils.getWindowsWidth();
		//阴影监听
		shadow.setOnClickListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Any size change snaps the menu closed.
		if (changed) {
			this.closeMenu();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			//向左滑动，侧边栏已经全部显示完全，此时不变换侧边栏透明度
			if( mMenuWidth < getScrollX()){
				lastX = ev.getX();
				return  super.onTouchEvent(ev);
			}
			//侧边栏透明度由全透明到不透明
			float alpha = (float)getScrollX()/mMenuWidth;
			shadow.setAlpha(alpha);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			//如果当前显示的宽度大于侧边栏宽度的一半，则打开侧边栏，否则关闭侧边栏
			if(getScrollX() > mMenuWidth/2){	//打开左侧
				openMenu();
			}else {	//关闭左侧
				closeMenu();
			}
			return true;	//去掉此语句滑动效果不同
		}
		return super.onTouchEvent(ev);
	}
	
	public void closeMenu(){
		isOpen=false;
		// The shadow only takes clicks while the menu is open, so a tap on it closes the menu.
		shadow.setClickable(false);
		shadow.setAlpha(0);
		this.smoothScrollTo(0, 0);
	}
	
	public void openMenu(){
		isOpen=true;
		shadow.setClickable(true);
		shadow.setAlpha(1);
		//打开时直接显示完整的侧边栏
		this.smoothScrollTo(mMenuWidth, 0);
	}
	
	public void exchange() {
		if (isOpen) {
			closeMenu();
		}else{
			openMenu();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// 判断菜单打开状态
		if (isOpen) {
			closeMenu();
		}
	}



}
