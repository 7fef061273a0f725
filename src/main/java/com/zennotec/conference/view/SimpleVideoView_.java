/*
 * Subclass that builds SimpleVideoView instances with an OnViewChangedNotifier attached. The build
 * methods construct a view and call onFinishInflate straight away, which notifies the notifier
 * once and then runs the parent's handling. init_ installs this instance's notifier and then
 * restores the previous one.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SimpleVideoView_ extends SimpleVideoView
    implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SimpleVideoView_(Context context) {
        super(context);
        init_();
    }

    public SimpleVideoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SimpleVideoView build(Context context) {
        SimpleVideoView_ instance = new SimpleVideoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the notification to the first onFinishInflate call, whether it comes
        // from build or from inflation.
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

    @Override
    @SuppressWarnings({
        "unchecked",
        "hiding"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects; a wrong type fails only where
        // the result is used.
        return ((T) findViewById(id));
    }

    public static SimpleVideoView build(Context context, AttributeSet attrs) {
        SimpleVideoView_ instance = new SimpleVideoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
