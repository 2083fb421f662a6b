// Plain stand-in for the native engine (libvidev, libarrtc, libc++_shared) and the RTC server
// behind it: a Robolectric shadow of RtcEngineImpl's native methods. The static methods below
// play the remote side: they fire the server's events at the engine that is running.
package org.ar.engine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLContext;

import org.ar.rtc.IRtcEngineEventHandler;
import org.ar.rtc.RtcEngineImpl;
import org.ar.rtc.mediaio.IVideoSource;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.VideoCapturerAndroid;

@Implements(RtcEngineImpl.class)
public class ShadowRtcEngineImpl {
    public static final int ERR_FAILED = -1;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_NOT_READY = -3;
    public static final int ERR_NOT_SUPPORTED = -4;
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final Map<Integer, String> ERROR_DESCRIPTIONS = new HashMap<>();

    static {
        ERROR_DESCRIPTIONS.put(0, "no error");
        ERROR_DESCRIPTIONS.put(ERR_FAILED, "general error");
        ERROR_DESCRIPTIONS.put(ERR_INVALID_ARGUMENT, "invalid argument");
        ERROR_DESCRIPTIONS.put(ERR_NOT_READY, "not ready");
        ERROR_DESCRIPTIONS.put(ERR_NOT_SUPPORTED, "not supported");
        ERROR_DESCRIPTIONS.put(ERR_JOIN_CHANNEL_REJECTED, "already in a channel");
        ERROR_DESCRIPTIONS.put(101, "invalid app id");
        ERROR_DESCRIPTIONS.put(102, "invalid channel name");
    }

    private static ShadowRtcEngineImpl sRunning;
    private static int sNextUid = 10000;

    private IRtcEngineEventHandler handler;
    public String channel;
    public String token;
    public String uid;
    private String callId = "";
    public int role = 2;
    private final Set<String> remoteUsers = new HashSet<>();
    private VideoCapturerAndroid capturer;
    public boolean videoEnabled;
    public boolean previewing;
    public boolean audioEnabled = true;
    private boolean allRemoteVideoMuted;
    private final Set<String> mutedRemoteVideo = new HashSet<>();
    private int width = 640;
    private int height = 480;
    private int frameRate = 15;
    private double effectsVolume = 100;
    private int mixingPlayoutVolume = 100;
    private int mixingPublishVolume = 100;
    /**
     * The arguments of each other native call, by method name, the latest call's only.
     */
    public final Map<String, List<Object>> calls = new HashMap<>();

    /**
     * The engine's native side while one runs, else null.
     */
    public static ShadowRtcEngineImpl running() {
        return sRunning;
    }

    // The remote side. Outside a channel each event is dropped.

    public static void userJoined(String uid, int width, int height) {
        ShadowRtcEngineImpl engine = inChannel();
        if (engine != null) {
            engine.remoteUsers.add(uid);
            engine.handler.onUserJoined(uid, 0);
            if (engine.videoEnabled && !engine.allRemoteVideoMuted && !engine.mutedRemoteVideo.contains(uid)) {
                engine.handler.onFirstRemoteVideoDecoded(uid, width, height, 0);
            }
        }
    }

    public static void userOffline(String uid) {
        ShadowRtcEngineImpl engine = inChannel();
        if (engine != null) {
            engine.remoteUsers.remove(uid);
            engine.handler.onUserOffline(uid, 0);
        }
    }

    public static void tokenExpired() {
        ShadowRtcEngineImpl engine = inChannel();
        if (engine != null) {
            engine.handler.onRequestToken();
        }
    }

    public static void warning(int code) {
        ShadowRtcEngineImpl engine = inChannel();
        if (engine != null) {
            engine.handler.onWarning(code);
        }
    }

    public static void error(int code) {
        ShadowRtcEngineImpl engine = inChannel();
        if (engine != null) {
            engine.handler.onError(code);
        }
    }

