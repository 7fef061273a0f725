/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * 麦克风数据（回声消除后）的监听，由 NemoSDK.setAudioDataListener 接收。
 */
public interface AudioDataListener {

    void onMicDataByAEReady(byte[] data, int size, int sampleRate, int channels, int bitsPerSample, int timestamp);
}
