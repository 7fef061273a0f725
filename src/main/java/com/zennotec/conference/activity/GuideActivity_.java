/*
 * Prepares the intro pager activity: init_ injects the socket bean and the adapter bean and starts
 * listening for "socket.broad.cast" before the parent's onCreate. Setting fragment_guide then
 * triggers view binding and afterViews. guidePager is null until onViewChanged binds it, so
 * afterViews is the earliest point where the parent can use it together with mGuideAdapter.
 */
package com.zennotec.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.conference.adapter.GuideAdapter_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Intro pager screen: binds guidePager, injects the socket and the pager adapter, and registers
 * the socket receiver.
 */
public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            GuideActivity_.this.socketBroadcast(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ runs, then the previous one is
        // restored for whatever created this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.fragment_guide);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        // The adapter comes from its own getInstance_ factory with this activity as context, ready
        // before the parent's onCreate.
        this.mGuideAdapter = GuideAdapter_.getInstance_(this);
        this.intentFilter1_.addAction("socket.broad.cast");
        // Registering here pairs with the single unregisterReceiver in onDestroy.
        this.registerReceiver(socketBroadcastReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the layout is set, so onViewChanged can find guidePager.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type shows up as a ClassCastException at the caller's
        // assignment.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout lacking R.id.guidePager leaves the field null when afterViews runs.
        this.guidePager = ((ViewPager) hasViews.internalFindViewById(R.id.guidePager));
        afterViews();
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before super.onDestroy so no socket broadcast reaches a
        // destroyed activity.
        this.unregisterReceiver(socketBroadcastReceiver_);
        super.onDestroy();
    }

}
