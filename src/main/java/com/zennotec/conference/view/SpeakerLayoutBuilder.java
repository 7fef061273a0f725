/*
 * Holds no state; the layout rules come from the SDK's LayoutBuilder.
 */
package com.zennotec.conference.view;

import com.ainemo.sdk.otf.LayoutBuilder;

/**
 * 会中画面按发言人布局，交给 NemoSDK.setLayoutBuilder；布局规则由视频 SDK 执行
 */
public class SpeakerLayoutBuilder implements LayoutBuilder {

    public SpeakerLayoutBuilder() {
    }
}
