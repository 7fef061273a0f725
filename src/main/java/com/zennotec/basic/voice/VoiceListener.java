/*
 * Callback through which VoiceWords delivers recognized text and socket closure.
 */
package com.zennotec.basic.voice;

/**
 * 语音 监听
 */
public interface VoiceListener {
    void disConnect();

    void words(String message);
}
