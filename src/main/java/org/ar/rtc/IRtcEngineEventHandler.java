/*
 * An abstract base for engine event receivers, with nested stats holder classes that the stats
 * callbacks receive. Handlers are anonymous subclasses, as in ModuleHost and EngineTest, and
 * nothing forces any particular override. User and channel ids are Strings throughout.
 */
package org.ar.rtc;

/**
 * The engine's events. Every callback is empty here, so a subclass overrides only what it needs.
 */
public abstract class IRtcEngineEventHandler {
    /**
     * These holders declare no fields here. Each is only the parameter type of its matching stats
     * callback.
     */
    public static class RtcStats {
    }

    public static class LocalAudioStats {
    }

    public static class LocalVideoStats {
    }

    public static class RemoteAudioStats {
    }

    public static class RemoteVideoStats {
    }

    public static class AudioVolumeInfo {
    }

    /**
     * uid is the String passed to joinChannel.
     */
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    /**
     * Fired for a remote user leaving. EngineTest's remote canvas case shows that the engine also
     * drops that user's view.
     */
    public void onUserOffline(String uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onConnectionLost() {
    }

    /**
     * type is an ARNetUtil.NetworkType type value. EngineTest expects 2 on Wi-Fi, 0 with no
     * network and 5 on LTE, each reported once per change.
     */
    public void onNetworkTypeChanged(int type) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    /**
     * Paired with onRequestToken. A new token is supplied through renewToken.
     */
    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onRequestToken() {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onLocalAudioStats(LocalAudioStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onLocalVideoStateChanged(int state, int error) {
    }

    public void onRemoteAudioStateChanged(String uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(String uid, int state, int reason, int elapsed) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioFrame(String uid, int elapsed) {
    }

    public void onFirstRemoteAudioDecoded(String uid, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
    }

    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {
    }

    /**
     * EngineTest expects 1 at start, 0 after a wired headset is plugged in, 1 again after it is
     * unplugged, and 3 once the speakerphone is enabled.
     */
    public void onAudioRouteChanged(int routing) {
    }

    /**
     * speakers uses the AudioVolumeInfo holder, which declares no fields here.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioEffectFinished(int soundId) {
    }
}
