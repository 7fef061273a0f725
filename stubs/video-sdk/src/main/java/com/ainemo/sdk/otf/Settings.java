/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * NemoSDK.init 的参数：企业 id、服务器域名和默认摄像头。
 */
public class Settings {
    String extId;
    String domain;
    int defaultCameraId;

    public Settings(String extId) {
        this.extId = extId;
    }

    public Settings(String extId, String domain) {
        this.extId = extId;
        this.domain = domain;
    }

    public void setDefaultCameraId(int defaultCameraId) {
        this.defaultCameraId = defaultCameraId;
    }
}