    private static ShadowRtcEngineImpl inChannel() {
        return sRunning != null && sRunning.channel != null ? sRunning : null;
    }

    private int record(String name, Object... args) {
        calls.put(name, Arrays.asList(args));
        return 0;
    }

    // The native methods.

    @Implementation
    protected long nativeCreate(Object context, Object eglContext, String appId, String packageName, Object eventHandler) {
        handler = (IRtcEngineEventHandler) eventHandler;
        sRunning = this;
        return System.identityHashCode(this) | 1L;
    }

    @Implementation
    protected void nativeRelease() {
        channel = null;
        callId = "";
        remoteUsers.clear();
        handler = null;
        capturer = null;
        calls.clear();
        if (sRunning == this) {
            sRunning = null;
        }
    }

    @Implementation
    protected int nativeJoinChannel(String token, String channelId, String optionalInfo, String uid) {
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        this.channel = channelId;
        this.token = token;
        this.uid = uid == null || uid.isEmpty() ? String.valueOf(sNextUid++) : uid;
        this.callId = UUID.randomUUID().toString();
        handler.onJoinChannelSuccess(channel, this.uid, 0);
        return 0;
    }

    @Implementation
    protected int nativeLeaveChannle() {
        if (channel != null) {
            channel = null;
            callId = "";
            remoteUsers.clear();
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    @Implementation
    protected int nativeSwitchChannel(String token, String channelId) {
        String uid = this.uid;
        nativeLeaveChannle();
        return nativeJoinChannel(token, channelId, "", uid);
    }

    @Implementation
    protected int nativeSetClientRole(int role) {
        int old = this.role;
        this.role = role;
        if (channel != null && old != role) {
            handler.onClientRoleChanged(old, role);
        }
        return 0;
    }

    @Implementation
    protected int nativeReNewToken(String token) {
        this.token = token;
        return 0;
    }

    @Implementation
    protected int nativeGetConnectionState() {
        return channel != null ? 3 : 1;
    }

    @Implementation
    protected String nativeGetCallId() {
        return callId;
    }

    @Implementation
    protected String nativeGetErrorDescription(int code) {
        String description = ERROR_DESCRIPTIONS.get(code);
        return description != null ? description : "unknown error";
    }

    @Implementation
    protected int nativeSetParameters(String parameters) {
        try {
            new JSONObject(parameters);
        } catch (JSONException | NullPointerException e) {
            return ERR_INVALID_ARGUMENT;
        }
        return record("nativeSetParameters", parameters);
    }

    @Implementation
    protected int nativeEnableVideo(Object capturer) {
        this.capturer = (VideoCapturerAndroid) capturer;
        videoEnabled = true;
        return 0;
    }

    @Implementation
    protected int nativeDisableVideo() {
        if (capturer != null) {
            capturer.stopCapture();
        }
        previewing = false;
        videoEnabled = false;
        return 0;
    }

    @Implementation
    protected int nativeStartPreview() {
        if (!videoEnabled || capturer == null) {
            return ERR_NOT_READY;
        }
        capturer.startCapture(width, height, frameRate);
        previewing = true;
        // In this stub the first local frame is reported as soon as capture starts, at the
        // configured encoder size, though no frame is ever produced; the native engine reports it
        // only once a frame has actually been captured.
        handler.onFirstLocalVideoFrame(width, height, 0);
        return 0;
    }

    @Implementation
    protected int nativeStopPreview() {
        if (capturer != null) {
            capturer.stopCapture();
        }
        previewing = false;
        return 0;
    }

    @Implementation
    protected int nativeSetVideoEncoderConfiguration(int width, int height, int frameRate, int minFrameRate, int bitrate, int minBitrate, int orientationMode, int degradationPrefer, int mirrorMode) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        return record("nativeSetVideoEncoderConfiguration", width, height, frameRate, minFrameRate, bitrate, minBitrate, orientationMode, degradationPrefer, mirrorMode);
    }

    @Implementation
    protected int nativeMuteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
        return 0;
    }

