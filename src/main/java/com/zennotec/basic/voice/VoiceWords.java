/*
 * Streams microphone audio to a speech-recognition WebSocket and hands recognized text to a
 * VoiceListener. inject posts the model to a check endpoint: an "active" true reply enables
 * recognition, and a false reply makes the handler post to an activation endpoint. transform runs
 * on a delayed background thread and opens at most one socket. On open it sends a begin header and
 * parameters, and record installs an SDK audio listener that forwards frames once the server
 * confirms the session. stopRecording sends an end message, and onClose counts reconnect attempts
 * and cancels both background tasks.
 */
package com.zennotec.basic.voice;

import android.os.Handler;
import android.os.Message;

import com.ainemo.sdk.otf.AudioDataListener;
import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.loopj.android.http.RequestHandle;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.conference.activity.Conference;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.api.BackgroundExecutor;
import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 语音识别
 */
@EBean(scope = EBean.Scope.Singleton)
public class VoiceWords {
    String TAG = VoiceWords.class.getSimpleName();
    @Bean
    protected VoiceAiModel voiceModel;
    private List<String> hotWords;
    /**
     * Monitor shared by the socket callbacks, the audio callback and stopRecording, so that
     * connectState changes and the sends on the socket do not interleave.
     */
    private Object lockObject;
    /**
     * Current recognition socket. transform builds a new one only when this is null or closed.
     */
    private WebSocketClient mSocketClient;
    /**
     * Set only when the server replies code 2100 with msg "success". Cleared by any other
     * non-multiple-of-ten code, by onClose and by onError. Audio frames are dropped while it is
     * false.
     */
    private boolean connectState;
    /**
     * 语音引擎地址
     */
    private static final String app_voice = ZennotecPropertiesUtils.getProperty("app.voice");


    /**
     * Holds only the most recently started HTTP request (check, activation or hot words), since
     * each post overwrites it. onFinish clears it, and stopRecording cancels it if it is still
     * running.
     */
    private RequestHandle mRequestHandle;

    /**
     * 语音开始握手命令
     */
    private static final int DISTINGUISH_BEGIN = 1100;
    /**
     * 语音结束命令
     */
    private static final int DISTINGUISH_END = 1200;

    /**
     * 语音数据传输
     */
    private static final int VOICE_DATA = 1300;

    /**
     * Endpoint that inject posts the model to, to learn whether recognition is active.
     */
    private static final String VOICE_CHECK = ZennotecPropertiesUtils.getProperty("app.voice.check");
    /**
     * Endpoint the handler posts to after the check reports active as false.
     */
    private static final String VOICE_ACTIVE = ZennotecPropertiesUtils.getProperty("app.voice.active");
    private static final String APP_VOICE_HOT_WORD = ZennotecPropertiesUtils.getProperty("app.voice.hotwords");
    /**
     * Sent unchanged as the asrmode field of the begin parameters.
     */
    private static final int ASRMODE = 30;

    /**
     * Task id for record, so stopTransformThread can cancel it by id.
     */
    private static final String VOICE_COLLECTION_THREAD = "voice.collection.thread";

    /**
     * Task id for transform. Tasks sharing an id run one after another on the background executor.
     */
    private static final String VOICE_TRANSFORM_THREAD = "voice.transform.thread";

    /**
     * Set by record and cleared by stopRecording. When a confirmed socket is still open and this
     * is false, transform starts a new session on that same socket.
     */
    boolean isRecording = false;
    /**
     * Only reported in the begin parameters. Frames are forwarded at whatever rate the SDK
     * delivers them.
     */
    int sampleRateInHz = 16000;

    /**
     * 可用
     */
    private boolean isActive = false;

    private VoiceListener listener;

    /**
     * transform stops only once reConnectCount exceeds this. With 10, attempts still run at a
     * count of 10 and stop at 11.
     */
    public static final int MAX_COUNT = 10;
    /**
     * Incremented on every close. It is reset to 0 by a recognition reply with status_code 0 and
     * by stopRecording. It is volatile because socket callbacks write it and background tasks read
     * it.
     */
    public static volatile int reConnectCount = 0;

    public VoiceWords() {
        hotWords = new ArrayList<>();
        lockObject = new Object();
    }

