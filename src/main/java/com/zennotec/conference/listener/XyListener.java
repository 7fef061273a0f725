/*
 * Forwards some of the video SDK's call events to the Handler given at construction, as Message
 * codes for call failure, call state, video source changes and network level. Failure and network
 * level carry their int in arg1, and source changes carry the list in obj. Only call state is
 * moved onto the Android main thread through RxJava before its message is sent. Every other SDK
 * event is received and ignored.
 */
package com.zennotec.conference.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ainemo.sdk.model.AICaptionInfo;
import com.ainemo.sdk.model.AIParam;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.RosterWrapper;
import com.ainemo.sdk.otf.VideoInfo;
import com.zennotec.basic.Constants;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class XyListener implements NemoSDKListener {
    private Context mC;
    private Handler mHandler;

    public XyListener(Context c, Handler handler){
        mC=c;
        mHandler=handler;
    }
    @Override
    public void onCallFailed(int i) {
        Message message = Message.obtain();
        message.what = Constants.CALL_FAILED;
        message.arg1 = i;
        mHandler.sendMessage(message);
    }

    @Override
    public void onCallStateChange(final CallState state, String message) {
        // Observable.just emits the one state; subscribeOn(io) moves that emission off the SDK's
        // thread, and observeOn(mainThread) runs accept on the main thread. Because of this extra
        // hop, a state message can reach the handler after messages that the other callbacks sent
        // directly in the meantime. The message text argument is not used.
        Observable.just(state).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CallState>() {
            @Override
            public void accept(CallState state) throws Exception {
                // Only three states produce a message, and any other value falls to default and is
                // dropped. CONNECTED is reported with the VIDEO_DATA_SOURCE_CONNECED code rather
                // than a call-state code.
                switch (state) {
                    case CONNECTING:
                        Message message = Message.obtain();
                        message.what = Constants.CALL_STATE_CHANGE_CONNECTTING;
                        mHandler.sendMessage(message);
                        break;
                    case CONNECTED:
                        Message message_connected = Message.obtain();
                        message_connected.what = Constants.VIDEO_DATA_SOURCE_CONNECED;
                        mHandler.sendMessage(message_connected);
                        break;
                    case DISCONNECTED:
                        Message message_disconnect = Message.obtain();
                        message_disconnect.what = Constants.CALL_STATE_CHANGE_DISCONNECTED;
                        mHandler.sendMessage(message_disconnect);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onVideoDataSourceChange(List<VideoInfo> videoInfos) {
        Message message = Message.obtain();
        message.what = Constants.VIDEO_DATA_SOURCE_CHANGE;
        // The SDK's own list object goes into obj, and this code makes no copy of it.
        message.obj = videoInfos;
        mHandler.sendMessage(message);
    }

    /**
     * This and the other empty overrides below leave their events unreported, so the handler never
     * hears of kick-outs, roster or content changes, incoming calls and the like.
     */
    @Override
    public void onKickOut(int i, int i2) {

    }

    @Override
    public void onRosterChange(RosterWrapper rosterWrapper) {

    }

    @Override
    public void onContentStateChanged(ContentState contentState) {

    }

    @Override
    public void onNewContentReceive(Bitmap bitmap) {

    }

    @Override
    public void onCallReceive(String s, String s1, int i) {

    }

    @Override
    public void onIMNotification(int i, String s, String s1) {

    }

    @Override
    public void onVideoStatusChange(int i) {

    }

    @Override
    public void onRecordStatusNotification(int i, boolean b, String s) {

    }

    @Override
    public void onConfMgmtStateChanged(int i, String s, boolean b) {

    }

    @Override
    public void onNetworkIndicatorLevel(int i) {
        Message message = Message.obtain();
        message.what = Constants.NETWORK_INDICATOR_LEVEL;
        message.arg1 = i;
        mHandler.sendMessage(message);
    }

    @Override
    public void onDualStreamStateChange(int i, NemoDualState nemoDualState, int i1, String s) {

    }

    @Override
    public void onAiFace(AIParam aiParam, boolean b) {

    }

    @Override
    public void onAiCaption(AICaptionInfo aiCaptionInfo) {

    }

    @Override
    public void onWhiteboardStateChanged(String s) {

    }

}