    @Implementation
    protected int nativeMuteRemoteVideoStream(String uid, boolean muted) {
        if (muted) {
            mutedRemoteVideo.add(uid);
        } else {
            mutedRemoteVideo.remove(uid);
        }
        return 0;
    }

    @Implementation
    protected int nativeEnableAudio() {
        audioEnabled = true;
        return 0;
    }

    @Implementation
    protected int nativeDisableAudio() {
        audioEnabled = false;
        return 0;
    }

    @Implementation
    protected double nativeGetEffectsVolume() {
        return effectsVolume;
    }

    @Implementation
    protected int nativeSetEffectsVolume(double volume) {
        effectsVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeAdjustAudioMixingVolume(int volume) {
        mixingPlayoutVolume = volume;
        mixingPublishVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeAdjustAudioMixingPlayoutVolume(int volume) {
        mixingPlayoutVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeAdjustAudioMixingPublishVolume(int volume) {
        mixingPublishVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeGetAudioMixingPlayoutVolume() {
        return mixingPlayoutVolume;
    }

    @Implementation
    protected int nativeGetAudioMixingPublishVolume() {
        return mixingPublishVolume;
    }

    // Every other native keeps its arguments.

    @Implementation
    protected int nativeAddVideoCapturer(IVideoSource source, int type) {
        return record("nativeAddVideoCapturer", source, type);
    }

    @Implementation
    protected int nativeAdjustPlaybackSignalVolume(int volume) {
        return record("nativeAdjustPlaybackSignalVolume", volume);
    }

    @Implementation
    protected int nativeAdjustRecordingSignalVolume(int volume) {
        return record("nativeAdjustRecordingSignalVolume", volume);
    }

    @Implementation
    protected int nativeAdjustUserPlaybackSignalVolume(String uid, int volume) {
        return record("nativeAdjustUserPlaybackSignalVolume", uid, volume);
    }

    @Implementation
    protected int nativeEnableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return record("nativeEnableAudioVolumeIndication", interval, smooth, reportVad);
    }

    @Implementation
    protected int nativeEnableDualStreamMode(boolean enabled) {
        return record("nativeEnableDualStreamMode", enabled);
    }

    @Implementation
    protected int nativeEnableInEarMonitoring(boolean enabled) {
        return record("nativeEnableInEarMonitoring", enabled);
    }

    @Implementation
    protected int nativeEnableLocalAudio(boolean enabled) {
        return record("nativeEnableLocalAudio", enabled);
    }

    @Implementation
    protected int nativeEnableLocalVideo(boolean enabled) {
        return record("nativeEnableLocalVideo", enabled);
    }

    @Implementation
    protected int nativeMuteAllRemoteAudioStreams(boolean muted) {
        return record("nativeMuteAllRemoteAudioStreams", muted);
    }

    @Implementation
    protected int nativeMuteLocalAudioStream(boolean muted) {
        return record("nativeMuteLocalAudioStream", muted);
    }

    @Implementation
    protected int nativeMuteLocalVideoStream(boolean muted) {
        return record("nativeMuteLocalVideoStream", muted);
    }

    @Implementation
    protected int nativeMuteRemoteAudioStream(String uid, boolean muted) {
        return record("nativeMuteRemoteAudioStream", uid, muted);
    }

    @Implementation
    protected int nativePauseAllEffects() {
        return record("nativePauseAllEffects");
    }

    @Implementation
    protected int nativePauseAudioMixing() {
        return record("nativePauseAudioMixing");
    }

    @Implementation
    protected int nativePauseEffect(int soundId) {
        return record("nativePauseEffect", soundId);
    }

    @Implementation
    protected int nativePlayEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return record("nativePlayEffect", soundId, filePath, loopCount, pitch, pan, gain, publish);
    }

    @Implementation
    protected int nativePreloadEffect(int soundId, String filePath) {
        return record("nativePreloadEffect", soundId, filePath);
    }

    @Implementation
    protected int nativePushExternalVideoFrame(int format, int stride, int height, long timeStamp, int rotation, int cropLeft, int cropRight, int cropTop, int cropBottom, int textureId, byte[] buf, float[] transform, boolean syncMode, EGLContext eglContext11, android.opengl.EGLContext eglContext14, int bufType) {
        return record("nativePushExternalVideoFrame", format, stride, height, timeStamp, rotation, cropLeft, cropRight, cropTop, cropBottom, textureId, buf, transform, syncMode, eglContext11, eglContext14, bufType);
    }

    @Implementation
    protected int nativeResumeAllEffects() {
        return record("nativeResumeAllEffects");
    }

    @Implementation
    protected int nativeResumeAudioMixing() {
        return record("nativeResumeAudioMixing");
    }

    @Implementation
    protected int nativeResumeEffect(int soundId) {
        return record("nativeResumeEffect", soundId);
    }

    @Implementation
    protected int nativeSetAudioProfile(int profile, int scenario) {
        return record("nativeSetAudioProfile", profile, scenario);
    }

    @Implementation
    protected int nativeSetChannelProfile(int profile) {
        return record("nativeSetChannelProfile", profile);
    }

    @Implementation
    protected int nativeSetDefaultMuteAllRemoteAudioStreams(boolean muted) {
        return record("nativeSetDefaultMuteAllRemoteAudioStreams", muted);
    }

    @Implementation
    protected int nativeSetDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return record("nativeSetDefaultMuteAllRemoteVideoStreams", muted);
    }

    @Implementation
    protected int nativeSetExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        return record("nativeSetExternalVideoSource", enable, useTexture, pushMode);
    }