    /**
     * Serializes voiceModel to JSON and posts it asynchronously. Only the reply sets isActive, so
     * transform returns early until this has succeeded.
     */
    public void inject() {
        try {
            String joStr = JSONObject.toJSONString(voiceModel);
            ByteArrayEntity entity = new ByteArrayEntity(joStr.getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            mRequestHandle = AsyncHttpHelper.post(YhyApplication.getBasicApplication(), VOICE_CHECK, entity, new AsyncHttpResponseJsonHandler() {

                @Override
                public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson, Throwable throwable) {
                    isActive = false;
                }

                @Override
                public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                    // A reply without the "active" key counts as inactive.
                    if (!responseJson.containsKey("active")) {
                        isActive = false;
                        return;
                    }
                    if (responseJson.getBoolean("active")) {
                        isActive = true;
                    } else {
                        // An explicit false leaves isActive unchanged and sends message 0, which
                        // makes the handler post the activation request.
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Clearing the handle here lets stopRecording skip cancelling a request that
                    // has already finished.
                    mRequestHandle = null;
                }
            });
        } catch (Exception e) {
            isActive = false;
            LogUtils.getInstance().recordErr(e);
        }
    }

    /**
     * Runs one second after the call. Checks in order: a personCount of 0, the reconnect limit,
     * then isActive. Any of these ends the call with no socket work.
     */
    @Background(delay = 1000, id = VOICE_TRANSFORM_THREAD)
    public void transform() {
        LogUtils.getInstance().write(TAG, "开始语音识别:" + reConnectCount);
        if (Conference.personCount == 0) {
            LogUtils.getInstance().write(TAG, "当前会议只有一个人，不识别");
            return;

        } else if (reConnectCount > MAX_COUNT) {
            LogUtils.getInstance().write(TAG, "语音识别已经达到最大重连次数：" + MAX_COUNT);
            return;
        }

        if (!isActive) {
            return;
        }
        // One socket at a time: while it is handshaking or open no second one is made. A socket
        // still confirmed after stopRecording starts again with a new begin handshake.
        if (mSocketClient != null && !mSocketClient.isClosed()) {
            // Example: after stopRecording, connectState is still true and isRecording is false.
            // The next transform then resends the begin header and parameters and calls record
            // again, without reconnecting.
            if (connectState && !isRecording) {
                try {
                    mSocketClient.send(generateHeader(DISTINGUISH_BEGIN));
                    mSocketClient.send(generateDistinguishBeginData());
                } catch (Exception e) {
                    LogUtils.getInstance().recordErr(e);
                }
                record();
            }
            // A socket that is still handshaking, or that is recording, is left alone.
            return;
        }

        try {
            // Draft_17 selects the RFC 6455 handshake of Java-WebSocket. The URI comes from the
            // app.voice property.
            mSocketClient = new WebSocketClient(new URI(app_voice), new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    try {
                        // The type 1100 header goes before the parameter JSON. record starts at
                        // once, but its frames are held back until the server's 2100 reply sets
                        // connectState.
                        mSocketClient.send(generateHeader(DISTINGUISH_BEGIN));
                        mSocketClient.send(generateDistinguishBeginData());
                    } catch (Exception e) {
                        LogUtils.getInstance().recordErr(e);
                    }
                    record();
                }

                @Override
                public void onMessage(String message) {
                    synchronized (lockObject) {
                        JSONObject jo = JSONObject.parseObject(message);
                        // A 2100 reply without msg "success" changes nothing.
                        if (jo.containsKey("code") && (jo.getIntValue("code") == 2100)) {
                            if (jo.containsKey("msg") && jo.getString("msg").equals("success")) {
                                LogUtils.getInstance().write(TAG, "服务正常，准备识别");
                                LogUtils.getInstance().write(TAG, "语音识别中...");
                                connectState = true;
                            }

                        } else if (!jo.containsKey("code")) {
                            LogUtils.getInstance().write(TAG, "语音识别异常:" + message);

                        } else if (jo.getIntValue("code") % 10 == 0) {//识别语音
                            if (jo.containsKey("status_code") && jo.getIntValue("status_code") == 0) {
                                //连接成功
                                reConnectCount = 0;
                                if (jo.containsKey("text") && listener != null) {
                                    listener.words(jo.getString("text"));
                                }
                            }
                        } else {
                            // Other codes stop frame forwarding but keep the socket open. A later
                            // transform then sees an open, unconfirmed socket and does nothing.
                            connectState = false;
                            LogUtils.getInstance().write(TAG, "语音识别异常:" + message);
                        }
                    }

                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Counts every close, whether the local or the remote side closed it.
                    ++reConnectCount;
                    // Cancels pending and running record and transform tasks, interrupting them.
                    stopTransformThread();
                    synchronized (lockObject) {
                        connectState = false;
                        if (listener != null) {
                            // The listener runs on the socket thread while lockObject is held.
                            listener.disConnect();
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    synchronized (lockObject) {
                        // onError only clears the flag. Counting and notifying the listener happen
                        // in onClose.
                        connectState = false;
                    }
                }
            };
            mSocketClient.connect();
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    @Background(id = VOICE_COLLECTION_THREAD)
    public void record() {
        isRecording = true;

        NemoSDK.getInstance().setAudioDataListener(new AudioDataListener() {
            @Override
            public void onMicDataByAEReady(byte[] bytes, int size, int sampleRate, int channels, int bitsPerSample, int timestamp) {
                synchronized (lockObject) {
                    try {
                        if (isRecording && connectState && mSocketClient != null) {
                            mSocketClient.send(generateHeader(VOICE_DATA));
                            mSocketClient.send(bytes);
                        }
                    } catch (Exception e) {
                        LogUtils.getInstance().recordErr(e);
                    }
                }
            }
        });

    }

    private void stopTransformThread() {
        // The second argument permits interrupting tasks that are already running.
        BackgroundExecutor.cancelAll(VOICE_COLLECTION_THREAD, true);
        BackgroundExecutor.cancelAll(VOICE_TRANSFORM_THREAD, true);
    }

    /**
     * Resets the reconnect counter, cancels a pending HTTP request, and stops frame forwarding. If
     * the session is confirmed, it also sends a type 1200 header and a stop JSON. The socket is
     * not closed, so connectState stays true for the next transform to reuse.
     */
    public void stopRecording() {
        synchronized (lockObject) {
            try {
                reConnectCount = 0;
                if (mRequestHandle != null && !mRequestHandle.isFinished()) {
                    mRequestHandle.cancel(true);
                }
                isRecording = false;
                if (mSocketClient != null && connectState) {
                    mSocketClient.send(generateHeader(DISTINGUISH_END));
                    JSONObject jo = new JSONObject();
                    jo.put("stop", 0);
                    jo.put("author", voiceModel);
                    mSocketClient.send(jo.toString());
                }
            } catch (Exception e) {
                LogUtils.getInstance().recordErr(e);
            }
        }
    }

    /**
     * Posts the given list with the model and a fixed name and description. Its outcome is
     * ignored, and the hotWords field is not touched.
     */
    public void hotWords(List<String> hotWords) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("author", voiceModel);
            jo.put("description", "Nodescription");
            jo.put("name", "hotword");
            jo.put("words", hotWords);
            ByteArrayEntity entity = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            mRequestHandle = AsyncHttpHelper.post(YhyApplication.getBasicApplication(), APP_VOICE_HOT_WORD, entity, new AsyncHttpResponseJsonHandler() {

                @Override
                public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson, Throwable throwable) {

                }

                @Override
                public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mRequestHandle = null;
                }
            });
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates VoiceWords.
     * Every message runs the same activation post, whatever its what value.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String joStr = JSONObject.toJSONString(voiceModel);
                ByteArrayEntity entity = new ByteArrayEntity(joStr.getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                mRequestHandle = AsyncHttpHelper.post(YhyApplication.getBasicApplication(), VOICE_ACTIVE, entity, new AsyncHttpResponseJsonHandler() {

                    @Override
                    public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson, Throwable throwable) {
                        isActive = false;
                    }

                    @Override
                    public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                        // Only a success value of true sets isActive. False leaves it as it was.
                        if (!responseJson.containsKey("success")) {
                            isActive = false;
                            return;
                        }
                        if (responseJson.getBoolean("success")) {
                            isActive = true;
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mRequestHandle = null;
                    }
                });
            } catch (Exception e) {
                isActive = false;
                LogUtils.getInstance().recordErr(e);
            }
        }

    };

    /**
     * 获取头
     */
    private String generateHeader(int headtype) {
        // Every header has the same shape, headtype plus the serialized model, whether it is for
        // begin, for each audio frame, or for end.
        JSONObject header = new JSONObject();
        header.put("headtype", headtype);
        header.put("author", voiceModel);
        return header.toString();
    }

    /**
     * Describes the stream as mono, 16-bit samples at sampleRateInHz, with a fixed appkey.
     */
    private String generateDistinguishBeginData() {
        JSONObject data = new JSONObject();
        data.put("author", voiceModel);
        data.put("appkey", "cocall");
        data.put("asrmode", ASRMODE);
        data.put("samplerate", sampleRateInHz);
        data.put("channels", 1);
        data.put("bit", 16);
        return data.toString();
    }

}
