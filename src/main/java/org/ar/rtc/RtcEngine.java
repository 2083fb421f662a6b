/*
 * Abstract face of the SDK whose static methods manage a single RtcEngineImpl, while the abstract
 * methods are the calls that instance implements. create and destroy are synchronized on the
 * class, so concurrent callers share one instance. create also initialises ARNetUtil with the
 * application context, which ARNetUtil needs before it can classify networks. destroy clears the
 * instance, so the next create starts again from scratch.
 */
package org.ar.rtc;

import android.content.Context;
import android.view.TextureView;

import org.ar.rtc.net.ARNetUtil;
import org.ar.rtc.video.VideoCanvas;
import org.webrtc.TextureViewRenderer;

/**
 * The SDK's entry point: one engine per process, created with create and torn down with destroy.
 */
public abstract class RtcEngine {
    /**
     * The same version as the build's.
     */
    private static final String SDK_VERSION = "4.1.0";
    /**
     * Null before the first create and after destroy. It is read and written only inside the
     * synchronized statics.
     */
    private static RtcEngineImpl sInstance = null;

    /**
     * The first call loads the native libraries and builds the engine. Later calls register their
     * handler with the running engine and return it.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            // Native libraries load only on the first create, before the engine is constructed.
            RtcEngineImpl.initializeNativeLibs();
            // Must precede construction, because ARNetUtil.getNetworkType dereferences the stored
            // context. The application context is used, so no activity is kept.
            ARNetUtil.init(context.getApplicationContext());
            sInstance = new RtcEngineImpl(context, appId, handler);
        } else {
            // The existing instance is reused. EngineTest shows that events still reach only the
            // first create's handler.
            sInstance.reinitialize(context, appId, handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            // A second destroy finds null and does nothing.
            sInstance.doDestroy();
            sInstance = null;
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Returns a TextureViewRenderer, which VideoCanvas.getView casts back. Canvases given to
     * setupLocalVideo and setupRemoteVideo are built on views made here.
     */
    public static TextureView CreateRendererView(Context context) {
        return new TextureViewRenderer(context);
    }

    public abstract void reinitialize(Context context, String appId, IRtcEngineEventHandler handler);

    public abstract void doDestroy();

    public abstract int setParameters(String parameters);

    public abstract int setLogFile(String filePath);

    public abstract int setLogFilter(int filter);

    /**
     * uid is a String. EngineTest joins both with "1" and with an empty uid.
     */
    public abstract int joinChannel(String token, String channelId, String optionalInfo, String uid);

    public abstract int leaveChannel();

    public abstract int setChannelProfile(int channelProfile);

    public abstract int setClientRole(int role);

    public abstract int renewToken(String token);

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int enableLocalVideo(boolean enabled);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration videoEncoderConfiguration);

    public abstract int setupLocalVideo(VideoCanvas videoCanvas);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int switchCamera();

    public abstract int setupRemoteVideo(VideoCanvas videoCanvas);

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int adjustPlaybackSignalVolume(int volume);

    public abstract int adjustAudioMixingVolume(int volume);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int muteRemoteVideoStream(String uid, boolean muted);

    public abstract int enableAudio();

    public abstract int disableAudio();

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteRemoteAudioStream(String uid, boolean muted);
}
