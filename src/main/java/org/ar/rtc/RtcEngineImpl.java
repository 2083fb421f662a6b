/*
 * Wraps a native real-time audio and video engine behind RtcEngine. Most public methods check or
 * convert their arguments, pass them to a matching native method and return its int code. The
 * native side reports events to engineEventHandler, which relays each one to the application's
 * handler. Java-side state covers the camera capturer and camera index, local and remote render
 * views keyed by uid, the audio device chosen by ARAudioManager, a video source type that gates
 * preview and frame pushing, and a per-join thread that polls the network once a second. The
 * native libraries must be loaded, as initializeNativeLibs does, before the constructor's first
 * native call, and doDestroy tears all of this down and releases the native engine.
 */
package org.ar.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLContext;

import org.ar.rtc.internal.ARDeviceUtil;
import org.ar.rtc.mediaio.IVideoSource;
import org.ar.rtc.net.ARNetUtil;
import org.ar.rtc.video.ARVideoFrame;
import org.ar.rtc.video.VideoCanvas;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ARAudioManager;
import org.webrtc.ARMainHandler;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.voiceengine.WebRtcAudioManager;

public class RtcEngineImpl extends RtcEngine implements IAudioEffectManager, ARDeviceUtil.LifecycleEvent {
    /**
     * Null whenever no channel session is active. The poller runs on its own thread and reads and
     * writes mCurNetWorkType and isNoNet from there.
     */
    ARNetWorkThread arNetWorkThread;
    /**
     * Started in the constructor with a device-change listener and set to null by the doDestroy
     * cleanup, so every use reads it into a local and checks for null first.
     */
    private ARAudioManager arAudioManager;
    ARDeviceUtil arDeviceUtil;
    private String appId;
    private VideoCapturerAndroid mVideoCapturer;
    /**
     * Guarded by the class monitor in initializeNativeLibs, so the libraries are loaded at most
     * once per process as long as loading succeeds.
     */
    private static boolean sLibLoaded = false;
    private static RtcEngineImpl mInstance = null;
    private EglBase mEglBase;
    /**
     * Extra event handlers added by addHandler are held as map keys. The value is always 0, so the
     * map acts as a concurrent set.
     */
    private final ConcurrentHashMap<IRtcEngineEventHandler, Integer> mRtcHandlers = new ConcurrentHashMap<>();
    /**
     * Handle returned by nativeCreate. 0 means the engine was not created or has already been
     * released, which onBackGround checks before logging.
     */
    private long fNativeAppId = 0;
    /**
     * Held weakly so the engine does not keep the caller's context alive. The permission checks,
     * network polling and getNetOperator call get() and use the result directly, so they need the
     * context to still exist.
     */
    private WeakReference<Context> mContext = null;
    /**
     * Application handler that engineEventHandler relays to. The constructor sets it and the
     * doDestroy cleanup clears it, which is why every relay checks it for null.
     */
    private IRtcEngineEventHandler handler = null;
    private int channelProfile = 0;
    private int role = 2;
    private List<MediaAddress> addressList = new ArrayList<>();
    /**
     * Index of the active camera. enableVideo sets 0 or 1, switchCamera cycles it modulo the
     * camera count, and isFrontCamera treats 1 as the front camera.
     */
    private int mCameraId = 1;
    /**
     * Last network type reported. leaveChannel resets it to NETWORK_NO, so the next join's poller
     * reports the current connected type as a change.
     */
    private ARNetUtil.NetworkType mCurNetWorkType = ARNetUtil.NetworkType.NETWORK_NO;
    /**
     * Set while the poller sees no active network, so the no-network report goes out once per
     * outage rather than every second.
     */
    private boolean isNoNet = false;
    /**
     * Kept by the capturer's event callbacks: true on opening or first frame, false on close.
     * switchCamera refuses to act while it is false.
     */
    private boolean isCameraOpen = false;
    /**
     * Video source kind: 1 after setExternalVideoSource(false), 3 after
     * setExternalVideoSource(true), 2 after setVideoSource with a source, 0 after
     * setVideoSource(null). Type 3 blocks setupLocalVideo and startPreview and is the only type
     * that accepts pushed frames. switchCamera acts only on type 1.
     */
    private int mVideoSourceType = 1;
    /**
     * Remote views keyed by uid. Each entry's view is released and nulled when its user goes
     * offline, on leaveChannel, disableVideo and doDestroy, or when setupRemoteVideo replaces it.
     */
    private final Map<String, VideoCanvas> m_remote_render_list = new ConcurrentHashMap<>();
    private VideoCanvas m_local_video_canvas;
    /**
     * Last render and mirror modes applied to the local view. setLocalRenderMode compares against
     * them so that only changed settings are reapplied, and the camera-switch callback reuses the
     * mirror mode.
     */
    private int m_localRenderMode;
    private int m_localRenderMirrorMode;
    /**
     * Latest device reported by ARAudioManager. setInEarMonitoring only enables monitoring while
     * this is WIRED_HEADSET.
     */
    private ARAudioManager.AudioDevice curAudioDevice;
    /**
     * isOpenEarMonitoring holds the app's last request, kept so it can be reapplied when a wired
     * headset appears. isOpeningEarMonitoring records whether the native monitor was last switched
     * on, so repeated enables and disables are skipped.
     */
    private boolean isOpenEarMonitoring = false;
    private boolean isOpeningEarMonitoring = false;
    /**
     * Passed to nativeCreate as the event sink. Each method calls the base implementation and then
     * relays the event to the application handler, which can be null after doDestroy; hence the
     * check in each method.
     */
    private IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {

        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        public void onLocalVideoStateChanged(int state, int error) {
            super.onLocalVideoStateChanged(state, error);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onLocalVideoStateChanged(state, error);
            }
        }

