/*
 * Wires MeetActivity's dependencies, receivers and views in a fixed order. onCreate makes
 * onViewChangedNotifier_ current, runs init_ and then super.onCreate, and restores the previous
 * notifier before setting the layout. Each setContentView overload fires the notifier, so its
 * listeners, this activity among them, run onViewChanged once the layout exists. onDestroy
 * unregisters exactly the three receivers that init_ registered.
 */
package com.zennotec.meet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.library.android.widget.view.list.PullListView;
import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.meet.adapter.MeetAdapter_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Meeting list screen: binds meetList and the logout click, injects the adapter and the socket,
 * and registers the authorization, socket and connectivity receivers.
 */
public final class MeetActivity_
    extends MeetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Held in a final field so that onDestroy unregisters the same instance init_ registered; each
     * com.zennotec.authorization broadcast is passed on to authorizationBroadcast.
     */
    private final BroadcastReceiver authorizationBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MeetActivity_.this.authorizationBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Passes each socket.broad.cast broadcast on to socketBroadcast.
     */
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MeetActivity_.this.socketBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    /**
     * Receives the platform connectivity-change broadcast and hands it to netConnectState.
     */
    private final BroadcastReceiver netConnectStateReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MeetActivity_.this.netConnectState(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored, yet the listeners are still reached, because
        // the setContentView override fires onViewChangedNotifier_ directly rather than the
        // current notifier.
        setContentView(R.layout.activity_meet);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Made while this activity's notifier is current: the adapter registers on it and only
        // its onViewChanged runs MeetAdapter.init(), which creates the list.
        this.mMeetAdapter = MeetAdapter_.getInstance_(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        this.intentFilter1_.addAction("com.zennotec.authorization");
        // Receivers registered on the activity context must be unregistered before it dies; each
        // one here pairs with one unregisterReceiver call in onDestroy.
        this.registerReceiver(authorizationBroadcastReceiver_, intentFilter1_);
        this.intentFilter2_.addAction("socket.broad.cast");
        this.registerReceiver(socketBroadcastReceiver_, intentFilter2_);
        this.intentFilter3_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(netConnectStateReceiver_, intentFilter3_);
    }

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
        // The cast is unchecked, so a view of the wrong type surfaces as a ClassCastException at
        // the caller's cast, such as the PullListView cast below.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.meetList = ((PullListView) hasViews.internalFindViewById(R.id.meetList));
        View view_logout = hasViews.internalFindViewById(R.id.logout);
        // A layout without a logout view leaves logout unbound instead of failing.
        if (view_logout != null) {
            view_logout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetActivity_.this.clickLogOut();
                }

            }
            );
        }
        // Called last, so meetList is already assigned by the time afterViews runs.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before super.onDestroy. Android throws IllegalArgumentException for
        // a receiver that is not registered, so these calls must stay matched with init_.
        this.unregisterReceiver(authorizationBroadcastReceiver_);
        this.unregisterReceiver(socketBroadcastReceiver_);
        this.unregisterReceiver(netConnectStateReceiver_);
        super.onDestroy();
    }

}
