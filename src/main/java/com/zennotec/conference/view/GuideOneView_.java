/*
 * Creates the first guide page in code. build() constructs the view and then calls onFinishInflate
 * by hand, which inflates view_guide_one into this view. init_ swaps the notifier in and out
 * without registering a listener, so no views are bound and no clicks are wired.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.view.View;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * build() inflates view_guide_one, which the plain GuideOneView constructor does not do.
 */
public final class GuideOneView_ extends GuideOneView
    implements HasViews {

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by layout
     * inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuideOneView_(Context context) {
        super(context);
        init_();
    }

    public static GuideOneView build(Context context) {
        GuideOneView_ instance = new GuideOneView_(context);
        // No XML inflation happens for a view made in code, so onFinishInflate is called directly
        // to add the layout.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the layout's children to this view.
            inflate(getContext(), R.layout.view_guide_one, this);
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
        // Searches this view's subtree; the unchecked cast fails at the caller if the type is
        // wrong.
        return ((T) findViewById(id));
    }

}
