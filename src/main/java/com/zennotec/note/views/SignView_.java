/*
 * Runs SignView.afterView once inflation has finished. Each constructor calls init_, which briefly
 * makes this view's notifier current to register the view as its own listener and then restores
 * the previous one. onFinishInflate fires that notifier only on its first call, reaching
 * onViewChanged and then afterView. The build factories mirror the four constructors and call
 * onFinishInflate themselves, because no inflater does it for views created in code.
 */
package com.zennotec.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignView_
    extends SignView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the single notification, so a second onFinishInflate does not rerun afterView and
     * replace the bitmap holding a drawing.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SignView_(Context context) {
        super(context);
        init_();
    }

    public SignView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SignView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public SignView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static SignView build(Context context) {
        SignView_ instance = new SignView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Notifies before super.onFinishInflate, so afterView has created the bitmap by the
            // time the parent's handling runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only for the registration on the next line, then restores
        // the one that was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Ids are looked up inside this view group itself.
        return findViewById(id);
    }

    public static SignView build(Context context, AttributeSet attrs) {
        SignView_ instance = new SignView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SignView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SignView_ instance = new SignView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static SignView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SignView_ instance = new SignView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The only step taken when notified: it sets up the canvas, bitmap and paint.
        afterView();
    }

}
