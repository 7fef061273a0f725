/*
 * Attaches SignActivity's socket, receivers and view callback around onCreate. onCreate makes
 * onViewChangedNotifier_ current while init_ registers this activity as a listener, then restores
 * the previous notifier after super.onCreate and sets the layout. onViewChanged binds no widgets
 * and only calls afterViews. onDestroy unregisters the two receivers before the superclass tears
 * down.
 */
package com.zennotec.note.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Record/signature screen: injects the socket, registers the socket and connectivity receivers
 * and runs afterViews once activity_sign is set.
 */
public final class SignActivity_
    extends SignActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Held in a final field so the instance unregistered in onDestroy is the one registered in
     * init_; each broadcast goes to socketBroadcast.
     */
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SignActivity_.this.socketBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver netConnectStateReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SignActivity_.this.netConnectState(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; listeners are still reached because the override
        // fires onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_sign);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        this.intentFilter1_.addAction("socket.broad.cast");
        this.registerReceiver(socketBroadcastReceiver_, intentFilter1_);
        this.intentFilter2_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(netConnectStateReceiver_, intentFilter2_);
    }

    /**
     * All three overloads notify, so any later setContentView call runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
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
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once for each setContentView call, not once for each activity.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Matches the two registerReceiver calls in init_; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(socketBroadcastReceiver_);
        this.unregisterReceiver(netConnectStateReceiver_);
        super.onDestroy();
    }

}