        public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        public void onConnectionLost() {
            super.onConnectionLost();
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onConnectionLost();
            }
        }

        public void onError(int err) {
            super.onError(err);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onError(err);
            }
        }

        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onFirstLocalVideoFrame(width, height, elapsed);
            }
        }

        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onFirstLocalAudioFrame(elapsed);
            }
        }

        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onTokenPrivilegeWillExpire(token);
            }
        }

        public void onRequestToken() {
            super.onRequestToken();
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRequestToken();
            }
        }

        public void onWarning(int warn) {
            super.onWarning(warn);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onWarning(warn);
            }
        }

        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats rtcStats) {
            super.onLeaveChannel(rtcStats);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onLeaveChannel(rtcStats);
            }
        }

        public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
            super.onRtcStats(rtcStats);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRtcStats(rtcStats);
            }
        }

        public void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats localAudioStats) {
            super.onLocalAudioStats(localAudioStats);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onLocalAudioStats(localAudioStats);
            }
        }

        public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats localVideoStats) {
            super.onLocalVideoStats(localVideoStats);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onLocalVideoStats(localVideoStats);
            }
        }

        public void onUserJoined(String uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onUserJoined(uid, elapsed);
            }
        }

        public void onUserOffline(String uid, int reason) {
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onUserOffline(uid, reason);
            }
            // Besides relaying, this drops the departed user's render entry. The view is released
            // and nulled before removal, so a later setupRemoteVideo for the same uid starts with
            // no entry.
            if (RtcEngineImpl.this.m_remote_render_list.containsKey(uid)) {
                RtcEngineImpl.this.m_remote_render_list.get(uid).getView().release();
                RtcEngineImpl.this.m_remote_render_list.get(uid).view = null;
                RtcEngineImpl.this.m_remote_render_list.remove(uid);
            }
        }

        public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }

        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
        }

        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onConnectionStateChanged(state, reason);
            }
        }

        public void onRemoteVideoStateChanged(String uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats remoteAudioStats) {
            super.onRemoteAudioStats(remoteAudioStats);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRemoteAudioStats(remoteAudioStats);
            }
        }

        public void onFirstRemoteAudioDecoded(String uid, int elapsed) {
            super.onFirstRemoteAudioDecoded(uid, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onFirstRemoteAudioDecoded(uid, elapsed);
            }
        }

        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {
            super.onRemoteVideoStats(remoteVideoStats);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRemoteVideoStats(remoteVideoStats);
            }
        }

        public void onVideoSizeChanged(String uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onVideoSizeChanged(uid, width, height, rotation);
            }
        }

        public void onFirstRemoteAudioFrame(String uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onFirstRemoteAudioFrame(uid, elapsed);
            }
        }

        public void onRemoteAudioStateChanged(String uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            }
        }

        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onClientRoleChanged(oldRole, newRole);
            }
        }

        public void onLocalAudioStateChanged(int state, int error) {
            super.onLocalAudioStateChanged(state, error);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onLocalAudioStateChanged(state, error);
            }
        }

        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onAudioRouteChanged(routing);
            }
        }

        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
            if (RtcEngineImpl.this.handler != null) {
                RtcEngineImpl.this.handler.onAudioEffectFinished(soundId);
            }
        }
    };

    /**
     * Native entry points into the libraries loaded by loadNativeLibrary. Most return an int
     * status that the public wrappers pass straight back to the caller.
     */
    private native int nativeAddVideoCapturer(IVideoSource source, int type);

    private native int nativeAdjustAudioMixingPlayoutVolume(int volume);

    private native int nativeAdjustAudioMixingPublishVolume(int volume);

    private native int nativeAdjustAudioMixingVolume(int volume);

    private native int nativeAdjustPlaybackSignalVolume(int volume);

    private native int nativeAdjustRecordingSignalVolume(int volume);

    private native int nativeAdjustUserPlaybackSignalVolume(String uid, int volume);

    /**
     * Creates the native engine from the shared EGL context, used for rendering, and this class's
     * relay handler, used for events. It returns the handle kept in fNativeAppId.
     */
    private native long nativeCreate(Object context, Object eglContext, String appId, String packageName, Object eventHandler);

    private native int nativeDisableAudio();

    private native int nativeDisableVideo();

    private native int nativeEnableAudio();

    private native int nativeEnableAudioVolumeIndication(int interval, int smooth, boolean reportVad);

    private native int nativeEnableDualStreamMode(boolean enabled);

    private native int nativeEnableInEarMonitoring(boolean enabled);

    private native int nativeEnableLocalAudio(boolean enabled);

    private native int nativeEnableLocalVideo(boolean enabled);

    private native int nativeEnableVideo(Object capturer);

    private native int nativeGetAudioMixingPlayoutVolume();

    private native int nativeGetAudioMixingPublishVolume();

    private native String nativeGetCallId();

    private native int nativeGetConnectionState();

    private native double nativeGetEffectsVolume();

    private native String nativeGetErrorDescription(int code);

    private native int nativeJoinChannel(String token, String channelId, String optionalInfo, String uid);

    private native int nativeLeaveChannle();

    private native int nativeMuteAllRemoteAudioStreams(boolean muted);

    private native int nativeMuteAllRemoteVideoStreams(boolean muted);

    private native int nativeMuteLocalAudioStream(boolean muted);

    private native int nativeMuteLocalVideoStream(boolean muted);

    private native int nativeMuteRemoteAudioStream(String uid, boolean muted);

    private native int nativeMuteRemoteVideoStream(String uid, boolean muted);

    private native int nativePauseAllEffects();

    private native int nativePauseAudioMixing();

    private native int nativePauseEffect(int soundId);

    private native int nativePlayEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    private native int nativePreloadEffect(int soundId, String filePath);

    private native int nativePushExternalVideoFrame(int format, int stride, int height, long timeStamp, int rotation, int cropLeft, int cropRight, int cropTop, int cropBottom, int textureId, byte[] buf, float[] transform, boolean syncMode, EGLContext eglContext11, android.opengl.EGLContext eglContext14, int bufType);

    private native int nativeReNewToken(String token);

    private native void nativeRelease();

    private native int nativeResumeAllEffects();

    private native int nativeResumeAudioMixing();

    private native int nativeResumeEffect(int soundId);

    private native int nativeSetAudioProfile(int profile, int scenario);

    private native int nativeSetChannelProfile(int profile);

    private native int nativeSetClientRole(int role);

    private native int nativeSetDefaultMuteAllRemoteAudioStreams(boolean muted);

    private native int nativeSetDefaultMuteAllRemoteVideoStreams(boolean muted);

    private native int nativeSetEffectsVolume(double volume);

    private native int nativeSetExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode);

    private native int nativeSetInEarMonitoringVolume(int volume);

    private native int nativeSetLogFile(String filePath);

    private native int nativeSetParameters(String parameters);

    private native int nativeSetRemoteDefaultVideoStreamType(int streamType);

    private native int nativeSetRemoteVideoStreamType(String uid, int streamType);

    private native int nativeSetVideoEncoderConfiguration(int width, int height, int frameRate, int minFrameRate, int bitrate, int minBitrate, int orientationMode, int degradationPrefer, int mirrorMode);

    private native int nativeSetVolumeOfEffect(int soundId, double volume);

    private native int nativeSetupJavaVideoLocal(long renderPointer, int renderMode, int mirrorMode, String uid);

    private native int nativeSetupVideoRemote(long renderPointer, int mirrorMode, String uid);

    private native int nativeStartAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    private native int nativeStartPreview();

    private native int nativeStopAllEffects();

    private native int nativeStopAudioMixing();

    private native int nativeStopEffect(int soundId);

    private native int nativeStopPreview();

    private native int nativeSwitchChannel(String token, String channelId);

    private native int nativeUnloadEffect(int soundId);

    private native int nativesetLogFileSize(int size);

    private native int nativesetLogFilter(int filter);

    public int registerAudioFrameObserver(IAudioFrameObserver audioFrameObserver) {
        return 0;
    }

    public EglBase getEglBase() {
        return this.mEglBase;
    }

    /**
     * Order matters here. The EGL base is created before nativeCreate because its context is
     * passed in. The native engine exists before the audio manager starts, because the manager's
     * device callbacks relay route events and may call setInEarMonitoring, which calls into native
     * code.
     */
    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) {
        this.mContext = new WeakReference<>(context);
        this.appId = appId;
        this.handler = handler;
        this.mEglBase = EglBase.create();
        // Tells WebRTC's audio layer to treat this device as blacklisted for OpenSL ES, before any
        // audio starts.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        // The returned directory is not kept.
        context.getExternalFilesDir(context.getPackageName());
        // ARDeviceUtil gets this engine as its LifecycleEvent listener, whose events arrive in
        // onBackGround. It also supplies the memory and CPU figures read by the private getters
        // near the end.
        this.arDeviceUtil = new ARDeviceUtil(this.mContext.get(), this);
        this.fNativeAppId = nativeCreate(this.mContext.get(), this.mEglBase.getEglBaseContext(), appId, this.mContext.get().getPackageName(), this.engineEventHandler);
        this.arAudioManager = ARAudioManager.create(context.getApplicationContext());
        this.arAudioManager.start(new ARAudioManager.AudioManagerEvents() {

            @Override
            public void onAudioDeviceChanged(ARAudioManager.AudioDevice audioDevice, Set<ARAudioManager.AudioDevice> availableDevices) {
                // The new device is recorded before anything else, so setInEarMonitoring below
                // sees WIRED_HEADSET. Each device kind is reported to the app as a route code.
                // Only a wired headset also reapplies the stored in-ear request.
                RtcEngineImpl.this.curAudioDevice = audioDevice;
                switch (audioDevice) {
                    case SPEAKER_PHONE:
                        RtcEngineImpl.this.engineEventHandler.onAudioRouteChanged(3);
                        break;
                    case BLUETOOTH:
                        RtcEngineImpl.this.engineEventHandler.onAudioRouteChanged(5);
                        break;
                    case WIRED_HEADSET:
                        RtcEngineImpl.this.engineEventHandler.onAudioRouteChanged(0);
                        RtcEngineImpl.this.setInEarMonitoring(RtcEngineImpl.this.isOpenEarMonitoring);
                        break;
                    case EARPIECE:
                        RtcEngineImpl.this.engineEventHandler.onAudioRouteChanged(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only registers the handler. The context and app id are not used.
     */
    public void reinitialize(Context context, String appId, IRtcEngineEventHandler handler) {
        addHandler(handler);
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        this.mRtcHandlers.put(handler, 0);
    }

    /**
     * The library names are fixed. aaudio is loaded only on API levels 23 to 25, that is above
     * LOLLIPOP_MR1 (22) and below O (26).
     */
    public static void loadNativeLibrary() {
        System.loadLibrary("videv");
        System.loadLibrary("arrtc");
        System.loadLibrary("c++_shared");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            System.loadLibrary("aaudio");
        }
    }

    /**
     * The static synchronized modifier and the inner block lock the same class monitor. If a
     * loadLibrary call throws, the error propagates and sLibLoaded stays false, so a later call
     * tries again. Once the flag is set, later calls return true without loading anything.
     */
    public static synchronized boolean initializeNativeLibs() {
        boolean loaded;
        synchronized (RtcEngineImpl.class) {
            if (!sLibLoaded) {
                loadNativeLibrary();
                sLibLoaded = true;
            }
            loaded = sLibLoaded;
        }
        return loaded;
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        if (this.mRtcHandlers.containsKey(handler)) {
            this.mRtcHandlers.remove(handler);
        }
    }

    /**
     * Sound effect methods of IAudioEffectManager. getAudioEffectManager returns this instance, so
     * each call forwards its soundId and values to native code unchanged.
     */
    public double getEffectsVolume() {
        return nativeGetEffectsVolume();
    }

    public int setEffectsVolume(double volume) {
        return nativeSetEffectsVolume(volume);
    }

    public int setVolumeOfEffect(int soundId, double volume) {
        return nativeSetVolumeOfEffect(soundId, volume);
    }

    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return nativePlayEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
    }

    public int stopEffect(int soundId) {
        return nativeStopEffect(soundId);
    }

    public int stopAllEffects() {
        return nativeStopAllEffects();
    }

    public int preloadEffect(int soundId, String filePath) {
        return nativePreloadEffect(soundId, filePath);
    }

    public IAudioEffectManager getAudioEffectManager() {
        return this;
    }

    public boolean isTextureEncodeSupported() {
        return false;
    }

    public int unloadEffect(int soundId) {
        return nativeUnloadEffect(soundId);
    }

    public int pauseEffect(int soundId) {
        return nativePauseEffect(soundId);
    }

    public int pauseAllEffects() {
        return nativePauseAllEffects();
    }

    public int resumeEffect(int soundId) {
        return nativeResumeEffect(soundId);
    }

    public int resumeAllEffects() {
        return nativeResumeAllEffects();
    }

    @Override
    public void onBackGround(boolean isBackground) {
        // Logs only while a native engine exists, that is while fNativeAppId is not 0. The
        // background flag is used for nothing else here.
        if (this.fNativeAppId != 0) {
            Log.d("后台", "is back=" + isBackground);
        }
    }

    /**
     * Runs on the poller thread every second. On a connected network it compares the current
     * type's name with the stored one; on a change it stores the type and reports it to the app
     * and the native layer. A network that exists but is not CONNECTED changes nothing. With no
     * active network it stores NETWORK_NO and reports once until a connection is seen again.
     * Example: NETWORK_NO is stored and a type T connects; the names differ, so there is one
     * report, and the next tick finds the same name and reports nothing.
     */
    private void getNetWorkStatus() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.mContext.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                this.isNoNet = false;
                ARNetUtil.NetworkType networkType = ARNetUtil.getNetworkType();
                // Covers a null stored type. After this branch the names match, so the check below
                // does not report a second time.
                if (this.mCurNetWorkType == null) {
                    this.mCurNetWorkType = networkType;
                    IRtcEngineEventHandler appHandler = this.handler;
                    if (appHandler != null) {
                        appHandler.onNetworkTypeChanged(networkType.type);
                    }
                    notifyNetChanged();
                }
                if (!networkType.name().equals(this.mCurNetWorkType.name())) {
                    this.mCurNetWorkType = networkType;
                    IRtcEngineEventHandler appHandler = this.handler;
                    if (appHandler != null) {
                        appHandler.onNetworkTypeChanged(networkType.type);
                    }
                    notifyNetChanged();
                }
            }
        } else {
            // mCurNetWorkType is overwritten on every tick of an outage, but isNoNet limits the
            // report to the first tick.
            ARNetUtil.NetworkType networkType = ARNetUtil.NetworkType.NETWORK_NO;
            this.mCurNetWorkType = networkType;
            if (!this.isNoNet) {
                this.isNoNet = true;
                IRtcEngineEventHandler appHandler = this.handler;
                if (appHandler != null) {
                    appHandler.onNetworkTypeChanged(networkType.type);
                }
                notifyNetChanged();
            }
        }
    }

    /**
     * Sends the change to native code through the same JSON parameter path as setParameters, as an
     * object with Cmd LocalNetChanged and the numeric netType. On a JSONException the stack trace
     * is printed and the native call is skipped.
     */
    private void notifyNetChanged() {
        JSONObject json = new JSONObject();
        try {
            json.put("Cmd", "LocalNetChanged");
            json.put("netType", this.mCurNetWorkType.type);
            nativeSetParameters(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tear-down is split in two. The cleanup of views, EGL, audio manager, handler and poller is
     * posted to ARMainHandler. nativeRelease runs on the calling thread right after the post, and
     * then fNativeAppId is reset to 0.
     */
    public void doDestroy() {
        ARMainHandler.getInstance().post(new Runnable() {

            public void run() {
                if (RtcEngineImpl.this.arAudioManager != null) {
                    RtcEngineImpl.this.arAudioManager.stop();
                    RtcEngineImpl.this.arAudioManager = null;
                }
                if (RtcEngineImpl.this.m_local_video_canvas != null && RtcEngineImpl.this.m_local_video_canvas.getView() != null) {
                    RtcEngineImpl.this.m_local_video_canvas.getView().release();
                    RtcEngineImpl.this.m_local_video_canvas.view = null;
                }
                if (RtcEngineImpl.this.mEglBase != null) {
                    RtcEngineImpl.this.mEglBase.release();
                }
                // Clearing the handler stops the event relays from reaching the app. Each remote
                // view is then released and nulled before the map is emptied.
                RtcEngineImpl.this.handler = null;
                Map<String, VideoCanvas> map = RtcEngineImpl.this.m_remote_render_list;
                for (String uid : map.keySet()) {
                    map.get(uid).getView().release();
                    map.get(uid).view = null;
                }
                RtcEngineImpl.this.m_remote_render_list.clear();
                if (RtcEngineImpl.this.arNetWorkThread != null) {
                    RtcEngineImpl.this.arNetWorkThread.exit = true;
                    RtcEngineImpl.this.arNetWorkThread = null;
                }
                RtcEngineImpl.this.mVideoCapturer = null;
            }
        });
        nativeRelease();
        this.fNativeAppId = 0;
    }

    /**
     * Returns 101 for an empty app id or one over 32 characters, and 102 for an empty channel id
     * or one over 64 characters, before anything else happens. For example, a 65-character channel
     * id returns 102 and starts no poller. A null token or info is sent as an empty string, while
     * uid is passed as given.
     */
    public int joinChannel(String token, String channelId, String optionalInfo, String uid) {
        if (TextUtils.isEmpty(this.appId)) {
            return 101;
        }
        if (this.appId.length() > 32) {
            return 101;
        }
        if (TextUtils.isEmpty(channelId)) {
            return 102;
        }
        if (channelId.length() > 64) {
            return 102;
        }
        if (token == null) {
            token = "";
        }
        String info = optionalInfo == null ? "" : optionalInfo;
        // Each join starts a new network poller and stops the one before it. leaveChannel and
        // doDestroy are what stop the last one.
        if (this.arNetWorkThread != null) {
            this.arNetWorkThread.exit = true;
        }
        // A new thread is created each time because a Thread object can only be started once.
        this.arNetWorkThread = new ARNetWorkThread();
        this.arNetWorkThread.exit = false;
        this.arNetWorkThread.start();
        return nativeJoinChannel(token, channelId, info, uid);
    }

    /**
     * Releases the remote views and stops the poller before the native leave. The local canvas and
     * the capturer are not touched here.
     */
    public int leaveChannel() {
        Map<String, VideoCanvas> map = this.m_remote_render_list;
        for (String uid : map.keySet()) {
            map.get(uid).getView().release();
            map.get(uid).view = null;
        }
        this.m_remote_render_list.clear();
        ARNetWorkThread netWorkThread = this.arNetWorkThread;
        if (netWorkThread != null) {
            netWorkThread.exit = true;
            this.arNetWorkThread = null;
        }
        this.mCurNetWorkType = ARNetUtil.NetworkType.NETWORK_NO;
        return nativeLeaveChannle();
    }

    /**
     * Both this setter and setClientRole store the value in a field before forwarding it, whatever
     * the native result.
     */
    public int setChannelProfile(int channelProfile) {
        this.channelProfile = channelProfile;
        return nativeSetChannelProfile(channelProfile);
    }

    public int setClientRole(int role) {
        this.role = role;
        return nativeSetClientRole(role);
    }

    /**
     * Applies the same channel-id check as joinChannel (102 for empty or over 64 characters). It
     * does not check the app id, does not replace a null token and does not restart the poller.
     */
    public int switchChannel(String token, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return 102;
        }
        if (channelId.length() > 64) {
            return 102;
        }
        return nativeSwitchChannel(token, channelId);
    }

    public int enableDualStreamMode(boolean enabled) {
        return nativeEnableDualStreamMode(enabled);
    }

    public int setRemoteVideoStreamType(String uid, int streamType) {
        return nativeSetRemoteVideoStreamType(uid, streamType);
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        return nativeSetRemoteDefaultVideoStreamType(streamType);
    }

    public int enableAudio() {
        return nativeEnableAudio();
    }

    public int disableAudio() {
        return nativeDisableAudio();
    }

    public int setAudioProfile(int profile, int scenario) {
        return nativeSetAudioProfile(profile, scenario);
    }

    /**
     * Volumes outside 0 to 400 return -1 without reaching native code; for example 401 returns -1
     * and 400 is forwarded. The two playback adjusters below use the same range.
     */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -1;
        }
        new Thread(new Runnable() {

            public void run() {
            }
        }).start();
        return nativeAdjustRecordingSignalVolume(volume);
    }

    public int adjustUserPlaybackSignalVolume(String uid, int volume) {
        if (volume < 0 || volume > 400) {
            return -1;
        }
        return nativeAdjustUserPlaybackSignalVolume(uid, volume);
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -1;
        }
        return nativeAdjustPlaybackSignalVolume(volume);
    }

    public int enableLocalAudio(boolean enabled) {
        return nativeEnableLocalAudio(enabled);
    }

    public int muteLocalAudioStream(boolean muted) {
        return nativeMuteLocalAudioStream(muted);
    }

    public int muteRemoteAudioStream(String uid, boolean muted) {
        return nativeMuteRemoteAudioStream(uid, muted);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return nativeMuteAllRemoteAudioStreams(muted);
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        return nativeSetDefaultMuteAllRemoteAudioStreams(muted);
    }

    /**
     * The request is stored before it is applied, so onAudioDeviceChanged can apply it later when
     * a wired headset becomes the current device.
     */
    public int enableInEarMonitoring(boolean isOpenEarMonitoring) {
        this.isOpenEarMonitoring = isOpenEarMonitoring;
        return setInEarMonitoring(isOpenEarMonitoring);
    }

    // In-ear monitoring is only switched on while a wired headset is the current device.
    private int setInEarMonitoring(boolean enabled) {
        // Example: an enable while on the speaker returns 0 and does nothing. Plugging in a
        // headset then triggers the device callback, which calls this with the stored true and
        // opens the native monitor. A second enable returns 0, and a disable only reaches native
        // code if the monitor was opened.
        if (enabled) {
            if (this.curAudioDevice != ARAudioManager.AudioDevice.WIRED_HEADSET || this.isOpeningEarMonitoring) {
                return 0;
            }
            this.isOpeningEarMonitoring = true;
            return nativeEnableInEarMonitoring(enabled);
        } else if (!this.isOpeningEarMonitoring) {
            return 0;
        } else {
            this.isOpeningEarMonitoring = false;
            return nativeEnableInEarMonitoring(enabled);
        }
    }

    /**
     * 0, negative values and values over 100 return 0 without a native call, so a rejected volume
     * looks the same as a success to the caller.
     */
    public int setInEarMonitoringVolume(int volume) {
        if (volume <= 0 || volume > 100) {
            return 0;
        }
        return nativeSetInEarMonitoringVolume(volume);
    }

    /**
     * Starts from camera index 0 and switches to index 1, with the front camera's name, only when
     * more than one camera exists and a front camera was found. On a single-camera device
     * mCameraId therefore stays 0 and isFrontCamera is false. An existing capturer is reused
     * without reselecting its device; disableVideo is what drops it.
     */
    public int enableVideo() {
        this.mCameraId = 0;
        String deviceName = CameraEnumerationAndroid.getDeviceName(0);
        String nameOfFrontFacingDevice = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
        if (CameraEnumerationAndroid.getDeviceCount() > 1 && nameOfFrontFacingDevice != null) {
            this.mCameraId = 1;
            deviceName = nameOfFrontFacingDevice;
        }
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid == null) {
            // The camera callbacks only log, except opening, first frame and close, which also
            // update isCameraOpen for switchCamera.
            this.mVideoCapturer = VideoCapturerAndroid.create(deviceName, new CameraVideoCapturer.CameraEventsHandler() {

                @Override
                public void onCameraError(String errorDescription) {
                    Log.d("相机", "onCameraError" + errorDescription);
                }

                @Override
                public void onCameraDisconnected() {
                    Log.d("相机", "onCameraDisconnected");
                }

                @Override
                public void onCameraFreezed(String errorDescription) {
                    Log.d("相机", "onCameraFreezed");
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    RtcEngineImpl.this.isCameraOpen = true;
                    Log.d("相机", "onCameraOpening");
                }

                @Override
                public void onFirstFrameAvailable() {
                    RtcEngineImpl.this.isCameraOpen = true;
                    Log.d("相机", "onFirstFrameAvailable");
                }

                @Override
                public void onCameraClosed() {
                    RtcEngineImpl.this.isCameraOpen = false;
                    Log.d("相机", "onCameraClosed");
                }
            });
            // On both paths the capturer gets the current application handler before native video
            // is enabled with it.
            this.mVideoCapturer.setRtcEngineEventHandler(this.handler);
            return nativeEnableVideo(this.mVideoCapturer);
        }
        videoCapturerAndroid.setRtcEngineEventHandler(this.handler);
        return nativeEnableVideo(this.mVideoCapturer);
    }

    /**
     * Releases all remote views and drops the capturer, so the camera query and control methods
     * below return their defaults until enableVideo builds a new one. The local view is not
     * released here.
     */
    public int disableVideo() {
        Map<String, VideoCanvas> map = this.m_remote_render_list;
        for (String uid : map.keySet()) {
            map.get(uid).getView().release();
            map.get(uid).view = null;
        }
        this.m_remote_render_list.clear();
        this.mVideoCapturer = null;
        return nativeDisableVideo();
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration videoEncoderConfiguration) {
        return nativeSetVideoEncoderConfiguration(videoEncoderConfiguration.dimensions.width, videoEncoderConfiguration.dimensions.height, videoEncoderConfiguration.frameRate, videoEncoderConfiguration.minFrameRate, videoEncoderConfiguration.bitrate, videoEncoderConfiguration.minBitrate, videoEncoderConfiguration.orientationMode.getValue(), videoEncoderConfiguration.degradationPrefer.getValue(), videoEncoderConfiguration.mirrorMode);
    }

    /**
     * The log line is written even when no audio manager exists, for example after doDestroy.
     */
    public void setAudioMode(boolean mode) {
        ARAudioManager audioManager = this.arAudioManager;
        if (audioManager != null) {
            audioManager.setMode(mode);
        }
        Log.d("ARAR", "setAudioMode " + mode);
    }

    /**
     * Returns -1 for a null canvas, and 0 without registering anything for a canvas with no view.
     * An existing entry for the uid has its view released and is removed before the new canvas is
     * styled. renderMode 1 means aspect fill and any other value aspect fit; mirrorMode 1 mirrors.
     */
    public int setupRemoteVideo(VideoCanvas videoCanvas) {
        if (videoCanvas == null) {
            return -1;
        }
        if (videoCanvas.view == null) {
            return 0;
        }
        if (this.m_remote_render_list.containsKey(videoCanvas.uid)) {
            if (this.m_remote_render_list.get(videoCanvas.uid).getView() != null) {
                this.m_remote_render_list.get(videoCanvas.uid).getView().release();
            }
            this.m_remote_render_list.remove(videoCanvas.uid);
        }
        videoCanvas.getView().setScalingType(videoCanvas.renderMode == 1 ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        videoCanvas.getView().setMirror(videoCanvas.mirrorMode == 1);
        // A canvas with an empty uid is styled but never registered or sent to native code, and
        // the method returns 0.
        if (this.m_remote_render_list.containsKey(videoCanvas.uid) || TextUtils.isEmpty(videoCanvas.uid)) {
            return 0;
        }
        this.m_remote_render_list.put(videoCanvas.uid, videoCanvas);
        // The view must also implement VideoRenderer.Callbacks, or the cast throws. Native code
        // draws this user through the renderer's pointer, together with the mirror mode and uid.
        return nativeSetupVideoRemote(new VideoRenderer((VideoRenderer.Callbacks) videoCanvas.view).GetRenderPointer(), videoCanvas.mirrorMode, videoCanvas.uid);
    }

    /**
     * Changes apply only to uids already registered by setupRemoteVideo, and each setting is
     * touched only when it differs from the stored one. The result is -1 for an empty uid and 0
     * for any other uid, registered or not.
     */
    public int setRemoteRenderMode(String uid, int renderMode, int mirrorMode) {
        if (TextUtils.isEmpty(uid)) {
            return -1;
        }
        if (this.m_remote_render_list.containsKey(uid)) {
            VideoCanvas videoCanvas = this.m_remote_render_list.get(uid);
            if (videoCanvas.renderMode != renderMode) {
                videoCanvas.getView().setScalingType(renderMode == 1 ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                videoCanvas.renderMode = renderMode;
            }
            if (videoCanvas.mirrorMode != mirrorMode) {
                videoCanvas.getView().setMirror(mirrorMode == 1);
                videoCanvas.mirrorMode = mirrorMode;
            }
        }
        return 0;
    }

    /**
     * Returns -1 with an externally pushed source (type 3) or a null canvas. The previous local
     * view is released before the new canvas is checked, so a canvas with a null view detaches the
     * old view and then returns -1.
     */
    public int setupLocalVideo(VideoCanvas videoCanvas) {
        if (this.mVideoSourceType == 3) {
            return -1;
        }
        if (videoCanvas == null) {
            return -1;
        }
        VideoCanvas previousCanvas = this.m_local_video_canvas;
        if (!(previousCanvas == null || previousCanvas.getView() == null)) {
            this.m_local_video_canvas.getView().release();
            this.m_local_video_canvas.view = null;
        }
        if (videoCanvas.view == null) {
            return -1;
        }
        // mirrorMode 0 follows the camera and mirrors only when isFrontCamera holds; 1 always
        // mirrors; any other value never does. For example, mode 0 with mCameraId 1 mirrors.
        videoCanvas.getView().setMirror(videoCanvas.mirrorMode == 0 ? isFrontCamera() : videoCanvas.mirrorMode == 1);
        this.m_localRenderMirrorMode = videoCanvas.mirrorMode;
        this.m_localRenderMode = videoCanvas.renderMode;
        videoCanvas.getView().setScalingType(videoCanvas.renderMode == 1 ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // Native code draws the local video through this renderer's pointer. The canvas is stored
        // so that later mode changes, camera switches and doDestroy can reach its view.
        VideoRenderer videoRenderer = new VideoRenderer(videoCanvas.getView());
        this.m_local_video_canvas = videoCanvas;
        Log.d("相机", "设置显示");
        return nativeSetupJavaVideoLocal(videoRenderer.GetRenderPointer(), videoCanvas.renderMode, videoCanvas.mirrorMode, videoCanvas.uid);
    }

    /**
     * Does nothing without a local view and always returns 0. Each mode is reapplied only when it
     * differs from the value stored by setupLocalVideo or by a previous call.
     */
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        VideoCanvas videoCanvas = this.m_local_video_canvas;
        if (!(videoCanvas == null || videoCanvas.getView() == null)) {
            if (this.m_localRenderMode != renderMode) {
                this.m_localRenderMode = renderMode;
                this.m_local_video_canvas.getView().setScalingType(renderMode == 1 ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
            if (this.m_localRenderMirrorMode != mirrorMode) {
                this.m_localRenderMirrorMode = mirrorMode;
                this.m_local_video_canvas.getView().setMirror(mirrorMode == 0 ? isFrontCamera() : isFrontCamera() && mirrorMode == 1);
            }
        }
        return 0;
    }

    /**
     * Refused with -4 while frames are pushed externally (type 3); any other source type goes on
     * to the native preview.
     */
    public int startPreview() {
        if (this.mVideoSourceType == 3) {
            return -4;
        }
        return nativeStartPreview();
    }

    public int stopPreview() {
        return nativeStopPreview();
    }

    public int enableLocalVideo(boolean enabled) {
        return nativeEnableLocalVideo(enabled);
    }

    public int muteLocalVideoStream(boolean muted) {
        return nativeMuteLocalVideoStream(muted);
    }

    public int muteRemoteVideoStream(String uid, boolean muted) {
        return nativeMuteRemoteVideoStream(uid, muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return nativeMuteAllRemoteVideoStreams(muted);
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return nativeSetDefaultMuteAllRemoteVideoStreams(muted);
    }

    /**
     * Returns -1 unless the camera source (type 1) is active. It returns 0 without switching when
     * the camera is not open, no capturer exists or only one camera is present.
     */
    public int switchCamera() {
        if (this.mVideoSourceType != 1) {
            return -1;
        }
        if (!this.isCameraOpen || this.mVideoCapturer == null || CameraEnumerationAndroid.getDeviceCount() <= 1) {
            return 0;
        }
        // The camera id cycles through all cameras. With two cameras: 1 → 0 → 1. A failed switch
        // puts it back.
        final int previousCameraId = this.mCameraId;
        this.mCameraId = (this.mCameraId + 1) % CameraEnumerationAndroid.getDeviceCount();
        this.mVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {

            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // The mirror is reapplied by the same rule as setLocalRenderMode, using the front
                // flag reported for the new camera, and only while a local view is set.
                VideoCanvas videoCanvas = RtcEngineImpl.this.m_local_video_canvas;
                if (!(videoCanvas == null || videoCanvas.getView() == null)) {
                    videoCanvas.getView().setMirror(RtcEngineImpl.this.m_localRenderMirrorMode == 0 ? isFrontCamera : RtcEngineImpl.this.m_localRenderMirrorMode == 1 && isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                RtcEngineImpl.this.mCameraId = previousCameraId;
            }
        });
        return 0;
    }

    /**
     * Each camera query and control below reads mVideoCapturer once into a local, and returns
     * false, 0 or 0.0f when no capturer exists. The torch and face-focus setters return 0 whatever
     * the capturer does.
     */
    public boolean isCameraZoomSupported() {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.isZoomSupported();
        }
        return false;
    }

    public boolean isCameraTorchSupported() {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.isTorchSupported();
        }
        return false;
    }

    public boolean isCameraFocusSupported() {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.isFocusSupported();
        }
        return false;
    }

    public boolean isCameraExposurePositionSupported() {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.isExposureSupported();
        }
        return false;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.isAutoFaceFocusSupported();
        }
        return false;
    }

    public int setCameraZoomFactor(float factor) {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.setZoom(factor);
        }
        return 0;
    }

    public float getCameraMaxZoomFactor() {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.getMaxZoom();
        }
        return 0.0f;
    }

    public int setCameraFocusPositionInPreview(float x, float y, int width, int height) {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.setFocus(x, y, width, height);
        }
        return 0;
    }

    public int setCameraExposurePosition(float x, float y, int width, int height) {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            return videoCapturerAndroid.setExposure(x, y, width, height);
        }
        return 0;
    }

    public int setCameraTorchOn(boolean isOn) {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            videoCapturerAndroid.setTorchMode(isOn);
        }
        return 0;
    }

    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        VideoCapturerAndroid videoCapturerAndroid = this.mVideoCapturer;
        if (videoCapturerAndroid != null) {
            videoCapturerAndroid.setCameraAutoFocusFaceModeEnabled(enabled);
        }
        return 0;
    }

    /**
     * Index 1 counts as the front camera, matching enableVideo's choice when a front camera
     * exists. With three cameras, switchCamera moves 1 → 2 → 0 → 1, and only index 1 counts as
     * front.
     */
    private boolean isFrontCamera() {
        return this.mCameraId == 1;
    }

    public int renewToken(String token) {
        return nativeReNewToken(token);
    }

    /**
     * Only true changes anything. false leaves the default device as it was and still returns 0.
     */
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        if (defaultToSpeaker) {
            ARAudioManager audioManager = this.arAudioManager;
            if (audioManager != null) {
                audioManager.setDefaultAudioDevice(ARAudioManager.AudioDevice.SPEAKER_PHONE);
            }
        }
        return 0;
    }

    /**
     * true makes the speaker the default device and false makes it the earpiece. The result is 0
     * in every case, including when no audio manager exists.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        ARAudioManager audioManager = this.arAudioManager;
        if (audioManager == null) {
            return 0;
        }
        if (enabled) {
            audioManager.setDefaultAudioDevice(ARAudioManager.AudioDevice.SPEAKER_PHONE);
            return 0;
        }
        audioManager.setDefaultAudioDevice(ARAudioManager.AudioDevice.EARPIECE);
        return 0;
    }

    /**
     * Asks the audio manager for its selected device instead of recalling the last request, and
     * returns false once the manager is gone.
     */
    public boolean isSpeakerphoneEnabled() {
        ARAudioManager audioManager = this.arAudioManager;
        return audioManager != null && audioManager.getSelectedAudioDevice() == ARAudioManager.AudioDevice.SPEAKER_PHONE;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return nativeEnableAudioVolumeIndication(interval, smooth, reportVad);
    }

    /**
     * The permission helpers use checkCallingOrSelfPermission on the held context. The file check
     * needs both read and write external storage.
     */
    private boolean haveRECPerm() {
        if (this.mContext.get().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean haveCameraPerm() {
        if (this.mContext.get().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean haveFilePerm() {
        if (this.mContext.get().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && this.mContext.get().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The path reaches native code only if both storage permissions are held and the path is
     * non-empty, exists and is not a regular file, such as a directory. Every other case returns
     * -1.
     */
    public int setLogFile(String filePath) {
        if (!haveFilePerm()) {
            return -1;
        }
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return -1;
        }
        if (!file.isFile()) {
            return nativeSetLogFile(filePath);
        }
        return -1;
    }

    public int setLogFilter(int filter) {
        return nativesetLogFilter(filter);
    }

    public int setLogFileSize(int size) {
        return nativesetLogFileSize(size);
    }

    public int getConnectionState() {
        return nativeGetConnectionState();
    }

    /**
     * Same native path that notifyNetChanged uses for its network JSON.
     */
    public int setParameters(String parameters) {
        return nativeSetParameters(parameters);
    }

    public String getErrorDescription(int code) {
        return nativeGetErrorDescription(code);
    }

    public String getCallId() {
        return nativeGetCallId();
    }

    /**
     * The audio mixing calls pass their arguments to native code unchanged. Unlike the signal
     * volume adjusters, no range check is made here.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return nativeStartAudioMixing(filePath, loopback, replace, cycle);
    }

    public int stopAudioMixing() {
        return nativeStopAudioMixing();
    }

    public int pauseAudioMixing() {
        return nativePauseAudioMixing();
    }

    public int resumeAudioMixing() {
        return nativeResumeAudioMixing();
    }

    public int adjustAudioMixingVolume(int volume) {
        return nativeAdjustAudioMixingVolume(volume);
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        return nativeAdjustAudioMixingPlayoutVolume(volume);
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        return nativeAdjustAudioMixingPublishVolume(volume);
    }

    public int getAudioMixingPlayoutVolume() {
        return nativeGetAudioMixingPlayoutVolume();
    }

    public int getAudioMixingPublishVolume() {
        return nativeGetAudioMixingPublishVolume();
    }

    /**
     * Compares the current thread with the main looper's thread, logs which case holds, and
     * returns true only on the UI thread.
     */
    public static boolean checkIfInUIThread(String methodName) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Log.i("RtcEngine", methodName + " in UI Thread");
            return true;
        }
        Log.i("RtcEngine", methodName + " not in UI Thread");
        return false;
    }

    // Polls the network state once per second until exit is set.
    class ARNetWorkThread extends Thread {
        /**
         * volatile so that an exit set on another thread, by joinChannel, leaveChannel or the
         * doDestroy cleanup, is seen by the loop. The flag is checked once per pass, so the thread
         * can take up to about a second to end.
         */
        public volatile boolean exit = false;

        ARNetWorkThread() {
        }

        @Override
        public void run() {
            super.run();
            while (!this.exit) {
                RtcEngineImpl.this.getNetWorkStatus();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * true selects pushed frames (type 3) and false returns to the camera (type 1). The native
     * result is not returned.
     */
    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        if (enable) {
            this.mVideoSourceType = 3;
        } else {
            this.mVideoSourceType = 1;
        }
        nativeSetExternalVideoSource(enable, useTexture, pushMode);
    }

    /**
     * Frames are accepted only after setExternalVideoSource(true). The method returns true once
     * the frame is handed over, whatever nativePushExternalVideoFrame returns.
     */
    public boolean pushExternalVideoFrame(ARVideoFrame videoFrame) {
        if (videoFrame == null || this.mVideoSourceType != 3) {
            return false;
        }
        nativePushExternalVideoFrame(videoFrame.format, videoFrame.stride, videoFrame.height, videoFrame.timeStamp, videoFrame.rotation, videoFrame.cropLeft, videoFrame.cropRight, videoFrame.cropTop, videoFrame.cropBottom, videoFrame.textureID, videoFrame.buf, videoFrame.transform, videoFrame.syncMode, videoFrame.eglContext11, videoFrame.eglContext14, videoFrame.bufType);
        return true;
    }

    /**
     * A null source sets type 0 and returns -1. Otherwise type 2 is set, the source is registered
     * natively with the fixed argument 1, and the method returns 0 regardless of the native
     * result.
     */
    public int setVideoSource(IVideoSource videoSource) {
        if (videoSource == null) {
            this.mVideoSourceType = 0;
            return -1;
        }
        this.mVideoSourceType = 2;
        nativeAddVideoCapturer(videoSource, 1);
        return 0;
    }

    /**
     * The memory and CPU figures come straight from ARDeviceUtil, which was built in the
     * constructor.
     */
    private int getMemApp() {
        return this.arDeviceUtil.getProcessMemUsage();
    }

    private double getMemSysPercent() {
        return this.arDeviceUtil.getSysUsedPercentValue();
    }

    private double getMemAppPercent() {
        return this.arDeviceUtil.getProcessPercentValue();
    }

    private double getCpuAppPercent() {
        return this.arDeviceUtil.getProcessCpuRate();
    }

    private double getCpuSysPrecent() {
        return this.arDeviceUtil.getCpuUsage();
    }

    /**
     * A stored type whose value is -1 is replaced by NETWORK_NO and stored before its value is
     * returned.
     */
    private int getNetType() {
        if (this.mCurNetWorkType.type == -1) {
            this.mCurNetWorkType = ARNetUtil.NetworkType.NETWORK_NO;
        }
        return this.mCurNetWorkType.type;
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * Returns the SIM operator's name from TelephonyManager, reached through the held context.
     */
    public String getNetOperator() {
        return ((TelephonyManager) this.mContext.get().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }
}
