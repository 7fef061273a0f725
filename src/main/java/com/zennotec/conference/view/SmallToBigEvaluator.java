package com.zennotec.conference.view;

import android.animation.TypeEvaluator;

import com.library.android.widget.basic.activity.BasicActivityStackManager;

/**
 * Animation evaluator that interpolates the left, right, top and bottom fields of two layouts
 * linearly, returning a new layout built with the current activity as context; for example at
 * fraction 0.5 a left of 0 moving to 480 yields 240.
 */
public class SmallToBigEvaluator implements TypeEvaluator{

	@Override
	public Object evaluate(float fraction, Object startValue,Object endValue) {
		MeetingPersonLayout start=(MeetingPersonLayout)(startValue);
		MeetingPersonLayout end=(MeetingPersonLayout)(endValue);
		float LEFT=start.left+(end.left-start.left)*fraction;
		float RIGHT=start.right+(end.right-start.right)*fraction;
		float TOP=start.top+(end.top-start.top)*fraction;
		float BOOTOM=start.bottom+(end.bottom-start.bottom)*fraction;
		MeetingPersonLayout tempLay=MeetingPersonLayout_.build(BasicActivityStackManager.getCurrentActivity());
		tempLay.left=LEFT;
		tempLay.right=RIGHT;
		tempLay.top=TOP;
		tempLay.bottom=BOOTOM;
		return tempLay;
	}

}
