/*
 * Bridges a real-time audio/video engine to a web-view script layer. Each jsmethod_ call reads its
 * arguments from a UZModuleContext, forwards them to one shared RtcEngine and replies with the
 * engine's integer status as {"code": n}. jsmethod_init must run first: every engine-backed method
 * is skipped while mRtcEngine is null, and in that case it sends no reply at all. Engine events
 * arrive in mRtcEventHandler, are deferred through runOnUiThread and forwarded to the context that
 * the matching *Listener method last stored. Renderer views for local and remote video are
 * created, inserted into the window and tracked in mLocalSurfaceView and mUidsList, then torn down
 * on channel leave or destroy.
 */
package org.dorrobex.ar.rtc;

import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

import org.ar.rtc.IRtcEngineEventHandler;
import org.ar.rtc.RtcEngine;
import org.ar.rtc.VideoEncoderConfiguration;
import org.ar.rtc.video.VideoCanvas;
import org.json.JSONException;
import org.json.JSONObject;

public class ARRTCModule extends UZModule {
    /**
     * Set only by jsmethod_init and cleared by jsmethod_destroy. While it is null, every
     * engine-backed method returns without replying to its context.
     */
    private RtcEngine mRtcEngine;
    /**
     * Remote renderer views keyed by the remote uid string, with at most one view per uid. Entries
     * leave the map through setupRemoteVideo without a rect, onLeaveChannel or jsmethod_destroy.
     */
    private final HashMap<String, TextureView> mUidsList = new HashMap<>();
    /**
     * The view currently bound as local video, or null. It is replaced each time setupLocalVideo
     * is given a rect and cleared by destroy.
     */
    private TextureView mLocalSurfaceView;
    /**
     * One stored context per engine event. Each is overwritten by its listener method, so only the
     * latest registration receives events, and while a field is null its event is dropped.
     */
    private UZModuleContext mJsCallbackWarning;
    private UZModuleContext mJsCallbackError;
    private UZModuleContext mJsCallbackRequestToken;
    private UZModuleContext mJsCallbackJoinChannel;
    private UZModuleContext mJsCallbackLeaveChannel;
    private UZModuleContext mJsCallbackFirstLocalVideoFrame;
    private UZModuleContext mJsCallbackFirstRemoteVideoDecode;
    private UZModuleContext mJsCallbackUserJoin;
    private UZModuleContext mJsCallbackUserLeave;
    /**
     * Each override copies the event data into final parameters captured by a Runnable. The JSON
     * send and any view changes then run through runOnUiThread rather than directly inside the
     * callback.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onWarning(final int warn) {
            super.onWarning(warn);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackWarning != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            // A JSONException from put is only printed, so in that case the
                            // warning never reaches the script.
                            ret.put("warningCode", warn);
                            sendJsonCallbackToJs(mJsCallbackWarning, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onError(final int err) {
            super.onError(err);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackError != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("errorCode", err);
                            sendJsonCallbackToJs(mJsCallbackError, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackRequestToken != null) {
                        JSONObject ret = new JSONObject();
                        // A token request carries no data, so the script receives an empty object
                        // and can answer through jsmethod_renewToken.
                        sendJsonCallbackToJs(mJsCallbackRequestToken, ret);
                    }
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final String uid, final int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackJoinChannel != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            // The reply holds only channel and uid; the elapsed value is not
                            // forwarded.
                            ret.put("channel", channel);
                            ret.put("uid", uid);
                            sendJsonCallbackToJs(mJsCallbackJoinChannel, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The script is notified before the remote views are torn down, so at that
                    // moment mUidsList still holds them.
                    if (mJsCallbackLeaveChannel != null) {
                        JSONObject ret = new JSONObject();
                        sendJsonCallbackToJs(mJsCallbackLeaveChannel, ret);
                    }
                    // Detach and unbind every remote view once the channel is left
                    for (Map.Entry<String, TextureView> entry : mUidsList.entrySet()) {
                        TextureView view = entry.getValue();
                        removeViewFromCurWindow(view);
                        // A null view with render mode 1 for the uid is the same unbind form that
                        // setupRemoteVideo uses when no rect is given.
                        mRtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, entry.getKey()));
                    }
                    // The map is cleared after the loop, not inside it, because removing entries
                    // from a HashMap while iterating its entrySet with for-each throws
                    // ConcurrentModificationException.
                    mUidsList.clear();
                }
            });
        }

        @Override
        public void onFirstLocalVideoFrame(final int width, final int height, final int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackFirstLocalVideoFrame != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            // Only the frame size is forwarded; elapsed is dropped.
                            ret.put("width", width);
                            ret.put("height", height);
                            sendJsonCallbackToJs(mJsCallbackFirstLocalVideoFrame, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final String uid, final int width, final int height, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackFirstRemoteVideoDecode != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            // The uid is the same string key used for mUidsList and the remote
                            // mute methods, so the script can pass it straight to
                            // setupRemoteVideo.
                            ret.put("uid", uid);
                            ret.put("width", width);
                            ret.put("height", height);
                            sendJsonCallbackToJs(mJsCallbackFirstRemoteVideoDecode, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onUserJoined(final String uid, final int elapsed) {
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackUserJoin != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            // Only the uid is sent. No view is created here; the script must call
                            // setupRemoteVideo itself.
                            ret.put("uid", uid);
                            sendJsonCallbackToJs(mJsCallbackUserJoin, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onUserOffline(final String uid, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsCallbackUserLeave != null) {
                        JSONObject ret = new JSONObject();
                        try {
                            // Only the script is notified: any view for this uid stays in
                            // mUidsList and in the window until setupRemoteVideo without a rect, a
                            // channel leave or destroy removes it.
                            ret.put("uid", uid);
                            sendJsonCallbackToJs(mJsCallbackUserLeave, ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    public ARRTCModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Creates the engine only when none exists, so repeated calls keep the first appId. If create
     * throws, the exception is printed and mRtcEngine stays null, which leaves every engine-backed
     * method silent until a later init succeeds. No reply is sent to moduleContext in either case.
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(getContext(), moduleContext.optString("appId"), mRtcEventHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs even when no engine exists. It takes every remote view and the local view out of the
     * window without unbinding them through setupRemoteVideo or setupLocalVideo, and no reply is
     * sent. The listener contexts are kept, so after a later init they receive events again.
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        for (Map.Entry<String, TextureView> entry : mUidsList.entrySet()) {
            TextureView view = entry.getValue();
            removeViewFromCurWindow(view);
        }
        if (mLocalSurfaceView != null) {
            removeViewFromCurWindow(mLocalSurfaceView);
            mLocalSurfaceView = null;
        }
        mUidsList.clear();
        // The static destroy is followed by nulling the field, which lets a later jsmethod_init
        // create a fresh engine.
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    public void jsmethod_getSdkVersion(UZModuleContext moduleContext) {
        // Needs no engine instance. Unlike the other methods, it replies with the plain version
        // string rather than a {"code": n} object.
        moduleContext.success(RtcEngine.getSdkVersion(), false, true);
    }

    public void jsmethod_setParameters(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.setParameters(moduleContext.optString("params"));
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_setLogFile(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.setLogFile(moduleContext.optString("path"));
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_setLogFilter(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.setLogFilter(moduleContext.optInt("filter"));
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_joinChannel(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The addon argument is always an empty string. An empty or missing token is turned
            // into null, so joinChannel receives no token instead of an empty one. Example:
            // {"channel":"room1","uid":"42"} with no token becomes joinChannel(null, "room1", "",
            // "42").
            String addon = "", token = moduleContext.optString("token");
            if (token.equals("")) {
                token = null;
            }
            String channel = moduleContext.optString("channel"), uid = moduleContext.optString("uid");
            // The reply carries only the call's return code; the join itself is reported
            // separately through onJoinChannelSuccess to the joinChannelSuccessListener context.
            int ret = mRtcEngine.joinChannel(token, channel, addon, uid);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_leaveChannel(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // Remote views are not removed here; that happens in onLeaveChannel when the engine
            // reports the leave.
            int ret = mRtcEngine.leaveChannel();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_setChannelProfile(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The profile integer is passed to the engine without checking its range.
            int profile = moduleContext.optInt("profile"), ret = mRtcEngine.setChannelProfile(profile);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_setClientRole(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The role integer is likewise passed unchecked.
            int role = moduleContext.optInt("role"), ret = mRtcEngine.setClientRole(role);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_renewToken(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String token = moduleContext.optString("token");
            // The token is passed as read, so an empty string is not turned into null the way
            // joinChannel does.
            int ret = mRtcEngine.renewToken(token);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_enableVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.enableVideo();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_disableVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.disableVideo();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_enableLocalVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The boolean is read from the context as given; the engine receives it unchanged.
            boolean enabled = moduleContext.optBoolean("enabled");
            int ret = mRtcEngine.enableLocalVideo(enabled);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_setEnableSpeakerphone(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enabled = moduleContext.optBoolean("enabled");
            int ret = mRtcEngine.setEnableSpeakerphone(enabled);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_setDefaultAudioRouteToSpeakerphone(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean enabled = moduleContext.optBoolean("enabled");
            int ret = mRtcEngine.setDefaultAudioRoutetoSpeakerphone(enabled);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    /**
     * Builds one encoder configuration from width, height, frameRate and bitrate, passing width,
     * height and bitrate unchanged.
     */
    public void jsmethod_setVideoProfile(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int width = moduleContext.optInt("width"),
                    height = moduleContext.optInt("height"), frameRate_int = moduleContext.optInt("frameRate"),
                    bitrate = moduleContext.optInt("bitrate");
            VideoEncoderConfiguration.FRAME_RATE frameRate;
            // Only 1, 7, 10, 15, 24 and 30 map to a rate of their own. Any other value falls back
            // to 15 fps; for example, frameRate 20 yields FRAME_RATE_FPS_15.
            switch (frameRate_int) {
                case 1:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
                    break;
                case 7:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
                    break;
                case 10:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
                    break;
                case 15:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                    break;
                case 24:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
                    break;
                case 30:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
                    break;
                default:
                    frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                    break;
            }
            // The orientation is always fixed portrait, whatever width and height were given.
            int ret = mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(width, height, frameRate, bitrate, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    /**
     * Works in two phases: first it unbinds and removes any existing local view, then, if a rect
     * is given, it creates and binds a new one. Without a rect it only unbinds, or does nothing
     * when no view exists. When both phases run, the context receives two replies, the first one
     * for the unbind.
     */
    public void jsmethod_setupLocalVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            if (mLocalSurfaceView != null) {
                removeViewFromCurWindow(mLocalSurfaceView);
                // A null view with mode 1 and an empty uid is the form used to detach local video.
                int ret = mRtcEngine.setupLocalVideo(new VideoCanvas(null, 1, ""));
                sendJsonResultToJs(moduleContext, ret);
                mLocalSurfaceView = null;
            }
            if (!moduleContext.isNull("rect")) {
                JSONObject rect = moduleContext.optJSONObject("rect");
                // Missing keys read as 0 through JSONObject.optInt. For example, {"x":10,"y":20}
                // gives a view that fills the parent, offset by left and top margins of 10 and 20.
                int x = rect.optInt("x"),
                        y = rect.optInt("y"), w = rect.optInt("w"), h = rect.optInt("h");
                // A zero size fills the parent
                w = w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : w;
                h = h == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : h;
                mLocalSurfaceView = RtcEngine.CreateRendererView(mContext);
                RelativeLayout.LayoutParams textureViewParams = new RelativeLayout.LayoutParams(w, h);
                textureViewParams.leftMargin = x;
                textureViewParams.topMargin = y;
                // fixedOn and fixed are passed on to insertViewToCurWindow; fixed defaults to true
                // when it is absent.
                String fixedOn = moduleContext.optString("fixedOn");
                boolean fixed = moduleContext.optBoolean("fixed", true);
                int renderMode = moduleContext.optInt("renderMode");
                // Only render modes 1, 2 and 3 are accepted; anything else falls back to 1
                renderMode = (renderMode == 1 || renderMode == 3 || renderMode == 2) ? renderMode : 1;
                // The view is placed in the window before the engine binds it, using the render
                // mode after it has been restricted to 1, 2 or 3.
                insertViewToCurWindow(mLocalSurfaceView, textureViewParams, fixedOn, fixed);
                int ret = mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalSurfaceView, renderMode, ""));
                sendJsonResultToJs(moduleContext, ret);
            }
        }
    }

    public void jsmethod_startPreview(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // Preview is independent of setupLocalVideo here; the order of the two calls is left
            // to the script.
            int ret = mRtcEngine.startPreview();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_stopPreview(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.stopPreview();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // There is no argument: every call toggles through switchCamera with the engine's
            // return code as the reply.
            int ret = mRtcEngine.switchCamera();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    /**
     * A missing rect means unbind this uid; a present rect means create a new view and bind it.
     * Each call with a rect creates a fresh view, even for a uid that already has one.
     */
    public void jsmethod_setupRemoteVideo(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String uid = moduleContext.optString("uid");
            if (moduleContext.isNull("rect")) {
                // remove yields the uid's tracked view, if any. The engine is unbound for the uid
                // whether or not a view was tracked.
                TextureView view = mUidsList.remove(uid);
                removeViewFromCurWindow(view);
                int ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, uid));
                sendJsonResultToJs(moduleContext, ret);
            } else {
                JSONObject rect = moduleContext.optJSONObject("rect");
                int x = rect.optInt("x"),
                        y = rect.optInt("y"), w = rect.optInt("w"), h = rect.optInt("h");
                // A zero size fills the parent
                w = w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : w;
                h = h == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : h;
                // The new view is laid out exactly as in setupLocalVideo: a zero size becomes
                // MATCH_PARENT and x, y become the margins.
                TextureView view = RtcEngine.CreateRendererView(mContext);
                RelativeLayout.LayoutParams textureViewParams = new RelativeLayout.LayoutParams(w, h);
                textureViewParams.leftMargin = x;
                textureViewParams.topMargin = y;
                String fixedOn = moduleContext.optString("fixedOn");
                boolean fixed = moduleContext.optBoolean("fixed", true);
                int renderMode = moduleContext.optInt("renderMode");
                // Only render modes 1, 2 and 3 are accepted; anything else falls back to 1
                renderMode = (renderMode == 1 || renderMode == 3 || renderMode == 2) ? renderMode : 1;
                insertViewToCurWindow(view, textureViewParams, fixedOn, fixed);
                // The engine switches the uid to the new view before the old one is taken out of
                // the window below.
                int ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(view, renderMode, uid));
                sendJsonResultToJs(moduleContext, ret);
                // The view is recorded only after binding, so teardown paths find it by uid. A view
                // the uid had before is taken out of the window.
                removeViewFromCurWindow(mUidsList.put(uid, view));
            }
        }
    }

    public void jsmethod_pauseAudio(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // pauseAudio and resumeAudio call the same engine methods as jsmethod_disableAudio and
            // jsmethod_enableAudio, so the two pairs behave identically.
            int ret = mRtcEngine.disableAudio();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_resumeAudio(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.enableAudio();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_adjustRecordingSignalVolume(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The volume is passed without any range check; the same holds for the two volume
            // methods below.
            int volume = moduleContext.optInt("volume"),
                    ret = mRtcEngine.adjustRecordingSignalVolume(volume);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_adjustPlaybackSignalVolume(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int volume = moduleContext.optInt("volume"),
                    ret = mRtcEngine.adjustPlaybackSignalVolume(volume);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_adjustAudioMixingVolume(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int volume = moduleContext.optInt("volume"),
                    ret = mRtcEngine.adjustAudioMixingVolume(volume);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_muteLocalVideoStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The mute flag is read from the "mute" key, as in every mute method here.
            boolean muted = moduleContext.optBoolean("mute");
            int ret = mRtcEngine.muteLocalVideoStream(muted);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_muteAllRemoteVideoStreams(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("mute");
            int ret = mRtcEngine.muteAllRemoteVideoStreams(muted);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_muteRemoteVideoStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            // The uid string is the same key that setupRemoteVideo uses, so muting does not touch
            // the tracked view.
            String uid = moduleContext.optString("uid");
            boolean muted = moduleContext.optBoolean("mute");
            int ret = mRtcEngine.muteRemoteVideoStream(uid, muted);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_enableAudio(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.enableAudio();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_disableAudio(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.disableAudio();
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_muteLocalAudioStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("mute");
            int ret = mRtcEngine.muteLocalAudioStream(muted);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_muteAllRemoteAudioStreams(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            boolean muted = moduleContext.optBoolean("mute");
            int ret = mRtcEngine.muteAllRemoteAudioStreams(muted);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_muteRemoteAudioStream(UZModuleContext moduleContext) {
        if (mRtcEngine != null) {
            String uid = moduleContext.optString("uid");
            boolean muted = moduleContext.optBoolean("mute");
            // Muting a remote user's audio leaves their video view and mUidsList unchanged.
            int ret = mRtcEngine.muteRemoteAudioStream(uid, muted);
            sendJsonResultToJs(moduleContext, ret);
        }
    }

    public void jsmethod_warningListener(UZModuleContext moduleContext) {
        // Stores the context without replying; it is reused for every later warning event until it
        // is replaced.
        mJsCallbackWarning = moduleContext;
    }

    public void jsmethod_errorListener(UZModuleContext moduleContext) {
        mJsCallbackError = moduleContext;
    }

    public void jsmethod_requestTokenListener(UZModuleContext moduleContext) {
        mJsCallbackRequestToken = moduleContext;
    }

    public void jsmethod_joinChannelSuccessListener(UZModuleContext moduleContext) {
        // Replaces any earlier registration, so only one context at a time hears join success.
        mJsCallbackJoinChannel = moduleContext;
    }

    public void jsmethod_leaveChannelListener(UZModuleContext moduleContext) {
        mJsCallbackLeaveChannel = moduleContext;
    }

    public void jsmethod_firstLocalVideoFrameListener(UZModuleContext moduleContext) {
        mJsCallbackFirstLocalVideoFrame = moduleContext;
    }

    public void jsmethod_firstRemoteVideoDecodedListener(UZModuleContext moduleContext) {
        mJsCallbackFirstRemoteVideoDecode = moduleContext;
    }

    public void jsmethod_remoteUserJoinedListener(UZModuleContext moduleContext) {
        mJsCallbackUserJoin = moduleContext;
    }

    public void jsmethod_remoteUserOfflineListener(UZModuleContext moduleContext) {
        // The offline listener fires from onUserOffline, which leaves that uid's view in place.
        mJsCallbackUserLeave = moduleContext;
    }


    /**
     * Wraps a return code as {"code": n} and replies with the flag set to true, whereas event
     * sends in sendJsonCallbackToJs pass false.
     */
    private void sendJsonResultToJs(UZModuleContext moduleContext, int code) {
        JSONObject ret = new JSONObject();
        try {
            // put with an int cannot fail for this literal key. If it did, the failure would only
            // be printed and an empty object would still be sent.
            ret.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The object is serialized and parsed into a new JSONObject, so the instance handed to
            // success is not the one built above.
            moduleContext.success(new JSONObject(ret.toString()), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event payload through the same serialize-and-reparse step. A parse failure is only
     * printed, and that event is dropped.
     */
    private void sendJsonCallbackToJs(UZModuleContext moduleContext, JSONObject ret) {
        try {
            moduleContext.success(new JSONObject(ret.toString()), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
