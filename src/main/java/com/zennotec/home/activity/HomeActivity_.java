/*
 * Wires the home screen to the base HomeActivity. onCreate does the setup in a fixed order. First
 * come the listener, the three beans and both receivers. Then the base onCreate runs, and then
 * activity_home is set. Setting the layout notifies onViewChanged, which runs afterViews. The
 * authorization broadcast goes to authorizationBroadcast. Socket broadcasts and connectivity
 * changes both go to socketBroadcast. Both receivers stay registered until onDestroy.
 */
package com.zennotec.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.basic.voice.VoiceWords_;
import com.zennotec.home.certify.JDCertify_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Launcher screen. Injects the singleton beans (created here on the main thread, so their
 * Handlers bind to the main looper), registers both receivers for the activity's life and runs
 * afterViews once activity_home is set.
 */
public final class HomeActivity_
    extends HomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * One receiver per action group; each is held in a final field so onDestroy can unregister the
     * exact object.
     */
    private final BroadcastReceiver authorizationBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity_.this.authorizationBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity_.this.socketBroadcast(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ registers, so onViewChanged is attached
        // to it. The previous notifier returns after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans are set and both receivers are live when the
        // base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies after the layout is set, so afterViews runs with
        // activity_home in place.
        setContentView(R.layout.activity_home);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // JDCertify_ creates its shared instance once, with the application context, on the first
        // call. Calls after that return the same object.
        this.jdCertify = JDCertify_.getInstance_(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        this.voiceWords = VoiceWords_.getInstance_(this);
        this.intentFilter1_.addAction("com.zennotec.authorization");
        this.registerReceiver(authorizationBroadcastReceiver_, intentFilter1_);
        this.intentFilter2_.addAction("socket.broad.cast");
        // Connectivity changes share a receiver with socket broadcasts, so socketBroadcast must
        // tell the two apart by the intent's action.
        this.intentFilter2_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(socketBroadcastReceiver_, intentFilter2_);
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
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No fields are bound here; afterViews looks up any views it needs.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered before super.onDestroy, matching the two registrations
        // in init_. Removing either line would keep the activity referenced after it is destroyed.
        this.unregisterReceiver(authorizationBroadcastReceiver_);
        this.unregisterReceiver(socketBroadcastReceiver_);
        super.onDestroy();
    }

}
