/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.model;

/**
 * 字幕，随 NemoSDKListener.onAiCaption 返回。
 */
public class AICaptionInfo {
}
