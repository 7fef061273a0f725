/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * NemoSDK.loginExternalAccount 的结果回调，在主线程上回调。
 */
public interface ConnectNemoCallback {

    void onFailed(int errorCode);

    void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData);

    void onSuccess(LoginResponseData loginResponseData, boolean isDetectingNetworkTopology);
}