    @Implementation
    protected int nativeSetInEarMonitoringVolume(int volume) {
        return record("nativeSetInEarMonitoringVolume", volume);
    }

    @Implementation
    protected int nativeSetLogFile(String filePath) {
        return record("nativeSetLogFile", filePath);
    }

    @Implementation
    protected int nativeSetRemoteDefaultVideoStreamType(int streamType) {
        return record("nativeSetRemoteDefaultVideoStreamType", streamType);
    }

    @Implementation
    protected int nativeSetRemoteVideoStreamType(String uid, int streamType) {
        return record("nativeSetRemoteVideoStreamType", uid, streamType);
    }

    @Implementation
    protected int nativeSetVolumeOfEffect(int soundId, double volume) {
        return record("nativeSetVolumeOfEffect", soundId, volume);
    }

    @Implementation
    protected int nativeSetupJavaVideoLocal(long renderPointer, int renderMode, int mirrorMode, String uid) {
        return record("nativeSetupJavaVideoLocal", renderPointer, renderMode, mirrorMode, uid);
    }

    @Implementation
    protected int nativeSetupVideoRemote(long renderPointer, int mirrorMode, String uid) {
        return record("nativeSetupVideoRemote", renderPointer, mirrorMode, uid);
    }

    @Implementation
    protected int nativeStartAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return record("nativeStartAudioMixing", filePath, loopback, replace, cycle);
    }

    @Implementation
    protected int nativeStopAllEffects() {
        return record("nativeStopAllEffects");
    }

    @Implementation
    protected int nativeStopAudioMixing() {
        return record("nativeStopAudioMixing");
    }

    @Implementation
    protected int nativeStopEffect(int soundId) {
        return record("nativeStopEffect", soundId);
    }

    @Implementation
    protected int nativeUnloadEffect(int soundId) {
        return record("nativeUnloadEffect", soundId);
    }

    @Implementation
    protected int nativesetLogFileSize(int size) {
        return record("nativesetLogFileSize", size);
    }

    @Implementation
    protected int nativesetLogFilter(int filter) {
        return record("nativesetLogFilter", filter);
    }
}
