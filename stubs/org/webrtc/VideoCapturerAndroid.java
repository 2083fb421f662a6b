// Stand-in for the WebRTC fork's camera capturer (org.webrtc), over android.hardware.Camera: it
// opens, switches and closes the camera and drives its zoom, torch, focus and exposure. No frames
// are delivered; the engine stand-in reports the first one.
package org.webrtc;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

import org.ar.rtc.IRtcEngineEventHandler;

public class VideoCapturerAndroid implements CameraVideoCapturer {
    private final CameraEventsHandler mEvents;
    private IRtcEngineEventHandler mHandler;
    private int mCameraId;
    private Camera mCamera;

    private VideoCapturerAndroid(int cameraId, CameraEventsHandler events) {
        mCameraId = cameraId;
        mEvents = events;
    }

    /**
     * A name that no camera has leaves a capturer whose start fails.
     */
    public static VideoCapturerAndroid create(String deviceName, CameraEventsHandler events) {
        int id = -1;
        for (int i = 0; i < CameraEnumerationAndroid.getDeviceCount(); i++) {
            if (CameraEnumerationAndroid.getDeviceName(i).equals(deviceName)) {
                id = i;
            }
        }
        return new VideoCapturerAndroid(id, events);
    }

    public void setRtcEngineEventHandler(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /**
     * Width, height and frame rate are ignored in this stub, which only opens the camera; WebRTC's
     * capturer uses them to choose the capture format and frame rate.
     */
    public void startCapture(int width, int height, int framerate) {
        if (mCamera == null) {
            open();
        }
    }

    public void stopCapture() {
        if (mCamera != null) {
            close();
            mEvents.onCameraClosed();
            reportState(0, 0);
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        int count = CameraEnumerationAndroid.getDeviceCount();
        if (mCamera == null || count <= 1) {
            switchEventsHandler.onCameraSwitchError("No camera to switch to");
            return;
        }
        close();
        mCameraId = (mCameraId + 1) % count;
        if (open()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            switchEventsHandler.onCameraSwitchDone(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            switchEventsHandler.onCameraSwitchError("Camera " + mCameraId + " did not open");
        }
    }

    private boolean open() {
        String name = CameraEnumerationAndroid.getDeviceName(mCameraId);
        try {
            if (name == null) {
                throw new RuntimeException("No camera " + mCameraId);
            }
            mCamera = Camera.open(mCameraId);
            mCamera.startPreview();
        } catch (RuntimeException e) {
            mCamera = null;
            mEvents.onCameraError(e.getMessage());
            reportState(3, 1);
            return false;
        }
        mEvents.onCameraOpening(name);
        // In this stub the first frame is announced as soon as the camera opens, with no frame
        // captured; in WebRTC this callback waits for the first frame the camera delivers.
        mEvents.onFirstFrameAvailable();
        reportState(1, 0);
        return true;
    }

    private void close() {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private void reportState(int state, int error) {
        if (mHandler != null) {
            mHandler.onLocalVideoStateChanged(state, error);
        }
    }

    public boolean isZoomSupported() {
        return mCamera != null && mCamera.getParameters().isZoomSupported();
    }

    public boolean isTorchSupported() {
        if (mCamera == null) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFocusSupported() {
        return mCamera != null && mCamera.getParameters().getMaxNumFocusAreas() > 0;
    }

    public boolean isExposureSupported() {
        return mCamera != null && mCamera.getParameters().getMaxNumMeteringAreas() > 0;
    }

    public boolean isAutoFaceFocusSupported() {
        return mCamera != null && mCamera.getParameters().getMaxNumDetectedFaces() > 0;
    }

    /**
     * The largest zoom ratio, as a factor (the camera gives ratios in percent).
     */
    public float getMaxZoom() {
        if (!isZoomSupported()) {
            return 0f;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        return parameters.getZoomRatios().get(parameters.getMaxZoom()) / 100f;
    }

    /**
     * Picks the largest zoom step whose ratio does not pass the factor.
     */
    public int setZoom(float factor) {
        if (!isZoomSupported()) {
            return -1;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<Integer> ratios = parameters.getZoomRatios();
        int zoom = 0;
        for (int i = 0; i <= parameters.getMaxZoom(); i++) {
            if (ratios.get(i) <= factor * 100) {
                zoom = i;
            }
        }
        parameters.setZoom(zoom);
        mCamera.setParameters(parameters);
        return 0;
    }

    public int setFocus(float x, float y, int width, int height) {
        if (!isFocusSupported()) {
            return -1;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusAreas(areaAt(x, y, width, height));
        mCamera.setParameters(parameters);
        return 0;
    }

    public int setExposure(float x, float y, int width, int height) {
        if (!isExposureSupported()) {
            return -1;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setMeteringAreas(areaAt(x, y, width, height));
        mCamera.setParameters(parameters);
        return 0;
    }

    public int setTorchMode(boolean isOn) {
        if (!isTorchSupported()) {
            return -1;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        return 0;
    }

    /**
     * While enabled, the first detected face becomes the focus area.
     */
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        if (!isAutoFaceFocusSupported()) {
            return -1;
        }
        if (enabled) {
            mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    if (faces.length > 0) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(faces[0].rect, 1000)));
                        camera.setParameters(parameters);
                    }
                }
            });
            mCamera.startFaceDetection();
        } else {
            mCamera.stopFaceDetection();
            mCamera.setFaceDetectionListener(null);
        }
        return 0;
    }

    /**
     * A point of the preview, in view pixels, as a camera area (-1000 to 1000 on each axis).
     */
    private static List<Camera.Area> areaAt(float x, float y, int width, int height) {
        int cx = (int) (x / width * 2000 - 1000), cy = (int) (y / height * 2000 - 1000);
        Rect rect = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        return Collections.singletonList(new Camera.Area(rect, 1000));
    }
}
