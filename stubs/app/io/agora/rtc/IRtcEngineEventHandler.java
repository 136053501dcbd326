// Stand-in for the video engine SDK's event handler (io.agora.rtc): the callbacks the app's handler receives.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Only three fields; the SDK's RtcStats also has bit rates and more.
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUpdateSessionStats(RtcStats stats) {
    }

    public void onError(int err) {
    }
}
