/*
 * Subclass that gives the adapter its context and registers it with the current view-change
 * notifier; getInstance_ is the only way to create one, since the constructor is private.
 */
package com.zennotec.meet.adapter;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetAdapter_
        extends MeetAdapter
        implements OnViewChangedListener {

    private Context context_;

    private MeetAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MeetAdapter_ getInstance_(Context context) {
        return new MeetAdapter_(context);
    }

    private void init_() {
        mC = context_;
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view-change notification reaching this adapter is what creates its empty list through
        // init.
        init();
    }

}
