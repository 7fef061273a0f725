/*
 * Wires the mobile-data warning screen to the base WifiRemind. onCreate sets things up in order:
 * the listener and socket before super.onCreate, then the activity_wifi_remind layout. Setting the
 * layout triggers onViewChanged, which finds the ignore text and the connect button and routes
 * their clicks to clickIgnoreStep and clickConnectWifi. Socket broadcasts reach socketBroadcast
 * from init_ until onDestroy. No afterViews call is made here, so all screen setup beyond click
 * wiring comes from the base class's own lifecycle methods.
 */
package com.zennotec.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Mobile-data warning: binds both buttons and their clicks, injects the socket and registers the
 * socket receiver. onActivityResult stays the base class's own.
 */
public final class WifiRemind_
    extends WifiRemind
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * A single instance per activity, held so that onDestroy can unregister the same object it
     * registered.
     */
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            WifiRemind_.this.socketBroadcast(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that init_ registers onViewChanged on it. The old
        // notifier is restored once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mSocketIo is already set and the receiver is already
        // registered when the base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier restore; the overridden setContentView then fires onViewChanged
        // exactly once for this call.
        setContentView(R.layout.activity_wifi_remind);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        this.intentFilter1_.addAction("socket.broad.cast");
        this.registerReceiver(socketBroadcastReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so setting content again rebinds both views and attaches fresh
        // click listeners.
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
        // Unchecked cast. A wrong type shows up as ClassCastException where the result is
        // assigned, for example in the Button cast below.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ignore control is only cast to TextView, so the layout may use a TextView or any
        // subclass of it, such as a Button.
        this.mIgnoreStep = ((TextView) hasViews.internalFindViewById(R.id.ignore_step));
        this.mConnectWifi = ((Button) hasViews.internalFindViewById(R.id.connect_wifi));
        // If the layout lacks ignore_step the field stays null and no click is wired; the null
        // checks stop a NullPointerException here.
        if (this.mIgnoreStep != null) {
            this.mIgnoreStep.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WifiRemind_.this.clickIgnoreStep();
                }

            }
            );
        }
        // Same guard for connect_wifi: with no such view, clickConnectWifi is never reachable from
        // the screen.
        if (this.mConnectWifi != null) {
            this.mConnectWifi.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WifiRemind_.this.clickConnectWifi();
                }

            }
            );
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init_ and runs before the base teardown. Calling it for
        // an unregistered receiver throws IllegalArgumentException.
        this.unregisterReceiver(socketBroadcastReceiver_);
        super.onDestroy();
    }

}
