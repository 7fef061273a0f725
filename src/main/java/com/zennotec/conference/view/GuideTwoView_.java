/*
 * Creates the second guide page in code. build() constructs the view and calls onFinishInflate,
 * which inflates view_guide_two into this view once. init_ registers no listener, so nothing is
 * bound after inflation.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.view.View;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * build() inflates view_guide_two, which the plain GuideTwoView constructor does not do.
 */
public final class GuideTwoView_ extends GuideTwoView
    implements HasViews {

    /**
     * Makes the inflation run at most once, whether onFinishInflate comes from build or from
     * layout inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuideTwoView_(Context context) {
        super(context);
        init_();
    }

    public static GuideTwoView build(Context context) {
        GuideTwoView_ instance = new GuideTwoView_(context);
        // Views created in code never get onFinishInflate from the framework, so build calls it to
        // load the layout.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this as the root, the layout's children become children of this view.
            inflate(getContext(), R.layout.view_guide_two, this);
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
        // Looks only inside this view's subtree, using an unchecked cast.
        return ((T) findViewById(id));
    }

}
