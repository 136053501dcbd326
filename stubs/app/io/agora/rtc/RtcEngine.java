// Stand-in for the video engine SDK (io.agora.rtc.RtcEngine): no device or network. It keeps the channel
// state and reports to its handler; a test plays the remote side with remoteUserJoined / remoteFirstFrame /
// remoteUserOffline / reportStats.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private String channel;
    private long joinedAt;
    public final Map<Integer, VideoCanvas> remoteVideos = new HashMap<Integer, VideoCanvas>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and vendor key are ignored; no engine is set up.
     */
    public static RtcEngine create(Context context, String vendorKey, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        if (key == null || key.isEmpty()) {
            handler.onError(101); // invalid vendor key
            return -101;
        }
        channel = channelName;
        joinedAt = System.currentTimeMillis();
        // Reports the join at once on the caller's thread, echoing the given uid; the SDK answers
        // later on its own thread and assigns a uid for 0.
        handler.onJoinChannelSuccess(channelName, optionalUid, 0);
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return -1;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        channel = null;
        remoteVideos.clear();
        handler.onLeaveChannel(stats);
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * These setting calls just return 0, where the SDK applies them.
     */
    public int setLogFile(String path) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return channel == null ? -1 : 0;
    }

    public int setRemoteRenderMode(int uid, int mode) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (channel == null || canvas.view == null) {
            return -1;
        }
        remoteVideos.put(canvas.uid, canvas);
        return 0;
    }

    // the remote side, for tests

    public void remoteUserJoined(int remoteUid) {
        handler.onUserJoined(remoteUid, 0);
    }

    public void remoteFirstFrame(int remoteUid, int width, int height) {
        handler.onFirstRemoteVideoDecoded(remoteUid, width, height, 0);
    }

    public void remoteUserOffline(int remoteUid) {
        remoteVideos.remove(remoteUid);
        handler.onUserOffline(remoteUid, 0);
    }

    public void reportStats(IRtcEngineEventHandler.RtcStats stats) {
        handler.onUpdateSessionStats(stats);
    }
}
