/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ainemo.module.call.data.NewStatisticsInfo;

import java.util.ArrayList;

/**
 * 呼叫入口（单例）。登录和呼叫的结果都 post 到主线程上回调：
 * makeCall 后马上 CONNECTING，CONNECT_DELAY 后 CONNECTED，再过 SOURCES_DELAY 报一次视频源列表；
 * hangup 时若有呼叫则 DISCONNECTED。替身没有别的与会者，视频源列表是空的；本地画面用 getLocalVideoStreamID。
 */
public class NemoSDK {
    /** 未 init 时登录失败的错误码 */
    private static final int ERROR_NOT_INITIALIZED = 1;
    /** 未登录时呼叫失败的错误码 */
    private static final int ERROR_NOT_LOGGED_IN = 2;
    private static final long CONNECT_DELAY = 1000;
    private static final long SOURCES_DELAY = 200;
    private static final String LOCAL_VIDEO_STREAM_ID = "LocalPreviewID";
    /** 登录回调和呼叫过程的 post 各用一个标记，以便分别取消 */
    private static final Object LOGIN_TOKEN = new Object();
    private static final Object CALL_TOKEN = new Object();

    private static NemoSDK instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    private Settings settings;
    private boolean loggedIn;
    private NemoSDKListener listener;
    private AudioDataListener audioDataListener;
    /** makeCall 之后、hangup 之前为 true */
    private boolean calling;
    private NemoSDKListener.CallState callState = NemoSDKListener.CallState.DISCONNECTED;
    private int cameraId;
    private boolean micMuted;
    private LayoutBuilder layoutBuilder;
    private boolean portraitLandscape;
    private boolean micDataByAEReadyEnabled;

    public static synchronized NemoSDK getInstance() {
        if (instance == null) {
            instance = new NemoSDK();
        }
        return instance;
    }

    public void init(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
        cameraId = settings.defaultCameraId;
    }

    public void loginExternalAccount(String displayName, String externalUserId, final ConnectNemoCallback callback) {
        final boolean initialized = context != null;
        post(LOGIN_TOKEN, 0, new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onFailed(ERROR_NOT_INITIALIZED);
                    return;
                }
                loggedIn = true;
                callback.onSuccess(new LoginResponseData(), false);
            }
        });
    }

    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public void makeCall(String number, String password) {
        if (!loggedIn) {
            post(CALL_TOKEN, 0, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCallFailed(ERROR_NOT_LOGGED_IN);
                    }
                }
            });
            return;
        }
        calling = true;
        postCallState(CALL_TOKEN, 0, NemoSDKListener.CallState.CONNECTING, "");
        postCallState(CALL_TOKEN, CONNECT_DELAY, NemoSDKListener.CallState.CONNECTED, "");
        post(CALL_TOKEN, CONNECT_DELAY + SOURCES_DELAY, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoDataSourceChange(new ArrayList<VideoInfo>());
                }
            }
        });
    }

    public void hangup() {
        if (!calling) {
            return;
        }
        calling = false;
        handler.removeCallbacksAndMessages(CALL_TOKEN);
        // 不带标记，之后的 logout/makeCall 不会把它取消
        postCallState(null, 0, NemoSDKListener.CallState.DISCONNECTED, "hangup");
    }

    public void logout() {
        handler.removeCallbacksAndMessages(LOGIN_TOKEN);
        handler.removeCallbacksAndMessages(CALL_TOKEN);
        loggedIn = false;
        calling = false;
        callState = NemoSDKListener.CallState.DISCONNECTED;
    }

    public void shutdown() {
        handler.removeCallbacksAndMessages(null);
        context = null;
        settings = null;
        loggedIn = false;
        listener = null;
        audioDataListener = null;
        calling = false;
        callState = NemoSDKListener.CallState.DISCONNECTED;
        cameraId = 0;
        micMuted = false;
        layoutBuilder = null;
        portraitLandscape = false;
        micDataByAEReadyEnabled = false;
    }

    public void switchCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * @param mute true 为静音
     */
    public void enableMic(boolean mute, boolean force) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setLayoutBuilder(LayoutBuilder layoutBuilder) {
        this.layoutBuilder = layoutBuilder;
    }

    public void setPortraitLandscape(boolean portraitLandscape) {
        this.portraitLandscape = portraitLandscape;
    }

    public void setMicDataByAEReadyEnabled(boolean enabled) {
        micDataByAEReadyEnabled = enabled;
    }

    /**
     * 只记下监听：没有麦克风，不会有数据回调。
     */
    public void setAudioDataListener(AudioDataListener audioDataListener) {
        this.audioDataListener = audioDataListener;
    }

    public String getLocalVideoStreamID() {
        return LOCAL_VIDEO_STREAM_ID;
    }

    /**
     * 通话中返回统计（没有媒体流，各项为空），否则返回 null。
     */
    public NewStatisticsInfo getStatisticsInfo() {
        if (calling && callState == NemoSDKListener.CallState.CONNECTED) {
            return new NewStatisticsInfo();
        }
        return null;
    }

    private void postCallState(Object token, long delay, final NemoSDKListener.CallState state, final String reason) {
        post(token, delay, new Runnable() {
            @Override
            public void run() {
                callState = state;
                if (listener != null) {
                    listener.onCallStateChange(state, reason);
                }
            }
        });
    }

    private void post(Object token, long delay, Runnable r) {
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
    }
}
