/*
 * Sets up the connection-progress activity in the order its parent needs: socket bean and two
 * receivers in init_, then the layout, then view binding, then afterViews. The parent's
 * socketBroadcast and conferenceState handle "socket.broad.cast" and
 * "com.zennotec.net.state.broadcast". The parent's five view fields stay null until onViewChanged
 * binds them from activity_connect_state.
 */
package com.zennotec.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Connection progress screen: binds its views, registers the socket and net-state receivers and
 * posts connecting() under the id "connecting" 100 ms later, so each tick schedules the next one
 * instead of recursing and conferenceState can cancel it.
 */
public final class ConnectStateActivity_
    extends ConnectStateActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectStateActivity_.this.socketBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver conferenceStateReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectStateActivity_.this.conferenceState(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ registers this activity as listener;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and receiver registration happen before super.onCreate, so the parent's
        // onCreate code can already use mSocketIo.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_connect_state);
    }

    private void init_(Bundle savedInstanceState) {
        // Listening through onViewChangedNotifier_ is what later turns setContentView into a call
        // to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        this.intentFilter1_.addAction("socket.broad.cast");
        this.registerReceiver(socketBroadcastReceiver_, intentFilter1_);
        // Only broadcasts carrying exactly this action reach conferenceState; the socket receiver
        // hears only "socket.broad.cast".
        this.intentFilter2_.addAction("com.zennotec.net.state.broadcast");
        this.registerReceiver(conferenceStateReceiver_, intentFilter2_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after inflating, so swapping the layout rebinds every view field
        // and reruns afterViews.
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
        // Unchecked cast: a mismatched view type fails at the caller's assignment.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding comes before afterViews so it can use these fields; an id missing from the
        // layout leaves its field null.
        this.picLay = ((LinearLayout) hasViews.internalFindViewById(R.id.pic_lay));
        this.netWrongAh = ((TextView) hasViews.internalFindViewById(R.id.net_wrong_ah));
        this.netWrongAjmc = ((TextView) hasViews.internalFindViewById(R.id.net_wrong_ajmc));
        this.netState = ((TextView) hasViews.internalFindViewById(R.id.net_state));
        this.pic4 = ((ImageView) hasViews.internalFindViewById(R.id.pic4));
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Both receivers come off before super.onDestroy, matching the two registered in init_.
        this.unregisterReceiver(socketBroadcastReceiver_);
        this.unregisterReceiver(conferenceStateReceiver_);
        super.onDestroy();
    }

    @Override
    protected void connecting() {
        // Every pending run shares the id "connecting"; a second call within 100 ms queues a
        // second run rather than replacing the first.
        UiThreadExecutor.runTask("connecting", new Runnable() {


            @Override
            public void run() {
                ConnectStateActivity_.super.connecting();
            }

        }
        , 100L);
    }

}
