/*
 * Provides static build methods and the onFinishInflate hook for MeetingPersonLayout, which builds
 * its children in code, so no layout is inflated here. init_ swaps its notifier in and straight
 * back out without registering a listener, so the single notification sent on the first
 * onFinishInflate reaches no one. build calls onFinishInflate right away, so cells made in code
 * pass through the same hook as ones inflated from XML.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingPersonLayout_ extends MeetingPersonLayout
    implements HasViews
{

    /**
     * Limits the notification to the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MeetingPersonLayout_(Context context) {
        super(context);
        init_();
    }

    public MeetingPersonLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MeetingPersonLayout build(Context context) {
        MeetingPersonLayout_ instance = new MeetingPersonLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MeetingPersonLayout build(Context context, AttributeSet attrs) {
        MeetingPersonLayout_ instance = new MeetingPersonLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
