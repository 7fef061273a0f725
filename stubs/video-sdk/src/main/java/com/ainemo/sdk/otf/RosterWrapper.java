/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * 会中名单，随 NemoSDKListener.onRosterChange 返回。
 */
public class RosterWrapper {
}
