/*
 * Gives LoadLayout the AndroidAnnotations view hooks. Each constructor runs init_, and the static
 * build methods construct an instance and call onFinishInflate themselves, so the one-time
 * notification runs even without XML inflation.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadLayout_
        extends LoadLayout
        implements HasViews {

    /**
     * Guards the notification so it fires only on the first onFinishInflate, whether that call
     * comes from build or from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoadLayout_(Context context) {
        super(context);
        init_();
    }

    public LoadLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LoadLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public LoadLayout_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static LoadLayout build(Context context) {
        LoadLayout_ instance = new LoadLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier and at once restores the previous one. Nothing registers
        // in between, so onViewChangedNotifier_ gets no listeners from this class.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so the caller's expected type is not verified here and a
        // wrong type fails only where the result is used.
        return (T) findViewById(id);
    }

    public static LoadLayout build(Context context, AttributeSet attrs) {
        LoadLayout_ instance = new LoadLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        LoadLayout_ instance = new LoadLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadLayout build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LoadLayout_ instance = new LoadLayout_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

}
