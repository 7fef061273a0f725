/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * 登录结果，随 ConnectNemoCallback.onSuccess 返回。
 */
public class LoginResponseData {
}
