/*
 * Creates the third guide page in code and routes its button to clickExperienceRightNow. The
 * pieces run in order: the constructor registers onViewChanged, build calls onFinishInflate, and
 * that call inflates view_guide_three and notifies. The notification wires the click, which is the
 * only binding this page gets.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.view.View;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * build() inflates view_guide_three and wires experienceRightNow to clickExperienceRightNow.
 */
public final class GuideThreeView_ extends GuideThreeView
        implements HasViews, OnViewChangedListener {

    /**
     * The first onFinishInflate call inflates and notifies; later calls only reach super, so the
     * layout is not added twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuideThreeView_(Context context) {
        super(context);
        init_();
    }

    public static GuideThreeView build(Context context) {
        GuideThreeView_ instance = new GuideThreeView_(context);
        // A view built in code gets no inflation callback, so it is invoked here to add the layout
        // and wire the click.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are attached to this view because it is passed as the root.
            inflate(getContext(), R.layout.view_guide_three, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens while this view's notifier is current, so the notify call in
        // onFinishInflate reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
            "unchecked",
            "TypeParameterHidesVisibleType"
    })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_experienceRightNow = hasViews.internalFindViewById(R.id.experienceRightNow);
        // If the layout lacks experienceRightNow, no click is wired and clickExperienceRightNow
        // cannot be reached.
        if (view_experienceRightNow != null) {
            view_experienceRightNow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuideThreeView_.this.clickExperienceRightNow();
                }
            });
        }
    }

}
