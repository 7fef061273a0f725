/*
 * Stand-in for the proprietary video SDK (not served by any registry). It does no real media:
 * no camera, microphone, network or rendering.
 */
package com.ainemo.sdk.otf;

/**
 * 会中一路视频源，随 NemoSDKListener.onVideoDataSourceChange 返回。
 */
public class VideoInfo {
    private int participantId;
    private boolean audioMute;
    private boolean videoMute;
    private String dataSourceID;
    private boolean content;
    private String remoteName;

    public int getParticipantId() {
        return participantId;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public boolean isContent() {
        return content;
    }

    public String getRemoteName() {
        return remoteName;
    }
}
