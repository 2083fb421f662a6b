/*
 * Exercises a module's script-facing calls through a ModuleHost, feeding it JSON-like lines and
 * comparing what it printed. Printed callback lines read as the callback name, " <- " and the
 * payload. engine() and args() read back what the shadowed engine recorded. The host is set up
 * before each test and torn down after it. Within a test, listeners are registered before the call
 * or server line that fires them, and INIT comes before any call that should answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ar.engine.ShadowRtcEngineImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.RendererCommon;
import org.webrtc.TextureViewRenderer;

/**
 * The module's jobs, each through jsmethod_* as the example host calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    /**
     * Init line that most tests run first; callsBeforeInitAreSilent expects calls made without it
     * to print nothing at all.
     */
    private static final String INIT = "{call:'init',params:{appId:'app'}}";
    /**
     * Join line for channel room1 as uid 42; the tests run it only after INIT.
     */
    private static final String JOIN = "{call:'joinChannel',params:{channel:'room1',uid:'42'}}";
    /**
     * JUnit builds a fresh test instance per test, so each test gets its own host, web view and
     * printed lines.
     */
    private final ModuleHost host = new ModuleHost();

    @Before
    public void setUp() {
        host.setUp();
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    /**
     * Runs script lines and gives what they printed.
     */
    private List<String> js(String... lines) {
        // Clearing first means the returned list holds only this batch's output, which results()
        // and the direct host.lines check in the volume test rely on.
        host.lines.clear();
        for (String line : lines) {
            host.run(line);
        }
        // A copy, so a later js() call clearing host.lines cannot empty a list a test already
        // holds.
        return new ArrayList<>(host.lines);
    }

    private static ShadowRtcEngineImpl engine() {
        // Tests treat null as no engine: it is null after destroy and differs after a fresh init.
        return ShadowRtcEngineImpl.running();
    }

    private static List<Object> args(String nativeMethod) {
        // Tests read this as the arguments of the latest call to that native method: after a
        // second setVideoProfile, index 2 holds 15, not 24.
        return engine().calls.get(nativeMethod);
    }

    /**
     * Builds the expected payloads, e.g. codes(0, -1) gives {"code":0} and {"code":-1}, in the
     * order the calls answered.
     */
    private static List<String> codes(int... codes) {
        List<String> lines = new ArrayList<>();
        for (int code : codes) {
            lines.add("{\"code\":" + code + "}");
        }
        return lines;
    }

    /**
     * Runs script lines and gives what reached the callbacks, without the callbacks' names.
     */
    private List<String> results(String... lines) {
        List<String> results = new ArrayList<>();
        for (String line : js(lines)) {
            // For "joinChannel <- {\"code\":0}", " <- " sits at 11, so the substring starts at 15
            // and leaves {"code":0}. A line without " <- " gives -1 + 4, cutting its first three
            // characters, so this suits callback lines only.
            results.add(line.substring(line.indexOf(" <- ") + 4));
        }
        return results;
    }

    @Test
    public void initGetSdkVersionDestroy() {
        // getSdkVersion answers even before init.
        assertEquals(Arrays.asList("getSdkVersion <- 4.1.0"), js("{call:'getSdkVersion'}"));
        js(INIT);
        ShadowRtcEngineImpl first = engine();
        // A second init keeps the same engine; only destroy followed by init gives a new one.
        js(INIT);
        assertSame(first, engine());
        js("{call:'destroy'}");
        assertNull(engine());
        js(INIT);
        assertNotSame(first, engine());
    }

    @Test
    public void joinChannelHandsTheTokenToTheEngineAndReportsSuccess() {
        // The call's own code is printed before the success listener fires with the channel and
        // uid.
        assertEquals(Arrays.asList("joinChannel <- {\"code\":0}", "joinChannelSuccessListener <- {\"channel\":\"room1\",\"uid\":\"42\"}"),
                js(INIT, "{call:'joinChannelSuccessListener'}", "{call:'joinChannel',params:{channel:'room1',uid:'42',token:'t1'}}"));
        assertEquals("t1", engine().token);
    }

    @Test
    public void joinChannelChecksAppIdAndChannelLengths() {
        // 65 characters is one over the accepted channel length; the 64-character prefix passes,
        // and an empty channel gets 102.
        char[] longName = new char[65];
        Arrays.fill(longName, 'c');
        assertEquals(codes(102, 102, 0), results(INIT, "{call:'joinChannel',params:{channel:''}}",
                "{call:'joinChannel',params:{channel:'" + new String(longName) + "'}}",
                "{call:'joinChannel',params:{channel:'" + new String(longName, 0, 64) + "'}}"));
        js("{call:'destroy'}");
        // destroy runs first so init starts over; a 33-character appId, or none at all, makes the
        // later join answer 101.
        assertEquals(codes(101), results("{call:'init',params:{appId:'" + new String(longName, 0, 33) + "'}}", JOIN));
        js("{call:'destroy'}");
        assertEquals(codes(101), results("{call:'init'}", JOIN));
    }

    @Test
    public void leaveChannelTakesRemoteViewsOutOfTheWindowWithOrWithoutAListener() {
        String remote = "{call:'setupRemoteVideo',params:{uid:'7',rect:{x:0,y:0,w:100,h:100}}}";
        js(INIT, JOIN, remote);
        // The remote view is inserted as one child of the web view.
        assertEquals(1, host.webView.getChildCount());
        assertEquals(Arrays.asList("leaveChannel <- {\"code\":0}"), js("{call:'leaveChannel'}"));
        assertEquals(0, host.webView.getChildCount());
        assertNull(engine().channel);

        // subList(2, 4) skips the output of JOIN and setupRemoteVideo, keeping the leave result
        // and the listener's empty payload.
        assertEquals(Arrays.asList("leaveChannel <- {\"code\":0}", "leaveChannelListener <- {}"),
                js(JOIN, remote, "{call:'leaveChannelListener'}", "{call:'leaveChannel'}").subList(2, 4));
        assertEquals(0, host.webView.getChildCount());
    }

    @Test
    public void setChannelProfileAndClientRoleReachTheEngine() {
        assertEquals(codes(0, 0, 0), results(INIT, JOIN, "{call:'setChannelProfile',params:{profile:1}}",
                "{call:'setClientRole',params:{role:1}}"));
        // The profile reaches the engine as passed, and the role is kept on the engine.
        assertEquals(Arrays.asList(1), args("nativeSetChannelProfile"));
        assertEquals(1, engine().role);
    }

    @Test
    public void renewTokenAfterTheServerAsksForOne() {
        // subList(1, 3) skips JOIN's result; the tokenExpired server line fires
        // requestTokenListener before renewToken replaces the token.
        assertEquals(Arrays.asList("requestTokenListener <- {}", "renewToken <- {\"code\":0}"),
                js(INIT, JOIN, "{call:'requestTokenListener'}", "{server:'tokenExpired'}", "{call:'renewToken',params:{token:'t2'}}").subList(1, 3));
        assertEquals("t2", engine().token);
    }

    @Test
    public void enableVideoDisableVideoAndEnableLocalVideo() {
        assertEquals(codes(0), results(INIT, "{call:'enableVideo'}"));
        assertTrue(engine().videoEnabled);
        // enableLocalVideo(false) is recorded as its own native call and leaves videoEnabled
        // alone; only disableVideo clears that flag.
        assertEquals(codes(0, 0), results("{call:'enableLocalVideo',params:{enabled:false}}", "{call:'disableVideo'}"));
        assertFalse(engine().videoEnabled);
        assertEquals(Arrays.asList(false), args("nativeEnableLocalVideo"));
    }

    @Test
    public void theSpeakerphoneFollowsTheChosenAudioDevice() {
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        js(INIT, "{call:'setEnableSpeakerphone',params:{enabled:true}}");
        assertTrue(audio.isSpeakerphoneOn());
        js("{call:'setEnableSpeakerphone',params:{enabled:false}}");
        assertFalse(audio.isSpeakerphoneOn());
        // Routing the default audio to the speakerphone also turns the speakerphone on, after the
        // previous call had turned it off.
        assertEquals(Arrays.asList("setDefaultAudioRouteToSpeakerphone <- {\"code\":0}"),
                js("{call:'setDefaultAudioRouteToSpeakerphone',params:{enabled:true}}"));
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void setVideoProfileHandsSizeAndKnownFrameRatesToTheEngine() {
        assertEquals(codes(0), results(INIT, "{call:'setVideoProfile',params:{width:320,height:240,frameRate:24,bitrate:500}}"));
        // Encoder arguments: width, height and frame rate at indexes 0 to 2, bitrate at index 4.
        assertEquals(Arrays.asList(320, 240, 24), args("nativeSetVideoEncoderConfiguration").subList(0, 3));
        assertEquals(500, args("nativeSetVideoEncoderConfiguration").get(4));
        // 25 is not an accepted frame rate, so 15 is sent in its place.
        js("{call:'setVideoProfile',params:{width:320,height:240,frameRate:25}}");
        assertEquals(15, args("nativeSetVideoEncoderConfiguration").get(2));
    }

    @Test
    public void localVideoPreviewReportsItsFirstFrame() {
        // The first local frame reports 640 by 480 even though the rect is zero-sized.
        assertEquals(Arrays.asList("enableVideo <- {\"code\":0}", "setupLocalVideo <- {\"code\":0}", "startPreview <- {\"code\":0}",
                        "firstLocalVideoFrameListener <- {\"width\":640,\"height\":480}"),
                js(INIT, "{call:'firstLocalVideoFrameListener'}", "{call:'enableVideo'}",
                        "{call:'setupLocalVideo',params:{rect:{x:0,y:0,w:0,h:0},renderMode:2}}", "{call:'startPreview'}"));
        assertEquals(1, host.webView.getChildCount());
        assertTrue(engine().previewing);
        assertEquals(codes(0), results("{call:'stopPreview'}"));
        assertFalse(engine().previewing);
    }

    @Test
    public void setupLocalVideoFallsBackToRenderModeOneAndTearsDownWithoutRect() {
        // renderMode 7 is not accepted, so 1 is passed to the engine, and the view scales with
        // SCALE_ASPECT_FILL.
        js(INIT, "{call:'setupLocalVideo',params:{rect:{x:0,y:0,w:10,h:10},renderMode:7}}");
        assertEquals(1, args("nativeSetupJavaVideoLocal").get(1));
        TextureViewRenderer view = (TextureViewRenderer) host.webView.getChildAt(0);
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, view.getScalingType());
        // Without a rect the call answers -1, yet it still takes the view out of the window and
        // releases it.
        assertEquals(codes(-1), results("{call:'setupLocalVideo'}"));
        assertEquals(0, host.webView.getChildCount());
        assertTrue(view.isReleased());
    }

    @Test
    public void switchCameraMovesToTheBackCameraAndDropsTheMirror() {
        js(INIT, "{call:'enableVideo'}", "{call:'setupLocalVideo',params:{rect:{x:0,y:0,w:10,h:10}}}");
        TextureViewRenderer view = (TextureViewRenderer) host.webView.getChildAt(0);
        // After one switch and a preview the local view is mirrored (scaleX -1); a second switch
        // sets scaleX back to 1.
        assertEquals(codes(0, 0), results("{call:'switchCamera'}", "{call:'startPreview'}"));
        assertEquals(-1f, view.getScaleX(), 0);
        assertEquals(codes(0), results("{call:'switchCamera'}"));
        assertEquals(1f, view.getScaleX(), 0);
        js("{call:'setupLocalVideo'}");
        // With no local view left, switchCamera still answers 0 both times.
        assertEquals(codes(0, 0), results("{call:'switchCamera'}", "{call:'switchCamera'}"));
    }

    @Test
    public void remoteVideoFollowsTheRemoteUser() {
        // subList(2, 6) skips the JOIN and enableVideo results. One userJoined line fires both the
        // joined and first-decoded listeners, and userOffline fires the offline listener.
        assertEquals(Arrays.asList("remoteUserJoinedListener <- {\"uid\":\"7\"}",
                        "firstRemoteVideoDecodedListener <- {\"uid\":\"7\",\"width\":320,\"height\":240}",
                        "setupRemoteVideo <- {\"code\":0}", "remoteUserOfflineListener <- {\"uid\":\"7\"}"),
                js(INIT, "{call:'remoteUserJoinedListener'}", "{call:'firstRemoteVideoDecodedListener'}", "{call:'remoteUserOfflineListener'}",
                        JOIN, "{call:'enableVideo'}", "{server:'userJoined',uid:'7',width:320,height:240}",
                        "{call:'setupRemoteVideo',params:{uid:'7',renderMode:0,rect:{x:0,y:0,w:10,h:10}}}",
                        "{server:'userOffline',uid:'7'}").subList(2, 6));
        // The uid is the third argument of the remote setup call.
        assertEquals("7", args("nativeSetupVideoRemote").get(2));
        TextureViewRenderer view = (TextureViewRenderer) host.webView.getChildAt(0);
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, view.getScalingType());
        // userOffline releases the remote view it had shown.
        assertTrue(view.isReleased());
        js("{call:'setupRemoteVideo',params:{uid:'7',rect:{x:0,y:0,w:10,h:10}}}");
        assertEquals(1, host.webView.getChildCount());
        // Unlike setupLocalVideo, setupRemoteVideo without a rect answers 0 while still removing
        // the view.
        assertEquals(codes(0), results("{call:'setupRemoteVideo',params:{uid:'7'}}"));
        assertEquals(0, host.webView.getChildCount());
    }

    @Test
    public void audioOnAndOff() {
        assertEquals(codes(0), results(INIT, "{call:'pauseAudio'}"));
        assertFalse(engine().audioEnabled);
        assertEquals(codes(0), results("{call:'resumeAudio'}"));
        assertTrue(engine().audioEnabled);
        js("{call:'disableAudio'}");
        assertFalse(engine().audioEnabled);
        js("{call:'enableAudio'}");
        assertTrue(engine().audioEnabled);
    }

    @Test
    public void volumesOutside0To400AreRefused() {
        js(INIT);
        // 400 is accepted, while 401 and -1 answer -1 for both recording and playback volume.
        for (String name : Arrays.asList("adjustRecordingSignalVolume", "adjustPlaybackSignalVolume")) {
            assertEquals(codes(0, -1, -1), results("{call:'" + name + "',params:{volume:400}}",
                    "{call:'" + name + "',params:{volume:401}}", "{call:'" + name + "',params:{volume:-1}}"));
        }
        // Only the accepted 400 reaches each native call.
        assertEquals(Arrays.asList(400), args("nativeAdjustRecordingSignalVolume"));
        assertEquals(Arrays.asList(400), args("nativeAdjustPlaybackSignalVolume"));
        assertEquals(codes(0), results("{call:'adjustAudioMixingVolume',params:{volume:30}}"));
        // An engine line prints "name = value" without " <- ", so it is checked against
        // host.lines, not results().
        js("{engine:'getAudioMixingPublishVolume'}");
        assertEquals(Arrays.asList("getAudioMixingPublishVolume = 30"), host.lines);
    }

    @Test
    public void mutedRemoteVideoIsNotDecoded() {
        // The first userJoined is not decoded because uid 7 is muted. The second is not decoded
        // because all remote video is muted, even though uid 7 was unmuted. Only after muteAll is
        // lifted does the third userJoined decode, so exactly one decoded line appears, and it
        // comes last.
        List<String> lines = js(INIT, "{call:'firstRemoteVideoDecodedListener'}", JOIN, "{call:'enableVideo'}",
                "{call:'muteLocalVideoStream',params:{mute:true}}", "{call:'muteRemoteVideoStream',params:{uid:'7',mute:true}}",
                "{server:'userJoined',uid:'7',width:1,height:1}", "{call:'muteAllRemoteVideoStreams',params:{mute:true}}",
                "{call:'muteRemoteVideoStream',params:{uid:'7',mute:false}}", "{server:'userJoined',uid:'7',width:1,height:1}",
                "{call:'muteAllRemoteVideoStreams',params:{mute:false}}", "{server:'userJoined',uid:'7',width:1,height:1}");
        assertEquals(Arrays.asList(true), args("nativeMuteLocalVideoStream"));
        assertEquals(1, lines.stream().filter(line -> line.startsWith("firstRemoteVideoDecodedListener")).count());
        assertTrue(lines.get(lines.size() - 1).startsWith("firstRemoteVideoDecodedListener"));
    }

    @Test
    public void muteAudioStreamsReachTheEngine() {
        assertEquals(codes(0, 0, 0), results(INIT, "{call:'muteLocalAudioStream',params:{mute:true}}",
                "{call:'muteAllRemoteAudioStreams',params:{mute:true}}", "{call:'muteRemoteAudioStream',params:{uid:'7',mute:true}}"));
        assertEquals(Arrays.asList(true), args("nativeMuteLocalAudioStream"));
        assertEquals(Arrays.asList(true), args("nativeMuteAllRemoteAudioStreams"));
        assertEquals(Arrays.asList("7", true), args("nativeMuteRemoteAudioStream"));
    }

    @Test
    public void warningsAndErrorsReachTheirListeners() {
        assertEquals(Arrays.asList("warningListener <- {\"warningCode\":8}", "errorListener <- {\"errorCode\":17}"),
                js(INIT, "{call:'warningListener'}", "{call:'errorListener'}", JOIN, "{server:'warning',code:8}", "{server:'error',code:17}").subList(1, 3));
    }

    @Test
    public void parametersAndLogSettings() throws Exception {
        // A parameter string that is not JSON answers -2.
        assertEquals(codes(0, -2), results(INIT, "{call:'setParameters',params:{params:'{\"a\":1}'}}",
                "{call:'setParameters',params:{params:'x'}}"));
        assertEquals(codes(0), results("{call:'setLogFilter',params:{filter:15}}"));
        assertEquals(Arrays.asList(15), args("nativesetLogFilter"));
        File dir = host.activity.getFilesDir();
        File file = new File(dir, "log.txt");
        assertTrue(file.createNewFile());
        // An existing directory is accepted; a plain file or a missing path answers -1, and only
        // the directory reaches the native call.
        assertEquals(codes(0, -1, -1), results("{call:'setLogFile',params:{path:'" + dir + "'}}",
                "{call:'setLogFile',params:{path:'" + file + "'}}", "{call:'setLogFile',params:{path:'" + dir + "/none'}}"));
        assertEquals(Arrays.asList(dir.toString()), args("nativeSetLogFile"));
        // Without write-storage permission, the same directory that passed before now answers -1.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(codes(-1), results("{call:'setLogFile',params:{path:'" + dir + "'}}"));
    }

    @Test
    public void callsBeforeInitAreSilent() {
        // Before init no call prints anything, not even an error code, and no view is inserted.
        assertEquals(Arrays.asList(), js(JOIN, "{call:'enableVideo'}", "{call:'setupLocalVideo',params:{rect:{}}}", "{call:'pauseAudio'}"));
        assertEquals(0, host.webView.getChildCount());
    }
}
