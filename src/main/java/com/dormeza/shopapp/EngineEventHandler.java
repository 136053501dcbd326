/*
 * Passes each engine callback on to the activity set last and drops the event while none is set.
 * The engine keeps this one handler for its whole life, so a screen that wants events must call
 * setActivity again when it comes forward.
 */
package com.dormeza.shopapp;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 把视频引擎事件转给当前的 BaseEngineEventHandlerActivity
 */
public class EngineEventHandler extends IRtcEngineEventHandler {
    /**
     * Not cleared here; it keeps pointing at the last activity until setActivity is called again.
     */
    private BaseEngineEventHandlerActivity activity;

    public void setActivity(BaseEngineEventHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (activity != null) activity.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        if (activity != null) activity.onLeaveChannel(stats);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (activity != null) activity.onUserJoined(uid, elapsed);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (activity != null) activity.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // The reason argument is dropped; the activity only gets the uid.
        if (activity != null) activity.onUserOffline(uid);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        if (activity != null) activity.onUserMuteVideo(uid, muted);
    }

    @Override
    public void onUpdateSessionStats(RtcStats stats) {
        if (activity != null) activity.onUpdateSessionStats(stats);
    }

    @Override
    public void onError(int err) {
        if (activity != null) activity.onError(err);
    }
}
