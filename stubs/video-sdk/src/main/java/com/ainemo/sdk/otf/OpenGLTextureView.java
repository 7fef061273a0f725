/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

import android.content.Context;
import android.view.TextureView;

/**
 * 显示一路视频源的视图。替身没有视频帧，所以它只记下要显示的源，什么也不画。
 */
public class OpenGLTextureView extends TextureView {
    private String sourceID;
    private boolean content;

    public OpenGLTextureView(Context context) {
        super(context);
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    /**
     * 没有视频帧可画。
     */
    public void requestRender() {
    }
}
