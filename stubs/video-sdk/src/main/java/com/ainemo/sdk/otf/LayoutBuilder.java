/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * 会中画面布局的构建者，由 NemoSDK.setLayoutBuilder 接收。
 */
public interface LayoutBuilder {
}
