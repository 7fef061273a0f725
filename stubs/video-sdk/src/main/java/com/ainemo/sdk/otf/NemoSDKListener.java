/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

import android.graphics.Bitmap;

import com.ainemo.sdk.model.AICaptionInfo;
import com.ainemo.sdk.model.AIParam;

import java.util.List;

/**
 * 呼叫事件的监听，由 NemoSDK.setNemoSDKListener 接收。NemoSDK 在主线程上回调。
 */
public interface NemoSDKListener {

    enum CallState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    enum ContentState {
    }

    enum NemoDualState {
    }

    void onCallFailed(int errorCode);

    void onCallStateChange(CallState state, String reason);

    void onVideoDataSourceChange(List<VideoInfo> videoInfos);

    void onKickOut(int code, int reason);

    void onRosterChange(RosterWrapper rosterWrapper);

    void onContentStateChanged(ContentState contentState);

    void onNewContentReceive(Bitmap bitmap);

    void onCallReceive(String name, String number, int callIndex);

    void onIMNotification(int callIndex, String type, String values);

    void onVideoStatusChange(int videoStatus);

    void onRecordStatusNotification(int callIndex, boolean isStart, String displayName);

    void onConfMgmtStateChanged(int callIndex, String operation, boolean isMuteIsDisabled);

    void onNetworkIndicatorLevel(int level);

    void onDualStreamStateChange(int callIndex, NemoDualState state, int reason, String additionalInfo);

    void onAiFace(AIParam aiParam, boolean isLocalFace);

    void onAiCaption(AICaptionInfo aiCaptionInfo);

    void onWhiteboardStateChanged(String message);
}
