/*
 * Adds view setup to SlidingMenu. The constructor registers onViewChanged. The first
 * onFinishInflate then notifies, which runs afterViews one time. When the view is inflated from
 * XML, the framework calls onFinishInflate after the children are added. When the view is made by
 * build, that call happens at once, before any children exist.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * No layout of its own: the children come from the XML that names this class, and afterViews
 * (init) runs once they are inflated.
 */
public final class SlidingMenu_ extends SlidingMenu
    implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * This two-argument signature is the one layout inflation uses for a view declared in XML.
     */
    public SlidingMenu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SlidingMenu build(Context context, AttributeSet attrs) {
        SlidingMenu_ instance = new SlidingMenu_(context, attrs);
        // For a view made in code, afterViews runs here, before the caller has added any children.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // This class inflates no layout, so the only work is the single notification that
            // leads to afterViews.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "hiding"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Nothing is bound first, so afterViews must look up whatever children it needs itself.
        afterViews();
    }

}
