/*
 * Subclass that builds the row's layout and binds its child views: build inflates item_meet into
 * the new instance, which then finds each child by id and attaches the join click. Each instance
 * has its own notifier, so the lookups run only against its own views. The view fields stay null
 * until inflation, so bind must come after build.
 */
package com.zennotec.meet.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetsItemView_ extends MeetsItemView
        implements HasViews, OnViewChangedListener {
    /**
     * Prevents a second inflation, since build calls onFinishInflate directly and the framework
     * may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MeetsItemView_(Context context) {
        super(context);
        init_();
    }

    public static MeetsItemView build(Context context) {
        MeetsItemView_ instance = new MeetsItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children under this RelativeLayout; the notification that
            // follows fills in the view fields.
            inflate(getContext(), R.layout.item_meet, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only long enough to register itself, then puts the
        // previous notifier back so other listeners are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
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
        name = (TextView) hasViews.internalFindViewById(R.id.name);
        content = (TextView) hasViews.internalFindViewById(R.id.content);
        judge = (TextView) hasViews.internalFindViewById(R.id.judge);
        ymd = (TextView) hasViews.internalFindViewById(R.id.ymd);
        hms = (TextView) hasViews.internalFindViewById(R.id.hms);
        conferenceState = (TextView) hasViews
                .internalFindViewById(R.id.conferenceState);
        itemInterConference = (RelativeLayout) hasViews
                .internalFindViewById(R.id.itemInterConference);
        // The click listener is attached only when the layout contains that child.
        if (itemInterConference != null) {
            itemInterConference.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickItemInterConference();
                }
            });
        }
    }

}
