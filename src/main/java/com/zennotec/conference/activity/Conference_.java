/*
 * Wraps the hearing activity so beans and receivers exist before the parent's onCreate code and
 * afterViews runs once the layout is set. Control goes onCreate, init_, super.onCreate,
 * setContentView, the notifier, onViewChanged, afterViews. Each receiver only forwards its intent
 * to the matching handler in the parent, and onDestroy unregisters the three receivers that init_
 * registered. Overridden UI methods do not run inline: the call returns at once and the parent
 * body runs later on the main thread.
 */
package com.zennotec.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.basic.voice.VoiceWords_;
import com.zennotec.conference.model.SignData_;
import com.zennotec.conference.model.SocketBaseData_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hearing screen: injects the beans, registers the authorization, socket and connectivity
 * receivers, dispatches the four annotated activity results and posts the @UiThread methods to
 * the main thread with their delays.
 */
public final class Conference_
    extends Conference
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; setContentView fires it so
     * afterViews sees the inflated layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Registered at runtime in init_, so it hears broadcasts only between onCreate and onDestroy.
     */
    private final BroadcastReceiver authorizationBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Conference_.this.authorizationBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Conference_.this.socketBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver netConnectStateReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Conference_.this.netConnectState(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ registers listeners, then the prior
        // one is restored so later registrations elsewhere don't attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mSocketIo, signData, voiceWords and socketData are
        // already set when the parent's onCreate code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, yet onViewChanged still fires because
        // this activity registered with onViewChangedNotifier_ itself.
        setContentView(R.layout.activity_conference);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mSocketIo = SocketIo_.getInstance_(this);
        this.signData = SignData_.getInstance_(this);
        this.voiceWords = VoiceWords_.getInstance_(this);
        // SocketBaseData.init takes the logged-in zjhm as fromAccount, so this runs per screen.
        this.socketData = SocketBaseData_.getInstance_(this);
        // Each filter holds one action; only a broadcast with that exact action string reaches its
        // receiver, on the main thread.
        this.intentFilter1_.addAction("com.zennotec.authorization");
        this.registerReceiver(authorizationBroadcastReceiver_, intentFilter1_);
        this.intentFilter2_.addAction("socket.broad.cast");
        this.registerReceiver(socketBroadcastReceiver_, intentFilter2_);
        // The platform's connectivity broadcast, delivered to this receiver while it is
        // registered.
        this.intentFilter3_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(netConnectStateReceiver_, intentFilter3_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the layout again reruns onViewChanged and
        // afterViews.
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
        // Unchecked: a wrong view type surfaces as a ClassCastException where the caller assigns
        // the result, not here.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregistering one that was never registered throws IllegalArgumentException, so this set
        // has to match init_ exactly.
        this.unregisterReceiver(authorizationBroadcastReceiver_);
        this.unregisterReceiver(socketBroadcastReceiver_);
        this.unregisterReceiver(netConnectStateReceiver_);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first; request codes other than these four go nowhere else.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  4097 :
                // ENTRY_CONFERENCE_WAIT_REQUEST_CODE
                Conference_.this.entryConferenceWaitResult(data, resultCode);
                break;
            case  4100 :
                // VIDEO_SCREEN_CLOSE_REQUEST_CODE
                Conference_.this.videoScreenCloseResult(data, resultCode);
                break;
            case  4098 :
                // NETWORK_REMIND_STATE_REQUEST_CODE
                Conference_.this.networkRemindResult(data, resultCode);
                break;
            case  4099 :
                // WIFI_REMIND_STATE_REQUEST_CODE
                Conference_.this.wifiRemindResult(data, resultCode);
                break;
        }
    }

    @Override
    protected void delayDrawView() {
        // The empty id gives no handle to cancel by; the parent body runs 1 s after the call on
        // the main thread, whichever thread called.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Conference_.super.delayDrawView();
            }

        }
        , 1000L);
    }

    @Override
    protected void showDiscipline() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Conference_.super.showDiscipline();
            }

        }
        , 1000L);
    }

    @Override
    protected void showCloseCourt(final Long caseCostTime, final long actualStartTime) {
        // The final parameters let the runnable capture them; their values at call time are used 1
        // s later.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Conference_.super.showCloseCourt(caseCostTime, actualStartTime);
            }

        }
        , 1000L);
    }

    @Override
    public void words(final String words) {
        // A 0 ms delay still posts rather than running inline, so words called from a background
        // thread touches views only on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Conference_.super.words(words);
            }

        }
        , 0L);
    }

    @Override
    public void disConnect() {
        // With 2000 ms of delay, code after a disConnect() call runs before the parent's
        // disConnect body does.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Conference_.super.disConnect();
            }

        }
        , 2000L);
    }

}
