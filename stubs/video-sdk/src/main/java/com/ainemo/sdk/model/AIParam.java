/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.model;

/**
 * 人脸识别结果，随 NemoSDKListener.onAiFace 返回。
 */
public class AIParam {
}
