/*
 * Robolectric tests of RtcEngineImpl that borrow ModuleHost as a fixture. setUp builds the host's
 * activity and cameras and creates the engine with a recording handler; tearDown destroys the
 * engine. Native effects are observed through ShadowRtcEngineImpl.running(), whose calls map keeps
 * the latest argument list of each native method by name, so args returns null for a method never
 * called. Events go into a thread-safe list because the network poller reports from its own
 * thread. That is why awaitEvent sleeps and rechecks instead of idling the looper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ar.engine.ShadowRtcEngineImpl;
import org.ar.rtc.IAudioEffectManager;
import org.ar.rtc.IRtcEngineEventHandler;
import org.ar.rtc.RtcEngine;
import org.ar.rtc.RtcEngineImpl;
import org.ar.rtc.internal.ARDeviceUtil;
import org.ar.rtc.mediaio.IVideoSource;
import org.ar.rtc.net.ARNetUtil;
import org.ar.rtc.video.ARVideoFrame;
import org.ar.rtc.video.VideoCanvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.webrtc.TextureViewRenderer;

/**
 * The SDK's own calls, on the engine that RtcEngine.create returns.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * A plain field, so its JUnit annotations do not run. Its setUp and tearDown are called by
     * hand.
     */
    private final ModuleHost host = new ModuleHost();
    /**
     * The events the app's handler got, as "name value".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records only route, network-type and warning events. Every other callback keeps the base
     * class's empty body.
     */
    private final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioRouteChanged(int routing) {
            events.add("route " + routing);
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            events.add("net " + type);
        }

        @Override
        public void onWarning(int warn) {
            events.add("warning " + warn);
        }
    };
    private RtcEngineImpl engine;

    @Before
    public void setUp() {
        host.setUp();
        // The first create after host.setUp, so this handler is the one the engine keeps. The cast
        // relies on create returning RtcEngineImpl.
        engine = (RtcEngineImpl) RtcEngine.create(host.activity, "app", handler);
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    private static ShadowRtcEngineImpl nativeEngine() {
        return ShadowRtcEngineImpl.running();
    }

    /**
     * Latest arguments of the named native method, or null if it was never called.
     */
    private static List<Object> args(String nativeMethod) {
        return nativeEngine().calls.get(nativeMethod);
    }

    /**
     * Render mode 1 with the given mirror mode. Asserts that setup succeeded and returns the
     * renderer, so scale can be checked.
     */
    private TextureViewRenderer localView(int mirrorMode) {
        VideoCanvas canvas = new VideoCanvas(RtcEngine.CreateRendererView(host.activity), 1, "");
        canvas.mirrorMode = mirrorMode;
        assertEquals(0, engine.setupLocalVideo(canvas));
        return canvas.getView();
    }

    /**
     * A negative type clears the active network, which getNetworkType then reports as NETWORK_NO.
     */
    private static void setNetwork(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits up to 50 × 100 ms = 5 s for count occurrences, then asserts the exact count, so an
     * extra duplicate also fails.
     */
    private void awaitEvent(String event, int count) throws InterruptedException {
        for (int i = 0; i < 50 && Collections.frequency(events, event) < count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, Collections.frequency(events, event));
    }

    @Test
    public void audioEffects() {
        IAudioEffectManager effects = engine.getAudioEffectManager();
        assertEquals(0, effects.setEffectsVolume(40));
        // Read back as a double and compared with tolerance 0.
        assertEquals(40, effects.getEffectsVolume(), 0);
        assertEquals(0, effects.playEffect(3, "/tmp/a.wav", 1, 1.0, 0.0, 80.0, true));
        // Arguments reach the native call unchanged and in order: ints stay Integer and doubles
        // stay Double.
        assertEquals(Arrays.asList(3, "/tmp/a.wav", 1, 1.0, 0.0, 80.0, true), args("nativePlayEffect"));
        effects.setVolumeOfEffect(3, 20);
        effects.pauseEffect(3);
        effects.resumeEffect(3);
        effects.stopEffect(3);
        effects.preloadEffect(4, "/tmp/b.wav");
        effects.unloadEffect(4);
        // The int 20 arrives as 20.0 because setVolumeOfEffect takes a double. The latest stop and
        // unload calls carry only the sound id.
        assertEquals(Arrays.asList(3, 20.0), args("nativeSetVolumeOfEffect"));
        assertEquals(Arrays.asList(3), args("nativeStopEffect"));
        assertEquals(Arrays.asList(4), args("nativeUnloadEffect"));
    }

    @Test
    public void audioMixingAndItsVolumes() {
        assertEquals(0, engine.startAudioMixing("/tmp/m.mp3", false, true, 2));
        assertEquals(Arrays.asList("/tmp/m.mp3", false, true, 2), args("nativeStartAudioMixing"));
        engine.adjustAudioMixingVolume(30);
        engine.adjustAudioMixingPlayoutVolume(60);
        // Playout and publish volumes are tracked separately: the playout-only adjust to 60 left
        // publish at the 30 set by adjustAudioMixingVolume.
        assertEquals(60, engine.getAudioMixingPlayoutVolume());
        assertEquals(30, engine.getAudioMixingPublishVolume());
        engine.adjustAudioMixingPublishVolume(10);
        assertEquals(10, engine.getAudioMixingPublishVolume());
    }

    @Test
    public void cameraControlsDriveTheOpenCamera() {
        // No camera is open yet, so zoom reports unsupported.
        assertFalse(engine.isCameraZoomSupported());
        // Camera 1, the front one, gets ratios 100,150,300 with max index 2, giving a 3x maximum,
        // plus one focus area, one metering area and hardware face detection.
        ModuleHost.setCameraParameters(1, "zoom-supported", "true", "zoom-ratios", "100,150,300", "max-zoom", "2", "flash-mode-values", "off,torch",
                "max-num-focus-areas", "1", "max-num-metering-areas", "1", "max-num-detected-faces-hw", "2");
        engine.enableVideo();
        // Zoom fails with -1 before preview because no camera is open.
        assertEquals(-1, engine.setCameraZoomFactor(2f));
        engine.startPreview();
        assertTrue(engine.isCameraZoomSupported() && engine.isCameraTorchSupported() && engine.isCameraFocusSupported()
                && engine.isCameraExposurePositionSupported() && engine.isCameraAutoFocusFaceModeSupported());
        // The ratio at max index 2 is 300, and 300 / 100 = 3.
        assertEquals(3f, engine.getCameraMaxZoomFactor(), 0);
        assertEquals(0, engine.setCameraZoomFactor(2f));
        engine.setCameraTorchOn(true);
        // Point (75, 25) in a 100 × 100 preview maps to (500, -500) on the camera's -1000..1000
        // grid. The asserted focus area is the 200-wide square centred there.
        assertEquals(0, engine.setCameraFocusPositionInPreview(75, 25, 100, 100));
        // The corner (0, 100) maps to (-1000, 1000). The asserted metering rectangle stays inside
        // the grid at that corner.
        assertEquals(0, engine.setCameraExposurePosition(0, 100, 100, 100));
        assertEquals(0, engine.setCameraAutoFocusFaceModeEnabled(true));
        Camera.Parameters parameters = Camera.open(1).getParameters();
        // The 2x request landed on zoom index 1, whose ratio is 150.
        assertEquals(1, parameters.getZoom());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(new android.graphics.Rect(400, -600, 600, -400), parameters.getFocusAreas().get(0).rect);
        assertEquals(new android.graphics.Rect(-1000, 900, -900, 1000), parameters.getMeteringAreas().get(0).rect);
        // After stopPreview no camera is open, so the support checks fail again and the maximum
        // zoom reads 0.
        engine.stopPreview();
        assertFalse(engine.isCameraTorchSupported());
        assertEquals(0f, engine.getCameraMaxZoomFactor(), 0);
    }

    @Test
    public void pushedAndCustomVideoSources() {
        ARVideoFrame frame = new ARVideoFrame();
        frame.buf = new byte[]{1, 2};
        frame.stride = 2;
        // Refused before an external source is enabled.
        assertFalse(engine.pushExternalVideoFrame(frame));
        engine.setExternalVideoSource(true, false, true);
        // A null frame is refused even with the external source on.
        assertFalse(engine.pushExternalVideoFrame(null));
        assertTrue(engine.pushExternalVideoFrame(frame));
        // The tenth-index native argument is the frame's own byte array, the same instance.
        assertSame(frame.buf, args("nativePushExternalVideoFrame").get(10));
        // While the external source is on, camera work fails: startPreview returns -4, and
        // setupLocalVideo and switchCamera return -1.
        assertEquals(-4, engine.startPreview());
        assertEquals(-1, engine.setupLocalVideo(new VideoCanvas(RtcEngine.CreateRendererView(host.activity), 1, "")));
        assertEquals(-1, engine.switchCamera());
        engine.setExternalVideoSource(false, false, true);
        // With the external source off, pushes are refused again.
        assertFalse(engine.pushExternalVideoFrame(frame));
        // A null source is rejected with -1, and switchCamera still fails here.
        assertEquals(-1, engine.setVideoSource(null));
        assertEquals(-1, engine.switchCamera());
        IVideoSource source = new IVideoSource() {
        };
        assertEquals(0, engine.setVideoSource(source));
        // The custom source reaches the native capturer call with 1 as its second argument.
        assertEquals(Arrays.asList(source, 1), args("nativeAddVideoCapturer"));
    }

    @Test
    public void inEarMonitoringOnlyOnAWiredHeadset() {
        // Idling delivers the initial route 1, posted during engine creation.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("route 1"), events);
        assertEquals(0, engine.enableInEarMonitoring(true));
        // Without a wired headset the call returns 0 but no native call is made.
        assertNull(args("nativeEnableInEarMonitoring"));
        // Plugging in a headset (state 1) moves the route to 0 and applies the in-ear request
        // stored earlier.
        host.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("route 1", "route 0"), events);
        assertEquals(Arrays.asList(true), args("nativeEnableInEarMonitoring"));
        assertEquals(0, engine.setInEarMonitoringVolume(0));
        // 0 and 101 both return 0 yet are not forwarded. 100 is forwarded.
        assertEquals(0, engine.setInEarMonitoringVolume(101));
        assertNull(args("nativeSetInEarMonitoringVolume"));
        engine.setInEarMonitoringVolume(100);
        assertEquals(Arrays.asList(100), args("nativeSetInEarMonitoringVolume"));
        engine.enableInEarMonitoring(false);
        assertEquals(Arrays.asList(false), args("nativeEnableInEarMonitoring"));
        host.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After unplugging (route 1), enabling the speakerphone reports route 3.
        engine.setEnableSpeakerphone(true);
        assertEquals(Arrays.asList("route 1", "route 0", "route 1", "route 3"), events);
        assertTrue(engine.isSpeakerphoneEnabled());
    }

    @Test
    public void thePollerReportsEachNetworkChangeAndEachOutageOnceAndStopsWhenReplaced() throws InterruptedException {
        // Snapshot of the live threads, so the poller started by joinChannel can be told apart
        // from threads that already existed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        engine.joinChannel(null, "room", null, "1");
        awaitEvent("net 2", 1);
        // The LocalNetChanged command reaches the native side asynchronously, so the test polls
        // for it for up to 5 s.
        for (int i = 0; i < 50 && args("nativeSetParameters") == null; i++) {
            Thread.sleep(100);
        }
        // netType 2 is NETWORK_WIFI's type.
        assertEquals("{\"Cmd\":\"LocalNetChanged\",\"netType\":2}", args("nativeSetParameters").get(0));
        setNetwork(-1, 0);
        awaitEvent("net 0", 1);
        // Gives the poller time to see the outage again, which must not produce a second "net 0".
        Thread.sleep(1200);
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        awaitEvent("net 5", 1);
        assertEquals(Arrays.asList("net 2", "net 0", "net 5"), events.subList(events.size() - 3, events.size()));
        List<Thread> pollers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Keeps only the new threads whose class name ends in $ARNetWorkThread.
        pollers.removeIf(thread -> before.contains(thread) || !thread.getClass().getName().endsWith("$ARNetWorkThread"));
        assertEquals(1, pollers.size());
        // A second join must not add a poller, and leaveChannel must end the one running within 3
        // s.
        engine.joinChannel(null, "room", null, "1");
        engine.leaveChannel();
        pollers.get(0).join(3000);
        assertFalse(pollers.get(0).isAlive());
    }

    @Test
    public void networkKindsMapToTypes() {
        // Each row is transport, subtype and expected type. NR and Bluetooth give -1, and no
        // network gives 0.
        int[][] cases = {{ConnectivityManager.TYPE_ETHERNET, 0, 1}, {ConnectivityManager.TYPE_WIFI, 0, 2},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 3},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, 4},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 5},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, -1},
                {ConnectivityManager.TYPE_BLUETOOTH, 0, -1}, {-1, 0, 0}};
        for (int[] c : cases) {
            setNetwork(c[0], c[1]);
            assertEquals(c[2], ARNetUtil.getNetworkType().type);
        }
    }

    @Test
    public void backgroundFollowsTheStartedActivities() {
        // Stopping the only started activity reports background, and restarting it reports
        // foreground.
        host.controller.stop();
        host.controller.restart();
        // A second activity starts while the first is still running, so background is reported
        // only once both have stopped.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create().start();
        host.controller.stop();
        other.stop();
        // The engine logs each transition under this tag: three transitions, with no duplicates.
        List<String> logs = ShadowLog.getLogsForTag("后台").stream().map(log -> log.msg).collect(java.util.stream.Collectors.toList());
        assertEquals(Arrays.asList("is back=true", "is back=false", "is back=true"), logs);
        ActivityController<Activity> created = Robolectric.buildActivity(Activity.class).create();
        List<Boolean> reports = new ArrayList<>();
        // The constructor counts a context activity as started even when it was only created. Its
        // start therefore adds nothing and reports nothing, and its stop reports background once.
        new ARDeviceUtil(created.get(), reports::add);
        created.start().stop();
        assertEquals(Arrays.asList(true), reports);
    }

    @Test
    public void switchCameraNeedsNoLocalViewAndDoesNothingWithOneCamera() {
        engine.enableVideo();
        engine.startPreview();
        // With two cameras, switching succeeds even though no local view exists.
        assertEquals(0, engine.switchCamera());
        assertTrue(engine.isCameraZoomSupported());
        // Leaves only one camera, front-facing, at id 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        TextureViewRenderer view = localView(0);
        assertEquals(0, engine.switchCamera());
        // The view's x scale stays 1, so the one-camera switch flipped nothing.
        assertEquals(1f, view.getScaleX(), 0);
    }

    @Test
    public void deviceUsageIsMeasured() throws InterruptedException {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 GiB total with 2 GiB free gives (8 − 2) / 8 = 75 % used.
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ARDeviceUtil device = new ARDeviceUtil(host.activity, isBackground -> { });
        assertEquals(75, device.getSysUsedPercentValue(), 0.001);
        assertTrue(device.getProcessMemUsage() > 0);
        // The process share is VmRSS in KB × 1024 over total bytes, as a percentage.
        assertEquals(device.getProcessMemUsage() * 1024.0 * 100 / memory.totalMem, device.getProcessPercentValue(), 0.01);
        // These first calls only record baselines and return 0.
        device.getCpuUsage();
        device.getProcessCpuRate();
        long end = System.currentTimeMillis() + 300;
        // A 300 ms busy loop, so both system and process CPU time rise between the two samples.
        while (System.currentTimeMillis() < end) {
            Math.sqrt(end);
        }
        double system = device.getCpuUsage(), process = device.getProcessCpuRate();
        assertTrue(system > 0 && system <= 100);
        assertTrue(process > 0);
    }

    @Test
    public void onlyTheFirstHandlerGetsEvents() {
        List<String> others = new CopyOnWriteArrayList<>();
        IRtcEngineEventHandler other = new IRtcEngineEventHandler() {
            @Override
            public void onWarning(int warn) {
                others.add("warning " + warn);
            }
        };
        // The second create returns the same engine. Neither its handler, an added handler, nor
        // removing an unknown handler changes who receives events.
        assertSame(engine, RtcEngine.create(host.activity, "other", other));
        engine.addHandler(other);
        engine.removeHandler(new IRtcEngineEventHandler() {
        });
        engine.joinChannel(null, "room", null, "1");
        ShadowRtcEngineImpl.warning(5);
        assertTrue(events.contains("warning 5"));
        assertEquals(Arrays.asList(), others);
        engine.leaveChannel();
    }

    @Test
    public void stateQueries() throws InterruptedException {
        // 1 before joining and 3 after. The call id is empty until a join and differs on each new
        // join.
        assertEquals(1, engine.getConnectionState());
        assertEquals("", engine.getCallId());
        engine.joinChannel(null, "room", null, "");
        assertEquals(3, engine.getConnectionState());
        String callId = engine.getCallId();
        assertFalse(callId.isEmpty());
        engine.leaveChannel();
        engine.joinChannel(null, "room", null, "");
        assertNotEquals(callId, engine.getCallId());
        assertEquals("invalid app id", engine.getErrorDescription(101));
        // Known codes get text, and any other code gets "unknown error".
        assertEquals("unknown error", engine.getErrorDescription(999));
        shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Op");
        assertEquals("Op", engine.getNetOperator());
        // True on the test's main thread and false on a worker thread.
        assertTrue(RtcEngineImpl.checkIfInUIThread("main"));
        boolean[] inUi = {true};
        Thread thread = new Thread(() -> inUi[0] = RtcEngineImpl.checkIfInUIThread("worker"));
        thread.start();
        thread.join();
        assertFalse(inUi[0]);
        engine.leaveChannel();
    }

    @Test
    public void streamAndAudioSettingsReachTheEngine() {
        engine.joinChannel(null, "room", null, "1");
        // A null token with an empty channel returns 102. A valid switch moves to room2 while
        // keeping uid "1".
        assertEquals(102, engine.switchChannel(null, ""));
        assertEquals(0, engine.switchChannel("t", "room2"));
        assertEquals("room2", nativeEngine().channel);
        assertEquals("1", nativeEngine().uid);
        engine.enableDualStreamMode(true);
        engine.setRemoteVideoStreamType("7", 1);
        engine.setRemoteDefaultVideoStreamType(1);
        engine.setAudioProfile(2, 3);
        engine.enableLocalAudio(false);
        engine.setDefaultMuteAllRemoteAudioStreams(true);
        engine.setDefaultMuteAllRemoteVideoStreams(true);
        // 401 is refused with -1, and 50 is forwarded.
        assertEquals(-1, engine.adjustUserPlaybackSignalVolume("7", 401));
        engine.adjustUserPlaybackSignalVolume("7", 50);
        engine.enableAudioVolumeIndication(200, 3, true);
        // Each setting's arguments as the native side received them, listed in call order.
        assertEquals(Arrays.asList(Arrays.asList(true), Arrays.asList("7", 1), Arrays.asList(1), Arrays.asList(2, 3), Arrays.asList(false),
                        Arrays.asList(true), Arrays.asList(true), Arrays.asList("7", 50), Arrays.asList(200, 3, true)),
                Arrays.asList(args("nativeEnableDualStreamMode"), args("nativeSetRemoteVideoStreamType"), args("nativeSetRemoteDefaultVideoStreamType"),
                        args("nativeSetAudioProfile"), args("nativeEnableLocalAudio"), args("nativeSetDefaultMuteAllRemoteAudioStreams"),
                        args("nativeSetDefaultMuteAllRemoteVideoStreams"), args("nativeAdjustUserPlaybackSignalVolume"),
                        args("nativeEnableAudioVolumeIndication")));
        engine.leaveChannel();
    }

    @Test
    public void localMirrorAndRenderModes() {
        // Mirror modes 0 and 1 both give an x scale of -1, while mode 2 leaves it at 1.
        assertEquals(-1f, localView(0).getScaleX(), 0);
        assertEquals(-1f, localView(1).getScaleX(), 0);
        TextureViewRenderer view = localView(2);
        assertEquals(1f, view.getScaleX(), 0);
        // Render mode 0 selects aspect fit, and mirror mode 0 flips the current view back to -1.
        assertEquals(0, engine.setLocalRenderMode(0, 0));
        assertEquals(-1f, view.getScaleX(), 0);
        assertEquals(org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT, view.getScalingType());
        // A null canvas or a canvas without a view fails with -1, and the previous local view ends
        // up released.
        assertEquals(-1, engine.setupLocalVideo(null));
        assertEquals(-1, engine.setupLocalVideo(new VideoCanvas(null, 1, "")));
        assertTrue(view.isReleased());
    }

    @Test
    public void remoteCanvasesAndRenderModes() {
        // A null canvas returns -1. A canvas without a view, or one with an empty uid, returns 0
        // but makes no native setup call.
        assertEquals(-1, engine.setupRemoteVideo(null));
        assertEquals(0, engine.setupRemoteVideo(new VideoCanvas(null, 1, "7")));
        assertEquals(0, engine.setupRemoteVideo(new VideoCanvas(RtcEngine.CreateRendererView(host.activity), 1, "")));
        assertNull(args("nativeSetupVideoRemote"));
        VideoCanvas first = new VideoCanvas(RtcEngine.CreateRendererView(host.activity), 1, "7");
        engine.setupRemoteVideo(first);
        VideoCanvas second = new VideoCanvas(RtcEngine.CreateRendererView(host.activity), 2, "7");
        engine.setupRemoteVideo(second);
        // A second canvas for uid "7" releases the first canvas's view.
        assertTrue(first.getView().isReleased());
        assertEquals(-1, engine.setRemoteRenderMode("", 1, 1));
        assertEquals(0, engine.setRemoteRenderMode("7", 1, 1));
        // Render mode 1 gives aspect fill, and mirror mode 1 flips the view.
        assertEquals(-1f, second.getView().getScaleX(), 0);
        assertEquals(org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FILL, second.getView().getScalingType());
        engine.joinChannel(null, "room", null, "1");
        ShadowRtcEngineImpl.userOffline("7");
        // Once user "7" goes offline, the canvas no longer holds a view.
        assertTrue(second.getView() == null);
        engine.leaveChannel();
    }
}
