/*
 * Default receiver for video engine events: each callback only writes a debug log tagged with the
 * runtime class name, so subclasses override just the events they care about. Every click on a
 * view using the shared listener goes to onUserInteraction.
 */
package com.dormeza.shopapp;

import android.util.Log;
import android.view.View;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 视频引擎事件的接收页面：AgoraApplication.setEngineEventHandlerActivity 之后，引擎事件经 EngineEventHandler 转到这里
 */
public class BaseEngineEventHandlerActivity extends BaseActivity {

    /**
     * A single listener instance, so many views can share it and onUserInteraction tells them
     * apart by id.
     */
    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onUserInteraction(view);
        }
    };

    /** 点击事件都交给 onUserInteraction(View) */
    public View.OnClickListener getViewClickListener() {
        return viewClickListener;
    }

    public void onUserInteraction(View view) {
        log("onUserInteraction: " + view.getId());
    }

    public void log(String msg) {
        // The tag is the subclass's simple name, so logs from different screens can be filtered
        // apart.
        Log.d(getClass().getSimpleName(), msg);
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        log("onJoinChannelSuccess: " + channel + ", uid: " + uid);
    }

    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        // totalDuration is printed with an "s" suffix, as seconds.
        log("onLeaveChannel: " + stats.totalDuration + "s");
    }

    public void onUserJoined(int uid, int elapsed) {
        log("onUserJoined: uid: " + uid);
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        log("onFirstRemoteVideoDecoded: uid: " + uid);
    }

    /**
     * Only the uid arrives here; EngineEventHandler drops the offline reason.
     */
    public void onUserOffline(int uid) {
        log("onUserOffline: uid: " + uid);
    }

    public void onUserMuteVideo(int uid, boolean muted) {
        log("onUserMuteVideo: uid: " + uid + ", muted: " + muted);
    }

    public void onUpdateSessionStats(IRtcEngineEventHandler.RtcStats stats) {
        log("onUpdateSessionStats: " + stats.totalDuration + "s");
    }

    public void onError(int err) {
        log("onError: " + err);
    }
}
